package net.lorlelio.deluxelib.entity.possession;

import java.util.UUID;

import net.lorlelio.deluxelib.entity.LivingEntityBacked;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

import org.jetbrains.annotations.Nullable;

/**
 * Implemented by living entities a player can take control of.
 */
public interface Possessable extends LivingEntityBacked {

    /** Entity id of the player currently controlling this entity, or {@code -1} if free. */
    int getControllerId();

    /** Apply this tick's driver input and movement values. */
    void setControlState(PossessionInput input, float forward, float strafe);

    /** Whether {@code player} may take control now. */
    boolean tryStartPossession(ServerPlayer player);

    /** Control ended — clear the control state. */
    void stopPossession();

    /** UUID of the current owner, or {@code null}. */
    @Nullable
    UUID getOwnerUUID();

    /** {@code true} while a player controls this entity. */
    default boolean isPossessed() {
        // -1 is the free marker, so no real entity id may be -1.
        return getControllerId() != -1;
    }

    /** The entity with {@code entityId} if it is possessable and controlled by {@code player}, else {@code null}. */
    @Nullable
    static Possessable controlledBy(ServerLevel level, ServerPlayer player, int entityId) {
        // An unknown id gives null here, which fails the instanceof check and returns null.
        Entity entity = level.m_6815_(entityId);
        // Requires that this exact player be the controller, so one player cannot drive an entity
        // another controls.
        if (entity instanceof Possessable possessable && possessable.getControllerId() == player.m_19879_()) {
            return possessable;
        }
        return null;
    }
}
