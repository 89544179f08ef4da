package net.lorlelio.deluxelib.entity.ai.goal;

import com.mojang.logging.LogUtils;

import java.util.EnumSet;
import java.util.function.BiFunction;
import java.util.function.Predicate;

import net.lorlelio.deluxelib.anim.Animatable;
import net.lorlelio.deluxelib.anim.MobAnimator;
import net.lorlelio.deluxelib.entity.ai.pathing.DirectionalMoveControl;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

/**
 * Behaviour a melee mob shows while it has a target.
 *
 * Phases:
 *   CHASE   – navigates directly toward the target until within {@code guardDistance}.
 *   GUARD   – locks the shield, strafes around the target,
 *             and waits for a random-length countdown before engaging.
 *   ENGAGE  – chases closely and attacks within {@code attackReach}. After
 *             a swing the mob drops back into GUARD (re-raising the shield)
 *             once the attack animation or its recovery window ends.
 */
public class GuardedMeleeAttackGoal extends Goal {

    /**
     * CHASE enters GUARD within guardDistance. GUARD enters ENGAGE when its countdown ends, or
     * CHASE beyond 1.5x. ENGAGE enters CHASE beyond 2x, or GUARD after recovery. Example:
     * guardDistance 6 gives 9 and 12 blocks.
     */
    private enum Phase { CHASE, GUARD, ENGAGE }

    private final Mob mob;
    private final Animatable<?> animatable;
    private final double speed;

    private float attackReach = 3.0f;

    /** Max angle (degrees) between facing direction and target to allow an attack. */
    private float attackFacingToleranceDeg = 20.0f;

    /**
     * Distance inside which the mob stops walking and enters GUARD.
     */
    private float guardDistance = 6.0f;

    private int minGuardTicks = 40;
    private int maxGuardTicks = 80;

    private int attackCooldownTicks = 0;

    private Predicate<LivingEntity> attackCondition = t -> true;
    /**
     * The default recovery of 10 ticks becomes a 20-tick postAttackDelay.
     */
    private BiFunction<LivingEntity, MobAnimator<?>, Integer> onAttackAction = (t, a) -> 10;

    private Phase phase = Phase.CHASE;
    private int guardTicksRemaining = 0;

    /** Ticks spent raising guard this pass, shield must be up before we strafe. */
    private int guardElapsedTicks = 0;

    /** +1 = strafe right (clockwise), -1 = strafe left (counter-clockwise). */
    private int strafeDir = 1;

    /** Current angle around the target we're orbiting (radians). */
    private double strafeAngle = 0.0;
    /** Last target position, used to detect lateral target movement. */
    private double lastTargetX = 0.0, lastTargetZ = 0.0;

    private int repathCooldown = 0;

    /** Ticks remaining in the post-attack recovery window (shield back up). */
    private int postAttackDelay = 0;
    /** The mob struck recently and is waiting for its attack animation to finish. */
    private boolean recoveringFromAttack = false;

    private int attackInterval = 0;
    private int currentCooldownTicks = 0;

    /** Animation names that count as "the attack is still playing". */
    private String[] attackAnimationNames = new String[0];

    @Nullable
    private DirectionalMoveControl<?> ownMoveControl = null;

    /**
     * Ensures the warning is logged at most once per goal instance.
     */
    private boolean warnedForeignMoveControl = false;

    /**
     * Shield raise duration
     */
    private static final int RAISE_GUARD_TICKS = 6;

    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * @param mob   melee mob implementing {@link Animatable}
     * @param speed navigation speed used when chasing
     */
    public GuardedMeleeAttackGoal(@NotNull Mob mob, double speed) {
        if (mob instanceof Animatable<?> a) {
            this.mob = mob;
            this.animatable = a;
            this.speed = speed;
            this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
        } else {
            throw new IllegalArgumentException(mob.getClass().getName() + " must implement Animatable");
        }
    }

    @Nullable
    private DirectionalMoveControl<?> moveControl() {
        if (!mob.m_20159_()) {
            if (mob.m_21566_() instanceof DirectionalMoveControl<?> mc) {
                ownMoveControl = mc;
            } else if (!warnedForeignMoveControl) {
                warnedForeignMoveControl = true;
                LOGGER.warn("{} is not using a DirectionalMoveControl; guarded melee will not steer it",
                        mob.getClass().getName());
            }
        }
        return ownMoveControl;
    }

    private void setStrafeFacing(@Nullable LivingEntity target) {
        DirectionalMoveControl<?> mc = this.moveControl();
        if (mc != null) {
            mc.setStrafeFacing(target);
        }
    }

    private void faceTarget(@NotNull LivingEntity target) {
        DirectionalMoveControl<?> mc = this.moveControl();
        if (mc != null) {
            mc.faceTarget(target);
        }
    }

    private boolean isFacing(@NotNull LivingEntity target, float toleranceDegrees) {
        DirectionalMoveControl<?> mc = this.moveControl();
        // With no DirectionalMoveControl the facing check always passes, so only range gates the
        // attack.
        return mc == null || mc.isFacing(target, toleranceDegrees);
    }

    /** Horizontal attack reach in blocks. */
    @NotNull
    public GuardedMeleeAttackGoal reach(float blocks) {
        this.attackReach = blocks;
        return this;
    }

    /** Distance inside which the mob stops walking and raises its shield. */
    @NotNull
    public GuardedMeleeAttackGoal guardDistance(float blocks) {
        this.guardDistance = blocks;
        return this;
    }

    /** Random guard-hold duration range in ticks (inclusive min, inclusive max). */
    @NotNull
    public GuardedMeleeAttackGoal guardDuration(int minTicks, int maxTicks) {
        // Not validated. If max <= min the hold is exactly min, and min <= 0 sends GUARD to ENGAGE
        // on its first tick.
        this.minGuardTicks = minTicks;
        this.maxGuardTicks = maxTicks;
        return this;
    }

    /** Ticks the mob must wait between attacks. */
    @NotNull
    public GuardedMeleeAttackGoal cooldown(int ticks) {
        this.attackCooldownTicks = ticks;
        return this;
    }

    /** Max angular error (degrees) between facing and target for an attack to register. */
    @NotNull
    public GuardedMeleeAttackGoal attackFacingTolerance(float degrees) {
        this.attackFacingToleranceDeg = degrees;
        return this;
    }

    /** Extra gate evaluated before the attack action fires. */
    @NotNull
    public GuardedMeleeAttackGoal attackCondition(@NotNull Predicate<LivingEntity> condition) {
        this.attackCondition = condition;
        return this;
    }

    /** Callback fired when the mob swings. Return the recovery time in ticks. */
    @NotNull
    public GuardedMeleeAttackGoal onAttack(@NotNull BiFunction<LivingEntity, MobAnimator<?>, Integer> action) {
        this.onAttackAction = action;
        return this;
    }

    /**
     * Names of the animations the AI should wait on after striking
     * Multiple names are treated as alternatives.
     *
     * @see Animatable
     * @see #attackCondition(Predicate)
     */
    @NotNull
    public GuardedMeleeAttackGoal attackAnimations(@NotNull String... names) {
        // An empty list ends recovery on the first recovering tick, ignoring postAttackDelay.
        this.attackAnimationNames = names;
        return this;
    }

    /** True while the shield is raised and blocking. */
    public boolean isGuarding() {
        return phase == Phase.GUARD;
    }

    /**
     * True only during the brief read window when the shield is not
     * yet active.
     */
    public boolean isRaisingGuard() {
        // Example: after a fresh entry this is true for elapsed 0..5. A quick return starts at 6,
        // so it is never true then.
        return phase == Phase.GUARD && guardElapsedTicks < RAISE_GUARD_TICKS;
    }

    /** Current strafe orbit direction. 1 = clockwise, -1 = counter-clockwise. */
    public int getStrafeDirection() {
        return strafeDir;
    }

    @Override
    public boolean m_8036_() {
        if (mob.m_20159_()) return false;
        LivingEntity target = mob.m_5448_();
        return target != null && target.m_6084_();
    }

    @Override
    public boolean m_8045_() {
        // Uses the same check as start, so the goal stops on the tick the target is lost.
        return this.m_8036_();
    }

    @Override
    public void m_8056_() {
        this.phase = Phase.CHASE;
        this.attackInterval = 0;
        this.currentCooldownTicks = 0;
        this.repathCooldown = 0;
        this.postAttackDelay = 0;
        this.recoveringFromAttack = false;
        setStrafeFacing(null);
        mob.m_21561_(true);
    }

    @Override
    public void m_8041_() {
        if (!this.mob.m_20159_()) {
            this.mob.m_21573_().m_26573_();
        }
        this.phase = Phase.CHASE;
        setStrafeFacing(null);
        this.mob.m_21561_(false);
    }

    @Override
    public void m_8037_() {
        LivingEntity target = mob.m_5448_();
        if (target == null) return;

        // Stagger forces a shield back up at once, regardless of phase, and holds the guard stance until the stagger ends.
        if (animatable.animator().isStaggering()) {
            this.phase = Phase.GUARD;
            this.guardElapsedTicks = RAISE_GUARD_TICKS; // shield is already up
            // The countdown does not run while staggering, so at least 16 guard ticks follow a
            // stagger. A longer pending count is kept.
            this.guardTicksRemaining = Math.max(this.guardTicksRemaining, RAISE_GUARD_TICKS + 10);
            // A stagger cuts any recovery short, and the orbit resumes from where the mob and
            // target stand now.
            this.recoveringFromAttack = false;
            this.strafeAngle = Math.atan2(mob.m_20189_() - target.m_20189_(), mob.m_20185_() - target.m_20185_());
            this.lastTargetX = target.m_20185_();
            this.lastTargetZ = target.m_20189_();
            this.mob.m_21573_().m_26573_();
            setStrafeFacing(target);
            // Returns before the counters, so the attack interval, cooldown and repath timer are
            // all frozen during a stagger.
            return;
        }

        mob.m_21563_().m_24960_(target, 30.0f, 30.0f);

        // Only GUARD turns to face every tick. ENGAGE turns only once within reach.
        if (phase == Phase.GUARD) {
            faceTarget(target);
        }

        // These decrement once per tick, whatever the phase.
        if (attackInterval > 0) attackInterval--;
        if (currentCooldownTicks > 0) currentCooldownTicks--;
        if (repathCooldown > 0) repathCooldown--;

        double dx = target.m_20185_() - mob.m_20185_();
        double dz = target.m_20189_() - mob.m_20189_();
        // Squared horizontal distance only. Height is checked only in ENGAGE's 1.5-block test.
        double horizDistSqr = dx * dx + dz * dz;

        switch (phase) {
            case CHASE  -> tickChase(target, horizDistSqr);
            case GUARD  -> tickGuard(target, horizDistSqr);
            case ENGAGE -> tickEngage(target, horizDistSqr);
        }
    }

    private void tickChase(@NotNull LivingEntity target, double horizDistSqr) {
        // Example: guardDistance 6 gives a threshold of 36.
        if (horizDistSqr <= guardDistance * guardDistance) {
            enterGuard(target, false);
            return;
        }
        if (repathCooldown <= 0) {
            mob.m_21573_().m_5624_(target, speed);
            // Repaths at most every 6 ticks.
            repathCooldown = 6;
        }
    }

    private void enterGuard(@NotNull LivingEntity target, boolean quickReturn) {
        this.phase = Phase.GUARD;
        // A quick return skips the raise window, so the mob may strafe on its first tick.
        this.guardElapsedTicks = quickReturn ? RAISE_GUARD_TICKS : 0;
        this.repathCooldown = 0;
        this.mob.m_21573_().m_26573_();
        setStrafeFacing(target);

        // Pick a fresh random circling direction for this guard pass.
        strafeDir = mob.m_217043_().m_188499_() ? 1 : -1;

        // A quick return halves both bounds and keeps max >= min >= 1. Example: 40..80 becomes
        // 20..40.
        int minTicks = quickReturn ? Math.max(1, minGuardTicks / 2) : minGuardTicks;
        int maxTicks = quickReturn ? Math.max(minTicks, maxGuardTicks / 2) : maxGuardTicks;
        // When max <= min the random draw is skipped.
        this.guardTicksRemaining = minTicks + (maxTicks > minTicks
                ? mob.m_217043_().m_188503_(maxTicks - minTicks + 1) : 0);

        // Snapshot the current orbit angle and target position.
        double dx = mob.m_20185_() - target.m_20185_();
        double dz = mob.m_20189_() - target.m_20189_();
        // Measured from the target to the mob, in the same frame tickGuard uses for the orbit
        // point (cos for x, sin for z).
        strafeAngle = Math.atan2(dz, dx);
        lastTargetX = target.m_20185_();
        lastTargetZ = target.m_20189_();
    }

    /**
     * Reverses orbit direction when the target sidesteps.
     */
    private void updateStrafeDirection(@NotNull LivingEntity target) {
        double dx = target.m_20185_() - mob.m_20185_();
        double dz = target.m_20189_() - mob.m_20189_();
        double distHoriz = Math.sqrt(dx * dx + dz * dz);
        // Avoids dividing by zero when the positions coincide. The sample position is refreshed
        // anyway.
        if (distHoriz > 0.0001) {
            // Local target-space basis: (forward, right). We compute the target's
            // delta since we last sampled and project it onto the "right" axis -
            // i.e. which way the target shifted relative to us.
            double forwardX = dx / distHoriz;
            double forwardZ = dz / distHoriz;
            double rightX = -forwardZ;
            double rightZ = forwardX;

            // The target's movement projected onto the axis perpendicular to the line between mob
            // and target.
            double lateral = (target.m_20185_() - lastTargetX) * rightX
                    + (target.m_20189_() - lastTargetZ) * rightZ;

            // Sampled only on repath ticks, about every 8 ticks, so 0.05 is a drift threshold over
            // that span and filters out jitter.
            if (Math.abs(lateral) > 0.05) {
                // Mirror the target's sidestep and orbit the opposite way.
                strafeDir = lateral > 0.0 ? -1 : 1;
            }
        }

        lastTargetX = target.m_20185_();
        lastTargetZ = target.m_20189_();
    }

    private void tickGuard(@NotNull LivingEntity target, double horizDistSqr) {
        // Advances on every guard tick, including ticks held back by the repath gate.
        guardElapsedTicks++;

        guardTicksRemaining--;
        // Expiry is checked before distance, so ENGAGE can begin with a distant target. ENGAGE
        // then applies its own 2x limit.
        if (guardTicksRemaining <= 0) {
            this.phase = Phase.ENGAGE;
            setStrafeFacing(null);
            this.repathCooldown = 0;
            return;
        }

        // If the target fled too far, switch back to pursuit.
        double fleeDistance = guardDistance * 1.5;
        // The 1.5x margin keeps the mob from flipping between CHASE and GUARD at the boundary.
        if (horizDistSqr > fleeDistance * fleeDistance) {
            this.phase = Phase.CHASE;
            setStrafeFacing(null);
            this.repathCooldown = 0;
            return;
        }

        // The orbit is updated at most every 8 ticks.
        if (repathCooldown > 0) return;

        updateStrafeDirection(target);

        // Hold position while the shield comes up, strafe only once it's actually blocking.
        if (guardElapsedTicks >= RAISE_GUARD_TICKS) {
            // Back off slightly if the target walked into us.
            boolean tooClose = Math.sqrt(horizDistSqr) < guardDistance - 1.0;
            if (!tooClose) {
                // 0.15 rad per update, so a full circle takes about 42 updates.
                strafeAngle += strafeDir * 0.15;
            }

            double ox = target.m_20185_() + Math.cos(strafeAngle) * guardDistance;
            double oz = target.m_20189_() + Math.sin(strafeAngle) * guardDistance;

            // When too close, the angle is frozen, so the mob heads out to the full radius at the
            // higher speed.
            double moveSpeed = tooClose ? speed * 0.28 : speed * 0.12;
            mob.m_21573_().m_26519_(ox, target.m_20186_(), oz, moveSpeed);
        }

        repathCooldown = 8;
    }

    private boolean isAttackAnimationPlaying() {
        if (attackAnimationNames.length == 0) return false;
        MobAnimator<?> animator = animatable.animator();
        for (String name : attackAnimationNames) {
            if (animator.isPlaying(name)) return true;
        }
        return false;
    }

    private void tickEngage(@NotNull LivingEntity target, double horizDistSqr) {
        if (recoveringFromAttack) {
            // Swing is in flight, count down the grace window, then hand back
            // to GUARD once the animation finishes.
            if (postAttackDelay > 0) postAttackDelay--;

            // Either condition ends recovery, so postAttackDelay is only an upper bound on waiting
            // for the animation.
            if (!isAttackAnimationPlaying() || postAttackDelay <= 0) {
                recoveringFromAttack = false;
                enterGuard(target, true);
            }
            return;
        }

        double reachSqr = attackReach * attackReach;
        double dy = Math.abs(target.m_20186_() - mob.m_20186_());
        // The mob halts to swing, and the same 1.5-block height limit applies.
        if (horizDistSqr <= reachSqr && dy <= 1.5) {
            mob.m_21573_().m_26573_();
            faceTarget(target);

            // The mob may stand facing the target while tryAttack still declines because of its
            // timers.
            if (isFacing(target, attackFacingToleranceDeg)) {
                tryAttack(target);
            }
            return;
        }

        double giveUpDistance = guardDistance * 2.0;
        if (horizDistSqr > giveUpDistance * giveUpDistance) {
            this.phase = Phase.CHASE;
            this.repathCooldown = 0;
            return;
        }

        if (repathCooldown > 0) return;
        mob.m_21573_().m_5624_(target, speed);
        repathCooldown = 6;
    }

    private void tryAttack(@NotNull LivingEntity target) {
        if (attackInterval > 0 || currentCooldownTicks > 0) return;
        // A rejection leaves both timers untouched, so the attack is retried on the next tick.
        if (!attackCondition.test(target)) return;

        // A fixed 20-tick interval, regardless of the configured cooldown.
        attackInterval = 20;
        currentCooldownTicks = attackCooldownTicks;

        mob.m_6674_(InteractionHand.MAIN_HAND);

        Integer recoveryTicks = onAttackAction.apply(target, animatable.animator());

        // Null becomes 10, values below 1 become 1, and then 10 is added. Examples: 10 gives 20, 0
        // gives 11, -5 gives 11.
        postAttackDelay = Math.max(1, recoveryTicks != null ? recoveryTicks : 10) + 10;
        // The next ENGAGE tick takes the recovery branch instead of attacking.
        recoveringFromAttack = true;
    }
}
