/*
 * Defines a per-entity perception hook: update is the only required method, while attach, detach
 * and damage notification default to doing nothing.
 */
package net.lorlelio.deluxelib.entity.ai.cortex.sense;

import net.minecraft.world.damagesource.DamageSource;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Passive perception for an entity.
 */
@FunctionalInterface
public interface Sense<E> {

    default void attach(@NotNull E entity) {

    }

    void update(@NotNull E entity);

    default void detach(@NotNull E entity) {

    }

    default void onDamaged(@NotNull E entity, @Nullable DamageSource source, float amount) {

    }

}
