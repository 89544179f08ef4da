// Stand-in for the host: MutableComponent, a chat text with a colour and appended parts.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final StringBuilder text;
    private ChatFormatting color;

    MutableComponent(String text) {
        this.text = new StringBuilder(text);
    }

    public MutableComponent m_130940_(ChatFormatting format) {
        this.color = format;
        return this;
    }

    @Override
    public String getString() {
        return text.toString();
    }

    @Override
    public String toString() {
        return getString();
    }
}
