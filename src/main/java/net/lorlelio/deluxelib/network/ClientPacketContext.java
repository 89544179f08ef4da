/*
 * Packet context for client-bound handling that snapshots the player and level once, at
 * construction, through DistExecutor so ClientNetworkAccessor is only touched on the client
 * distribution.
 */
package net.lorlelio.deluxelib.network;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ClientPacketContext extends PacketContext {

    @Nullable
    public final Player player;
    @Nullable
    public final Level level;

    public ClientPacketContext(@NotNull NetworkEvent.Context ctx) {
        super(ctx);

        // On a dedicated server the callable is not run, so both fields are null there.
        this.player = DistExecutor.safeCallWhenOn(Dist.CLIENT, () -> ClientNetworkAccessor::getClientPlayer);
        this.level = DistExecutor.safeCallWhenOn(Dist.CLIENT, () -> ClientNetworkAccessor::getClientLevel);
    }

    /**
     * Same value as the public field, fixed at construction, so a later change of client player or
     * level is not reflected here.
     */
    @Nullable
    public Player getPlayer() {
        return player;
    }

    @Nullable
    public Level getLevel() {
        return level;
    }
}
