// Stand-in for the host: ServerPlayer, a player on the server; what it is told goes to its client over its connection.
package net.minecraft.server.level;

import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    private final MinecraftServer server;
    public Connection connection;

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(level, name);
        this.server = server;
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
