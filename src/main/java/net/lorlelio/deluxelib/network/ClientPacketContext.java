package net.lorlelio.deluxelib.network;

import java.io.Serializable;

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

        // On a dedicated server the callable is not run, so both fields are null there; the
        // intersection cast makes the lambda serializable.
        this.player = (Player) DistExecutor.safeCallWhenOn(Dist.CLIENT, () -> (DistExecutor.SafeCallable & Serializable) ClientNetworkAccessor::getClientPlayer);
        this.level = (Level) DistExecutor.safeCallWhenOn(Dist.CLIENT, () -> (DistExecutor.SafeCallable & Serializable) ClientNetworkAccessor::getClientLevel);
    }

    /**
     * Null on the server side or when no client player exists.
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
