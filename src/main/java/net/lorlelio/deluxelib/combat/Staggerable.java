package net.lorlelio.deluxelib.combat;

import net.lorlelio.deluxelib.anim.Animatable;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

import org.jetbrains.annotations.Nullable;

/**
 * Opt-in poise stagger. An entity implements {@link #poise()} (typically returning a
 * {@link PoiseTracker} field); {@link PoiseEvents} then ticks the bar and applies poise damage
 * on hits, server-side. Stagger animations are requested through the entity's animator when it
 * is also {@link Animatable}; poise weights come from {@link WeaponPoise}.
 */

public interface Staggerable {

    PoiseTracker poise();

    default float maxPoise() { return 20f; }
    default int poiseRegenDelayTicks() { return 60; }
    default float poiseRegenPerTick() { return 0.5f; }

    /**
     * Multiplier on {@link #poiseRegenPerTick()} by health: {@code 0.25} at zero health rising
     * linearly to {@code 1} at full health. {@code 1} for non-living implementers or a
     * non-positive max health.
     */
    default float poiseRegenHealthScale() {
        // The max-health check guards the division below. Health outside 0..max is clamped.
        if (!(this instanceof LivingEntity self) || self.m_21233_() <= 0f) return 1f;
        float hp = Mth.m_14036_(self.m_21223_() / self.m_21233_(), 0f, 1f);
        return 0.25f + 0.75f * hp;
    }

    /**
     * Multiplier applied to incoming damage while the entity is staggered. {@code 1} = normal;
     * {@code > 1} = extra damage taken (a vulnerability window); {@code < 1} = a resistance.
     * Only applies while {@link #isStaggered()}.
     */
    default float staggeredDamageMultiplier() { return 1f; }


    /** True while the entity's animator is staggering; false for non-{@link Animatable} implementers. */
    default boolean isStaggered() {
        return this instanceof Animatable<?> a && a.animator().isStaggering();
    }

    /**
     * Tick the poise bar and the animator's stagger state; fires the stagger effects when a stagger starts.
     * Called server-side each tick from {@link PoiseEvents}.
     */
    default void tickPoise() {
        poise().tick();
        // tickStagger reporting true here also fires the stagger effects.
        if (this instanceof Animatable<?> a && a.animator().tickStagger()) onStaggerStart();
    }

    /**
     * Drain the poise bar server-side. When the bar breaks and the animator accepts the stagger,
     * {@link #onStaggerStart()} fires. Ignored for dead/dying entities and while already staggered.
     *
     * @param source may be null.
     */
    default void applyPoiseDamage(float amount, @Nullable DamageSource source) {
        if (!(this instanceof LivingEntity self)) return;
        if (self.m_9236_().f_46443_) return;

        // Dead or dying entities take no poise damage.
        if (self.m_21224_()) { return; }

        // The bar does not drain while the entity is staggering, so a stagger cannot be chained
        // straight into the next one.
        if (isStaggered()) { return; } // no poise damage while already staggering
        // The bar is already refilled when the animator rejects the stagger, so the break is spent
        // without effect.
        if (poise().damage(amount) && this instanceof Animatable<?> a && a.animator().requestStagger()) {
            onStaggerStart();
        }
    }

    /** Stagger effects: a break sound and a particle burst. Override to flavor or suppress. */
    default void onStaggerStart() {
        if (!(this instanceof LivingEntity self)) return;
        if (self.m_9236_().f_46443_) return;
        // The pitch varies between 0.7 and 0.9.
        self.m_9236_().m_5594_(null, self.m_20183_(),
                SoundEvents.f_12347_, self.m_5720_(), 1.0f,
                0.7f + self.m_217043_().m_188501_() * 0.2f);
        if (self.m_9236_() instanceof ServerLevel serverLevel) {
            serverLevel.m_8767_(ParticleTypes.f_123797_,
                    self.m_20185_(), self.m_20186_() + self.m_20206_() * 0.7,
                    self.m_20189_(), 14, 0.3, 0.3, 0.3, 0.15);
        }
    }
}
