// Stand-in for the host: KeyMapping, a named key binding: whether it is held and how many presses wait to be handled.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.platform.InputConstants;

public class KeyMapping {
    private static final List<KeyMapping> ALL = new ArrayList<>();
    private final InputConstants.Type type;
    private final int key;
    private boolean isDown;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int key, String category) {
        this.type = type;
        this.key = key;
        ALL.add(this);
    }

    /** A press (or release) of a key or mouse button reaches every mapping bound to it. */
    public static void press(InputConstants.Type type, int key, boolean down) {
        for (KeyMapping mapping : ALL) {
            if (mapping.type != type || mapping.key != key) continue;
            if (down) ++mapping.clickCount;
            mapping.isDown = down;
        }
    }

    public boolean m_90857_() {
        return isDown;
    }

    public boolean m_90859_() {
        if (clickCount == 0) return false;
        --clickCount;
        return true;
    }
}
