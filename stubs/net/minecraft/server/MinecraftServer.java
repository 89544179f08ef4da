// Stand-in for the host: MinecraftServer, the integrated server: one flat overworld, its players and its commands.
// A tick reads what the clients sent, ticks the level and posts Forge's ServerTickEvent around it.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.commands.Commands;
import net.minecraft.network.Connection;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;

public class MinecraftServer {
    private final ServerLevel overworld = new ServerLevel(this, Level.f_46428_);
    private final Commands commands = new Commands();
    private final List<ServerPlayer> players = new ArrayList<>();
    private int tickCount;
    private final Set<Integer> tracked = new HashSet<>();
    private final Map<Integer, List<Integer>> sentPassengers = new HashMap<>();

    public ServerLevel m_129783_() {
        return overworld;
    }

    public Commands m_129892_() {
        return commands;
    }

    public List<ServerPlayer> players() {
        return players;
    }

    /** Adds a player at a position in the overworld, with its connection to the client. */
    public ServerPlayer placeNewPlayer(String name, double x, double y, double z) {
        // No PlayerLoggedInEvent is posted here, unlike Forge, which posts one when the player
        // list places a new player.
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
        // Tracking runs after the END event here, so changes made in END handlers reach clients
        // this tick; in Minecraft, tracking runs inside the level tick, before END.
        trackEntities();
        players.forEach(ServerPlayer::broadcastChanges);
    }

    /**
     * Entity tracking: each client is told of entities that appeared (with all their synced values), where every
     * entity now is, the synced values that changed, whose passengers changed, and which entities are gone. A player's
     * own entity is not sent.
     */
    private void trackEntities() {
        // Every entity goes to every player on every tick, with no tracking range or update
        // interval, unlike Minecraft's chunk map.
        Set<Integer> present = new HashSet<>();
        for (Entity entity : overworld.m_104735_()) {
            present.add(entity.m_19879_());
            boolean added = tracked.add(entity.m_19879_());
            Map<Integer, Object> data = added ? entity.m_20088_().packAll() : entity.m_20088_().packDirty();
            float headRot = entity instanceof LivingEntity living ? living.f_20885_ : entity.m_146908_();
            List<Integer> passengers = entity.m_20197_().stream().map(Entity::m_19879_).toList();
            boolean ridersChanged = !passengers.equals(sentPassengers.getOrDefault(entity.m_19879_(), List.of()));
            if (ridersChanged) sentPassengers.put(entity.m_19879_(), passengers);
            for (ServerPlayer player : players) {
                if (player == entity || player.connection == null) continue;
                var client = player.connection;
                if (added) {
                    client.sendToClient(() -> client.clientListener().handleAddEntity(entity.m_6095_(), entity.m_19879_(),
                            entity.m_20148_(), entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), entity.m_146908_(),
                            entity.m_146909_(), headRot, data));
                } else {
                    double x = entity.m_20185_(), y = entity.m_20186_(), z = entity.m_20189_();
                    float yRot = entity.m_146908_(), xRot = entity.m_146909_();
                    boolean onGround = entity.m_20096_();
                    client.sendToClient(() -> client.clientListener().handleMoveEntity(entity.m_19879_(), x, y, z, yRot, xRot, headRot, onGround));
                    if (!data.isEmpty()) client.sendToClient(() -> client.clientListener().handleSetEntityData(entity.m_19879_(), data));
                }
                if (ridersChanged) client.sendToClient(() -> client.clientListener().handleSetPassengers(entity.m_19879_(), passengers));
            }
        }
        for (Integer gone : Set.copyOf(tracked)) {
            if (present.contains(gone)) continue;
            tracked.remove(gone);
            sentPassengers.remove(gone);
            for (ServerPlayer player : players) {
                if (player.connection != null) player.connection.sendToClient(() -> player.connection.clientListener().handleRemoveEntity(gone));
            }
        }
    }

    /**
     * Only posts ServerStoppingEvent; Minecraft's stop also saves the levels and disconnects
     * players, and Forge then posts ServerStoppedEvent.
     */
    public void stop() {
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent());
    }
}
