/*
 * Carries one arpy entity id from client to server and, on the server, makes that arpy attack
 * through performControlledAttack, but only if the sending player is its controller. The id is
 * written with m_130130_ and read back with m_130242_, so both sides must keep that pairing.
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
 * Client asks the server to make the arpy the player controls execute an attack through
 * {@link ArpyEntity#performControlledAttack()}.
 */
@PacketSide(side = Side.SERVER)
public final class ArpyAttackServerPacket extends AbstractNetworkPacket<ArpyAttackServerPacket> {

    /**
     * Entity id of the target arpy, set by the one-argument constructor when sending or by read
     * when receiving.
     */
    private int arpyId;

    public ArpyAttackServerPacket() { }

    public ArpyAttackServerPacket(final int arpyId) {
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
        // A missing level or player drops the packet with no effect.
        if (level == null || context.player == null) return;
        Entity entity = level.m_6815_(this.arpyId);
        if (!(entity instanceof ArpyEntity arpy)) return;
        // A player whose entity id differs from the arpy's controller id gets no attack, even when
        // the arpy id is valid.
        if (arpy.getControllerId() != context.player.m_19879_()) return;
        arpy.performControlledAttack();
    }
}
