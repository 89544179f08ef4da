/*
 * Carries one arpy entity id from client to server and, on the server, ends possession through
 * stopPossession, but only when the sending player is that arpy's controller. The wire format is
 * the same as the attack packet: one id written by m_130130_ and read by m_130242_.
 */
package net.lorlelio.deluxelib.network.packet;

import net.lorlelio.deluxelib.network.AbstractNetworkPacket;
import net.lorlelio.deluxelib.network.ExtendedFriendlyByteBuf;
import net.lorlelio.deluxelib.network.PacketSide;
import net.lorlelio.deluxelib.network.ServerPacketContext;
import net.lorlelio.deluxelib.network.Side;
import net.lorlelio.deluxelib.test.ArpyEntity;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

import org.jetbrains.annotations.NotNull;

/**
 * Client asks the server to break its possession of the arpy it is controlling.
 */
@PacketSide(side = Side.SERVER)
public final class ArpyCancelPossessionServerPacket extends AbstractNetworkPacket<ArpyCancelPossessionServerPacket> {

    private int arpyId;

    public ArpyCancelPossessionServerPacket() { }

    public ArpyCancelPossessionServerPacket(final int arpyId) {
        this.arpyId = arpyId;
    }

    @Override
    protected void read(final @NotNull ExtendedFriendlyByteBuf buf) {
        this.arpyId = buf.m_130242_();
    }

    @Override
    protected void write(final @NotNull ExtendedFriendlyByteBuf buf) {
        buf.m_130130_(this.arpyId);
    }

    @Override
    protected void executeServer(final @NotNull ServerPacketContext context) {
        ServerLevel level = context.level;
        // A missing level or player ends handling with nothing changed.
        if (level == null || context.player == null) return;
        Entity entity = level.m_6815_(this.arpyId);
        if (!(entity instanceof ArpyEntity arpy)) return;
        // An id that resolves to an arpy controlled by someone else is ignored, so one player
        // cannot end another player's possession.
        if (arpy.getControllerId() != context.player.m_19879_()) return;
        arpy.stopPossession();
    }
}
