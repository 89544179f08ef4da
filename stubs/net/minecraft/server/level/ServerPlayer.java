// Stand-in for the host: ServerPlayer, a player on the server; what it is told goes to its client over its connection.
package net.minecraft.server.level;

import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class ServerPlayer extends Player {
    private final MinecraftServer server;
    public Connection connection;
    private final ItemStack[] sentSlots = new ItemStack[36];

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(level, name);
        this.server = server;
    }

    /** Tells the client each inventory slot that changed since it was last told, as the game's inventory menu does. */
    public void broadcastChanges() {
        for (int slot = 0; slot < sentSlots.length; slot++) {
            ItemStack stack = m_150109_().m_8020_(slot);
            if (sentSlots[slot] != null && ItemStack.matches(stack, sentSlots[slot])) continue;
            ItemStack sent = sentSlots[slot] = stack.m_41777_();
            int index = slot;
            if (connection != null) connection.sendToClient(() -> connection.clientListener().handleContainerSetSlot(index, sent.m_41777_()));
        }
    }

    public ServerLevel m_284548_() {
        return (ServerLevel) m_9236_();
    }

    @Override
    public void m_213846_(Component message) {
        if (connection != null) connection.sendChat(message, false);
    }

    @Override
    public void m_5661_(Component message, boolean actionBar) {
        if (connection != null) connection.sendChat(message, actionBar);
    }
}
