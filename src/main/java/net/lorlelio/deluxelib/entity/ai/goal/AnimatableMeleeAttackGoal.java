package net.lorlelio.deluxelib.entity.ai.goal;

import java.util.function.BiConsumer;
import java.util.function.Predicate;

import net.lorlelio.deluxelib.anim.Animatable;
import net.lorlelio.deluxelib.anim.MobAnimator;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;

import org.jetbrains.annotations.NotNull;

/**
 * Melee attack goal that integrates with {@link Animatable} so custom mobs can trigger animations on attack.
 *
 * <p>Optionally configure per-attack behavior with a condition and on-attack action.</p>
 */
public class AnimatableMeleeAttackGoal extends MeleeAttackGoal {

    /**
     * Never null, because the constructor rejects mobs that do not implement Animatable.
     */
    private final Animatable animatable;
    private Predicate<LivingEntity> attackCondition = target -> true;
    private BiConsumer<LivingEntity, MobAnimator<?>> onAttackAction = (t, a) -> {};
    
    /**
     * Cooldown time (in ticks) between attacks.
     * Default value is 0.
     */
    private int attackCooldownTicks = 0;
    /**
     * Set on each swing and counted down every tick. Both this and currentCooldownTicks must reach
     * 0 before another swing.
     */
    private int attackInterval = 0;
    private int currentCooldownTicks = 0;

    /**
     * Values <= 0 mean "unset": reach falls back to the formula in m_6639_, and stop distance
     * falls back to reach.
     */
    private float attackReach = -1.0f;
    private float stopDistance = -1.0f;

    /**
     * Creates an animatable melee attack goal for a custom mob.
     *
     * @param mob melee-capable mob (must implement {@link Animatable})
     * @param speedModifier movement speed modifier passed to {@link MeleeAttackGoal}
     * @param followingTargetEvenIfNotSeen whether to keep following even if target is not currently seen
     */
    public AnimatableMeleeAttackGoal(@NotNull PathfinderMob mob, double speedModifier, boolean followingTargetEvenIfNotSeen) {
        super(mob, speedModifier, followingTargetEvenIfNotSeen);
        if (mob instanceof Animatable a) {
            this.animatable = a;
        } else {
            throw new IllegalArgumentException(mob.getClass().getName() + " must implement Animatable");
        }
    }

    /**
     * Sets a predicate that allows or blocks attacking a target.
     *
     * @param condition condition to test against the target
     * @return this goal for chaining
     */
    @NotNull
    public AnimatableMeleeAttackGoal attackCondition(@NotNull Predicate<LivingEntity> condition) {
        this.attackCondition = condition;
        return this;
    }

    /**
     * Sets an action to run after a successful attack.
     *
     * @param action callback executed with the target and custom animator
     * @return this goal for chaining
     */
    @NotNull
    public AnimatableMeleeAttackGoal onAttack(@NotNull BiConsumer<LivingEntity, MobAnimator<?>> action) {
        this.onAttackAction = action;
        return this;
    }

    /**
     * Sets the cooldown ticks between attack executions.
     *
     * @param ticks cooldown in ticks
     * @return this goal for chaining
     */
    @NotNull
    public AnimatableMeleeAttackGoal cooldown(int ticks) {
        this.attackCooldownTicks = ticks;
        return this;
    }
    
    /**
     * Sets a custom attack reach distance in blocks.
     *
     * @param blocksDistance attack reach in blocks (use {@code <= 0} to use default)
     * @return this goal for chaining
     */
    @NotNull
    public AnimatableMeleeAttackGoal reach(float blocksDistance) {
        this.attackReach = blocksDistance;
        return this;
    }

    /**
     * Sets a custom stop-distance in blocks where movement halts on top of target.
     *
     * @param blocksDistance stop distance in blocks (use {@code <= 0} to use attack reach)
     * @return this goal for chaining
     */
    @NotNull
    public AnimatableMeleeAttackGoal stopDistance(float blocksDistance) {
        this.stopDistance = blocksDistance;
        return this;
    }

    @Override
    public void m_8056_() {
        super.m_8056_();
        // Cleared so that a restarted goal may swing at once.
        this.attackInterval = 0;
        this.currentCooldownTicks = 0;
    }

    @Override
    public void m_8037_() {
        // Both counters count down to 0 and never go below it.
        if (this.attackInterval > 0) {
            this.attackInterval--;
        }

        if (this.currentCooldownTicks > 0) {
            this.currentCooldownTicks--;
        }

        super.m_8037_();

        LivingEntity target = this.f_25540_.m_5448_();
        if (target != null) {
            double dx = target.m_20185_() - this.f_25540_.m_20185_();
            double dz = target.m_20189_() - this.f_25540_.m_20189_();
            double dy = Math.abs(target.m_20186_() - this.f_25540_.m_20186_());

            // Compares squared horizontal distance, e.g. a stop distance of 2 gives 4. The
            // 1.5-block vertical limit keeps a target above or below from halting the approach.
            if ((dx * dx + dz * dz) <= this.getStopDistanceSqr(target) && dy <= 1.5) {
                this.f_25540_.m_21573_().m_26573_();
            }
        }
    }

    @Override
    protected void m_6739_(@NotNull LivingEntity enemy, double distToEnemySqr) {
        // Range and both timers are checked before the condition, so the predicate only runs when
        // a swing could actually happen.
        if (distToEnemySqr <= this.m_6639_(enemy) && this.attackInterval <= 0 && this.currentCooldownTicks <= 0) {
            
            // A rejected target uses up no interval or cooldown, so it is tested again on the next
            // call.
            if (!this.attackCondition.test(enemy)) {
                return;
            }

            this.attackInterval = this.m_183277_(20);
            this.m_25563_();

            // The cooldown runs alongside the interval, so the next swing waits for whichever of
            // the two is longer.
            this.currentCooldownTicks = this.attackCooldownTicks;

            this.f_25540_.m_6674_(InteractionHand.MAIN_HAND);

            // Runs after the timers are set and the swing is made.
            this.onAttackAction.accept(enemy, this.animatable.animator());
        }
    }

    private double getStopDistanceSqr(@NotNull LivingEntity target) {
        if (this.stopDistance > 0.0f) {
            return this.stopDistance * this.stopDistance;
        }
        // With no stop distance set, movement halts at the attack reach.
        return this.m_6639_(target);
    }

    @Override
    protected double m_6639_(@NotNull LivingEntity entity) {
        // Returned squared to match the squared distance it is compared with, e.g. reach 3 gives
        // 9.
        if (this.attackReach > 0.0f) {
            return this.attackReach * this.attackReach;
        }
        // Only the first term is squared. With both values 0.6: 0.6*2*0.6*2 + 0.6 = 2.04.
        return this.f_25540_.m_20205_() * 2.0f * this.f_25540_.m_20205_() * 2.0f + entity.m_20205_();
    }
}
