/*
 * Lets a client ask the server to end possession of the entity with the given id. executeServer
 * asks Possessable.controlledBy for the entity matching the sender and that id. On a match it
 * stops possession on the entity and then clears the sender's record with PossessionManager.end; a
 * null result ends the handler without changes.
 */
package net.lorlelio.deluxelib.network.packet;

import net.lorlelio.deluxelib.entity.possession.Possessable;
import net.lorlelio.deluxelib.entity.possession.PossessionManager;
import net.lorlelio.deluxelib.network.AbstractNetworkPacket;
import net.lorlelio.deluxelib.network.ExtendedFriendlyByteBuf;
import net.lorlelio.deluxelib.network.PacketSide;
import net.lorlelio.deluxelib.network.ServerPacketContext;
import net.lorlelio.deluxelib.network.Side;
import net.minecraft.server.level.ServerLevel;

import org.jetbrains.annotations.NotNull;

@PacketSide(side = Side.SERVER)
public final class CancelPossessionServerPacket extends AbstractNetworkPacket<CancelPossessionServerPacket> {

    /**
     * Id the client names; it only takes effect when controlledBy resolves it for this sender.
     */
    private int entityId;

    @Override
    protected void read(@NotNull ExtendedFriendlyByteBuf buf) {
        this.entityId = buf.m_130242_();
    }

    @Override
    protected void write(@NotNull ExtendedFriendlyByteBuf buf) {
        buf.m_130130_(this.entityId);
    }

    @Override
    protected void executeServer(@NotNull ServerPacketContext ctx) {
        ServerLevel level  = ctx.level;
        // Either value missing leaves nothing to resolve against, so the request is ignored.
        if(level == null || ctx.player == null) return;

        Possessable possessable = Possessable.controlledBy(level, ctx.player, this.entityId);
        if(possessable != null) {
            // The entity is stopped before the manager record is cleared, so the two steps run in
            // a fixed order on every successful cancel.
            possessable.stopPossession();
            PossessionManager.end(ctx.player);
        }
    }

    public CancelPossessionServerPacket(int entityId) {
        this.entityId = entityId;
    }

    public CancelPossessionServerPacket() {}
}
