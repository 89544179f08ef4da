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
 * Streamed by the controlling player's client while they fly an arpy. Carries the WASD/jump/shift
 * packed booleans and the camera yaw/pitch; the server passes the forward flag and the angles to
 * {@link ArpyEntity#setControlState(boolean, float, float)} so the arpy flies the way the
 * controller is looking.
 */
@PacketSide(side = Side.SERVER)
public final class ArpyInputServerPacket extends AbstractNetworkPacket<ArpyInputServerPacket> {

    /**
     * One bit per key packed into a single byte; six bits are used, so the byte cast loses
     * nothing. E.g. forward+jump = 1|16 = 17.
     */
    private static final int FORWARD = 1;
    private static final int BACKWARD = 1 << 1;
    private static final int LEFT = 1 << 2;
    private static final int RIGHT = 1 << 3;
    private static final int JUMP = 1 << 4;
    private static final int SHIFT = 1 << 5;

    private int arpyId;
    private byte keys;
    private float yaw;
    private float pitch;

    public ArpyInputServerPacket() { }

    public ArpyInputServerPacket(
        final int arpyId,
        final boolean forward,
        final boolean backward,
        final boolean left,
        final boolean right,
        final boolean jump,
        final boolean shift,
        final float yaw,
        final float pitch
    ) {
        this.arpyId = arpyId;
        int bits = 0;
        if (forward) bits |= FORWARD;
        if (backward) bits |= BACKWARD;
        if (left) bits |= LEFT;
        if (right) bits |= RIGHT;
        if (jump) bits |= JUMP;
        if (shift) bits |= SHIFT;
        this.keys = (byte) bits;
        this.yaw = yaw;
        this.pitch = pitch;
    }

    @Override
    protected void read(final @NotNull ExtendedFriendlyByteBuf buf) {
        // Field order is var-int id, key byte, yaw, pitch; it must be identical in write.
        this.arpyId = buf.m_130242_();
        this.keys = buf.readByte();
        this.yaw = buf.readFloat();
        this.pitch = buf.readFloat();
    }

    @Override
    protected void write(final @NotNull ExtendedFriendlyByteBuf buf) {
        buf.m_130130_(this.arpyId);
        buf.writeByte(this.keys);
        buf.writeFloat(this.yaw);
        buf.writeFloat(this.pitch);
    }

    @Override
    protected void executeServer(final @NotNull ServerPacketContext context) {
        ServerLevel level = context.level;
        if (level == null || context.player == null) return;
        Entity entity = level.m_6815_(this.arpyId);
        if (!(entity instanceof ArpyEntity arpy)) return;
        // Only the player who actually controls this arpy can drive it — anyone else who guesses
        // the entity id is silently ignored.
        if (arpy.getControllerId() != context.player.m_19879_()) return;
        // Only the forward bit and the angles are used here; the other key bits travel over the
        // wire but do not affect this call.
        arpy.setControlState(
            (this.keys & FORWARD) != 0,
            this.yaw,
            this.pitch
        );
    }
}
