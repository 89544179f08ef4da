// Stand-in for the host: ServerLevel, the integrated server's flat level with its players; particles sent are recorded.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final List<SentParticles> particles = new ArrayList<>();

    public record SentParticles(ParticleOptions particle, ServerPlayer to, double x, double y, double z, int count,
                                double xDist, double yDist, double zDist, double speed) {
    }

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(false, dimension);
        this.server = server;
    }

    /** Places the block and tells the players' clients, as the game's block update does. */
    @Override
    public boolean m_46597_(BlockPos pos, BlockState state) {
        // Always reports success, where the game returns false for an unchanged state, and clients
        // hear at once instead of in the chunk's batched tick-end update.
        super.m_46597_(pos, state);
        BlockPos at = pos.m_7949_();
        for (ServerPlayer player : players) {
            if (player.connection != null) player.connection.sendToClient(() -> player.connection.clientListener().handleBlockUpdate(at, state));
        }
        return true;
    }

    public List<ServerPlayer> m_6907_() {
        return List.copyOf(players);
    }

    @Override
    public boolean m_7967_(Entity entity) {
        if (!super.m_7967_(entity)) return false;
        if (entity instanceof ServerPlayer player) players.add(player);
        return true;
    }

    @Override
    public void removeEntity(Entity entity, Entity.RemovalReason reason) {
        players.remove(entity);
        super.removeEntity(entity, reason);
    }

    public int m_8767_(ParticleOptions particle, double x, double y, double z, int count, double xDist, double yDist,
                       double zDist, double speed) {
        // Sends to every player however far; the game skips players out of range.
        for (ServerPlayer player : players) {
            m_8624_(player, particle, false, x, y, z, count, xDist, yDist, zDist, speed);
        }
        return players.size();
    }

    public boolean m_8624_(ServerPlayer player, ParticleOptions particle, boolean overrideLimiter, double x, double y, double z,
                           int count, double xDist, double yDist, double zDist, double speed) {
        particles.add(new SentParticles(particle, player, x, y, z, count, xDist, yDist, zDist, speed));
        return true;
    }

    public List<SentParticles> sentParticles() {
        return particles;
    }

    public void tick() {
        ++gameTime;
        tickEntities();
    }
}
