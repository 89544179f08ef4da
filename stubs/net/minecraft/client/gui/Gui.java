// Stand-in for the host: Gui, the in-game chat and action bar (kept as text; each new line is handed to a listener).
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.network.chat.Component;

public class Gui {
    private final List<Component> chat = new ArrayList<>();
    private Component overlayMessage;
    private Consumer<String> listener = line -> {
    };

    public void setListener(Consumer<String> listener) {
        this.listener = listener;
    }

    public void addChat(Component message) {
        chat.add(message);
        listener.accept(message.getString());
    }

    public void m_93063_(Component message, boolean animate) {
        this.overlayMessage = message;
        listener.accept("[action bar] " + message.getString());
    }

    public List<Component> chat() {
        return chat;
    }

    public Component overlayMessage() {
        return overlayMessage;
    }
}
