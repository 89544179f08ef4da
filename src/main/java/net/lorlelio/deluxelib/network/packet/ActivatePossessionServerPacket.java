/*
 * Handles a client request with no payload that asks the server to start possessing a nearby
 * entity. The server collects LivingEntity instances in a box around the sender that implement
 * Possessable, are not already possessed, and whose owner UUID equals the sender's m_20148_ value.
 * It sorts them and offers each in turn to tryStartPossession. The first entity that accepts is
 * registered through PossessionManager.begin; if none accept, nothing changes.
 */
package net.lorlelio.deluxelib.network.packet;

import java.util.Comparator;
import java.util.List;

import net.lorlelio.deluxelib.entity.possession.Possessable;
import net.lorlelio.deluxelib.entity.possession.PossessionManager;
import net.lorlelio.deluxelib.network.AbstractNetworkPacket;
import net.lorlelio.deluxelib.network.ExtendedFriendlyByteBuf;
import net.lorlelio.deluxelib.network.PacketSide;
import net.lorlelio.deluxelib.network.ServerPacketContext;
import net.lorlelio.deluxelib.network.Side;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.NotNull;

@PacketSide(side = Side.SERVER)
public final class ActivatePossessionServerPacket extends AbstractNetworkPacket<ActivatePossessionServerPacket> {

    /**
     * Value passed to m_82400_ to build the search box; raising it enlarges both the candidate set
     * and the cost of the entity query.
     */
    private static final double SEARCH_RANGE = 32.0;

    /**
     * The packet carries no fields, so both codec methods are empty and the sender held in the
     * context is the whole request.
     */
    @Override protected void read(@NotNull ExtendedFriendlyByteBuf buf) {}
    @Override protected void write(@NotNull ExtendedFriendlyByteBuf buf) {}

    @Override
    protected void executeServer(@NotNull ServerPacketContext ctx) {
        ServerLevel level  = ctx.level;
        ServerPlayer player = ctx.player;
        // Without both a level and a player there is no area to search and no owner to match, so
        // the request is dropped.
        if (level == null || player == null) return;

        AABB area = player.m_20191_().m_82400_(SEARCH_RANGE);

        // Living, unpossessed entities owned by the requesting player
        List<LivingEntity> candidates = level.m_6443_(LivingEntity.class, area,
                entity -> entity.m_6084_() &&
                        entity instanceof Possessable possessable &&
                        !possessable.isPossessed() &&
                        player.m_20148_().equals(possessable.getOwnerUUID())
        );
        // Sorts ascending by m_20280_ measured against the sender, so lower values are tried
        // first; List.sort is stable, so ties keep query order.
        candidates.sort(Comparator.comparingDouble(entity -> entity.m_20280_(player)));

        for (LivingEntity entity : candidates) {
            Possessable possessable = (Possessable) entity;
            // tryStartPossession may refuse, and the loop then moves on; returning after begin
            // means a request starts at most one possession.
            if (possessable.tryStartPossession(player)) {
                PossessionManager.begin(player, possessable);
                return;
            }
        }
    }

}
