// Stand-in for the host: CommandSource, where a command's output goes.
package net.minecraft.commands;

import net.minecraft.network.chat.Component;

@FunctionalInterface
public interface CommandSource {
    void m_213846_(Component message);
}
