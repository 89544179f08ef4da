/*
 * Server-side packet context capturing the sending player and that player's level.
 */
package net.lorlelio.deluxelib.network;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

import org.jetbrains.annotations.NotNull;

public final class ServerPacketContext extends PacketContext {
    public final ServerPlayer player;
    public final ServerLevel level;

    public ServerPacketContext(@NotNull NetworkEvent.Context ctx) {
        super(ctx);
        this.player = ctx.getSender();
        // When getSender gives null, level is set null as well instead of calling through a null
        // player.
        this.level = player != null ? player.m_284548_() : null;
    }
}
