// Stand-in for the host: MinecraftServer, the integrated server: one flat overworld, its players and its commands.
// A tick reads what the clients sent, ticks the level and posts Forge's ServerTickEvent around it.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.Commands;
import net.minecraft.network.Connection;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;

public class MinecraftServer {
    private final ServerLevel overworld = new ServerLevel(this, Level.f_46428_);
    private final Commands commands = new Commands();
    private final List<ServerPlayer> players = new ArrayList<>();
    private int tickCount;

    public ServerLevel m_129783_() {
        return overworld;
    }

    public Commands m_129892_() {
        return commands;
    }

    public List<ServerPlayer> players() {
        return players;
    }

    public int m_129921_() {
        return tickCount;
    }

    /** Adds a player at a position in the overworld, with its connection to the client. */
    public ServerPlayer placeNewPlayer(String name, double x, double y, double z) {
        ServerPlayer player = new ServerPlayer(this, overworld, name);
        player.m_7678_(x, y, z, 0.0F, 0.0F);
        new Connection(player);
        players.add(player);
        overworld.m_7967_(player);
        return player;
    }

    public void tickServer() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START));
        for (ServerPlayer player : List.copyOf(players)) {
            if (player.connection != null) player.connection.handleServerbound();
        }
        overworld.tick();
        ++tickCount;
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END));
    }

    public void stop() {
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent());
    }
}
