/*
 * When a living entity other than the victim deals damage, passes it to setTarget and starts a
 * countdown of retentionTicks. Each update decrements the countdown and passes null once it
 * reaches zero; the countdown is a single field per instance, and attach resets it.
 */
package net.lorlelio.deluxelib.entity.ai.cortex.sense.impl;

import net.lorlelio.deluxelib.entity.ai.cortex.sense.Sense;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Targets the attacker that just dealt damage.
 * Keeps that target alive for a configurable number of ticks before clearing it.
 */
public class HurtByAttackerSense<E extends LivingEntity> implements Sense<E> {

    private final int retentionTicks;
    private int remainingTicks;

    public HurtByAttackerSense() {
        this(200);
    }

    public HurtByAttackerSense(int retentionTicks) {
        // Negative values clamp to 0, which turns the countdown off, so a target set on damage is
        // never cleared by update.
        this.retentionTicks = Math.max(0, retentionTicks);
    }

    @Override
    public void attach(@NotNull E entity) {
        this.remainingTicks = 0;
    }

    @Override
    public void update(@NotNull E entity) {
        if (retentionTicks > 0 && remainingTicks > 0) {
            remainingTicks--;
            // With 200 retention ticks, a hit sets 200 and the 200th update afterwards clears the
            // target; a new hit restarts the count from 200.
            if (remainingTicks == 0) {
                setTarget(entity, null);
            }
        }
    }

    @Override
    public void onDamaged(@NotNull E entity, @Nullable DamageSource source, float amount) {
        if (source == null) {
            return;
        }
        Entity sourceEntity = source.m_7639_();
        if (!(sourceEntity instanceof LivingEntity attacker)) {
            return;
        }
        if (attacker == entity) {
            return;
        }

        setTarget(entity, attacker);
        remainingTicks = retentionTicks;
    }

    protected void setTarget(@NotNull E entity, @Nullable LivingEntity target) {
        if (entity instanceof Mob mob) {
            mob.m_6710_(target);
        }
    }

}
