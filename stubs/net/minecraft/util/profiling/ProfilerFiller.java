// Stand-in for the host: ProfilerFiller, named sections of a tick (kept as a stack of names).
package net.minecraft.util.profiling;

import java.util.ArrayDeque;
import java.util.Deque;

public class ProfilerFiller {
    private final Deque<String> path = new ArrayDeque<>();

    public void m_6180_(String name) {
        path.addLast(name);
    }

    public void m_7238_() {
        if (path.isEmpty()) throw new IllegalStateException("Tried to pop one too many times! Mismatched push() and pop()?");
        path.removeLast();
    }

    public String path() {
        return String.join("\u001e", path);
    }
}
