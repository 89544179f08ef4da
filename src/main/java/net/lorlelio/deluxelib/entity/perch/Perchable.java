package net.lorlelio.deluxelib.entity.perch;

import net.lorlelio.deluxelib.entity.LivingEntityBacked;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;

/**
 * Implemented by entities a player can perch on.
 */
public interface Perchable extends LivingEntityBacked {

    /** Range (blocks) around the player searched for the entity they are perched on. */
    double SEARCH_RANGE = 4.0;

    /** Entity id of the player perched on this entity, or {@code -1} if free. */
    int getPerchTargetId();

    /** Dismount {@code player} from this entity. */
    void tryStopPerching(ServerPlayer player);

    /** Where the perched player sits and how they are posed, in body-local coordinates. */
    PerchPlacement perchPlacement();

    /** Whether the perched player is rendered in first person; {@code true} by default. */
    default boolean renderPerchedInFirstPerson() { return true; }

    /** {@code true} while a player is perched on this entity. */
    default boolean isPerched() { return getPerchTargetId() != -1; }

    /**
     * The entity within {@link #SEARCH_RANGE} of {@code player} that the player is perched on, else {@code null}.
     */
    @Nullable
    static Perchable perchedOn(ServerLevel level, ServerPlayer player) {
        // Only entities within the grown bounding box are found; a perched entity farther than
        // SEARCH_RANGE gives null.
        AABB area = player.m_20191_().m_82400_(SEARCH_RANGE);
        // Matches by the player's entity id, which is per session; the first match wins if more
        // than one claims the same player.
        return (Perchable) level.m_6443_(LivingEntity.class, area,
                        e -> e instanceof Perchable p && p.getPerchTargetId() == player.m_19879_())
                .stream().findFirst().orElse(null);
    }

}
