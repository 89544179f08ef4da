/*
 * Forwards each Sense callback to a fixed member list, calling the members in list order. Because
 * members are typed Sense<? super E>, senses written for a supertype of E can be combined; an
 * exception from one member stops the remaining members for that call.
 */
package net.lorlelio.deluxelib.entity.ai.cortex.sense.impl;

import java.util.List;

import net.lorlelio.deluxelib.entity.ai.cortex.sense.Sense;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Delegates sensing and damage hooks to multiple senses in order.
 */
public class CompositeSense<E extends LivingEntity> implements Sense<E> {

    private final List<Sense<? super E>> members;

    @SafeVarargs
    public CompositeSense(@NotNull Sense<? super E>... members) {
        // List.of throws NullPointerException on a null array or a null member, so nulls fail here
        // at construction.
        this.members = List.of(members);
    }

    public CompositeSense(@NotNull List<Sense<? super E>> members) {
        // List.copyOf also rejects nulls, and later edits to the caller's list are not seen by
        // this sense.
        this.members = List.copyOf(members);
    }

    @Override
    public void attach(@NotNull E entity) {
        for (Sense<? super E> member : members) {
            member.attach(entity);
        }
    }

    @Override
    public void update(@NotNull E entity) {
        for (Sense<? super E> member : members) {
            member.update(entity);
        }
    }

    @Override
    public void detach(@NotNull E entity) {
        for (Sense<? super E> member : members) {
            member.detach(entity);
        }
    }

    @Override
    public void onDamaged(@NotNull E entity, @Nullable DamageSource source, float amount) {
        for (Sense<? super E> member : members) {
            member.onDamaged(entity, source, amount);
        }
    }

}
