/*
 * Carries a possessing player's movement keys and look angles to the server for one possessed
 * entity. The constructor packs six booleans into a single byte of bit flags, and write and read
 * move the entity id, that byte, yaw and pitch in a fixed order. executeServer resolves the entity
 * through Possessable.controlledBy for the sender, unpacks the bits into a PossessionInput, and
 * passes it with the angles to setControlState.
 */
package net.lorlelio.deluxelib.network.packet;

import net.lorlelio.deluxelib.entity.possession.Possessable;
import net.lorlelio.deluxelib.entity.possession.PossessionInput;
import net.lorlelio.deluxelib.network.AbstractNetworkPacket;
import net.lorlelio.deluxelib.network.ExtendedFriendlyByteBuf;
import net.lorlelio.deluxelib.network.PacketSide;
import net.lorlelio.deluxelib.network.ServerPacketContext;
import net.lorlelio.deluxelib.network.Side;
import net.minecraft.server.level.ServerLevel;

import org.jetbrains.annotations.NotNull;

@PacketSide(side = Side.SERVER)
public final class PossessedInputServerPacket extends AbstractNetworkPacket<PossessedInputServerPacket> {

    /**
     * Each key takes one bit, and only bits 0 to 5 are used; for example, forward plus jump packs
     * to 1 | 16 = 17.
     */
    private static final int FORWARD   = 1 << 0;
    private static final int BACKWARD  = 1 << 1;
    private static final int LEFT      = 1 << 2;
    private static final int RIGHT     = 1 << 3;
    private static final int JUMP      = 1 << 4;
    private static final int SHIFT     = 1 << 5;

    private int    entityId;
    /**
     * Bit set built from the flags above; the largest combination is 63, which fits in a byte.
     */
    private byte   keys;
    private float  yaw;
    private float  pitch;

    @Override
    protected void read(@NotNull ExtendedFriendlyByteBuf buf) {
        this.entityId = buf.m_130242_();
        // readByte returns a signed byte, but the masks test only the low six bits, so the sign
        // does not affect decoding.
        this.keys     = buf.readByte();
        this.yaw      = buf.readFloat();
        this.pitch    = buf.readFloat();
    }

    @Override
    protected void write(@NotNull ExtendedFriendlyByteBuf buf) {
        buf.m_130130_(this.entityId);
        buf.writeByte(this.keys);
        buf.writeFloat(this.yaw);
        buf.writeFloat(this.pitch);
    }

    @Override
    protected void executeServer(@NotNull ServerPacketContext ctx) {
        ServerLevel level  = ctx.level;
        if(level == null || ctx.player == null) return;

        // A null result means the id doesn't resolve for this sender, and the input is discarded.
        Possessable possessable = Possessable.controlledBy(level, ctx.player, this.entityId);

        if(possessable != null) {
            // The seventh PossessionInput argument is always false from this packet, because no
            // key bit feeds it.
            possessable.setControlState(new PossessionInput((keys & FORWARD) != 0, (keys & BACKWARD) != 0, (keys & LEFT) != 0,
                    (keys & RIGHT) != 0, (keys & JUMP) != 0, (keys & SHIFT) != 0, false), yaw, pitch);
        }
    }

    public PossessedInputServerPacket(int entityId, boolean forward, boolean backward, boolean left, boolean right,
                                      boolean jump, boolean shift, float yaw, float pitch){
        this.entityId = entityId;
        int keys = 0;
        if (forward)  keys |= FORWARD;
        if (backward) keys |= BACKWARD;
        if (left)     keys |= LEFT;
        if (right)    keys |= RIGHT;
        if (jump)     keys |= JUMP;
        if (shift)    keys |= SHIFT;

        // The narrowing cast keeps all six flag bits, since SHIFT at 32 is the highest one set.
        this.keys = (byte) keys;
        this.yaw = yaw;
        this.pitch = pitch;
    }

    public PossessedInputServerPacket() {}
}
