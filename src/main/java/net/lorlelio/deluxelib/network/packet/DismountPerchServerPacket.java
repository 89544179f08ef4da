/*
 * Payload-less request from a client to stop perching. The server asks Perchable.perchedOn for the
 * perchable linked to the sender and calls tryStopPerching on it; if none is found, nothing
 * happens.
 */
package net.lorlelio.deluxelib.network.packet;

import net.lorlelio.deluxelib.entity.perch.Perchable;
import net.lorlelio.deluxelib.network.AbstractNetworkPacket;
import net.lorlelio.deluxelib.network.ExtendedFriendlyByteBuf;
import net.lorlelio.deluxelib.network.PacketSide;
import net.lorlelio.deluxelib.network.ServerPacketContext;
import net.lorlelio.deluxelib.network.Side;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.NotNull;

@PacketSide(side = Side.SERVER)
public final class DismountPerchServerPacket extends AbstractNetworkPacket<DismountPerchServerPacket> {

    /**
     * No fields are sent, so the sender in the context is the entire request.
     */
    @Override protected void read(@NotNull ExtendedFriendlyByteBuf buf) {}
    @Override protected void write(@NotNull ExtendedFriendlyByteBuf buf) {}

    @Override
    protected void executeServer(@NotNull ServerPacketContext ctx) {
        ServerLevel level  = ctx.level;
        ServerPlayer player = ctx.player;
        // A missing level or player gives perchedOn nothing to search, so the request is dropped.
        if(level == null || player == null) return;

        Perchable perched = Perchable.perchedOn(level, player);
        if (perched != null) {
            // tryStopPerching may decline, and its result is not reported back to the client.
            perched.tryStopPerching(player);
        }
    }
}
