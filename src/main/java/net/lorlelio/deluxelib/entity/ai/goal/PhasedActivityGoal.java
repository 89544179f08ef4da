package net.lorlelio.deluxelib.entity.ai.goal;

import java.util.EnumSet;

import net.lorlelio.deluxelib.anim.Animatable;
import net.lorlelio.deluxelib.anim.Animation;
import net.lorlelio.deluxelib.anim.BaseAnimation;
import net.lorlelio.deluxelib.anim.MobAnimator;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A goal for "do something at a point" activities:
 * <ol>
 *   <li>{@link Phase#APPROACH} -- walk to a target spot (skipped if an {@link #approach} radius isn't configured
 *       or there is no {@link #approachTarget()}).</li>
 *   <li>{@link Phase#ENTER} -- play an (optional) windup animation, frozen in place.</li>
 *   <li>{@link Phase#LOOP} -- play a looping animation some number of times, calling {@link #onLoopCycle}
 *       once per cycle. The animation chain is chosen by overriding {@link #chooseChain} and takes
 *       effect from the next activation.</li>
 *   <li>{@link Phase#DONE} -- play the exit animation (if any), then run a cooldown.</li>
 * </ol>
 *
 * <p>{@link #shouldContinue} can cut the activity short; that counts as an interruption, except
 * for an indefinite loop, whose normal end it is. Interrupted activities still play their exit
 * animation unless {@link #exitOnInterrupt} is turned off.
 */
public abstract class PhasedActivityGoal<E extends Mob & Animatable<E>> extends Goal {

    public enum Phase { APPROACH, ENTER, LOOP, DONE }

    private static final int REPATH_INTERVAL = 20; // ticks between navigation re-paths while approaching

    protected final E mob;

    @Nullable private final String defaultEnter;
    private final String defaultLoop;
    @Nullable private final String defaultExit;

    // --- configuration (builder-style, set from the subclass constructor) ---
    private int minRepeats = 1, maxRepeats = 1;
    private boolean loopIndefinitely = false;
    private int minCooldown = 0, maxCooldown = 0;
    private float startChance = 1.0F;
    private float approachReach = -1.0F; // <= 0: no approach phase
    private double approachSpeed = 1.0;
    private int approachTimeoutTicks = 400;
    private int safetyCapTicks = 200;
    private boolean exitOnInterrupt = true;

    // --- current activation ---
    private Phase phase = Phase.DONE;
    @Nullable private String enterAnim;
    private String loopAnim;
    @Nullable private String exitAnim;
    private int phaseTicks;
    private int loopTicksLeft;
    private int loopCycleLength = 1;
    private int ticksToNextCycle;
    private int cooldownTicks;
    private int repathCooldown;
    private boolean interrupted;

    protected PhasedActivityGoal(@NotNull E mob, @Nullable String enter, @NotNull String loop, @Nullable String exit) {
        this.mob = mob;
        this.defaultEnter = enter;
        this.defaultLoop = loop;
        this.defaultExit = exit;
        this.loopAnim = loop;

        this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK, Flag.JUMP));
    }

    // --- configuration ---

    /**
     * Loop the loop animation a random whole number of times in [min, max]
     * (1 = a single swing, 2-3 = a short combo, ...).
     */
    protected final void repeat(int min, int max) {
        this.minRepeats = Math.max(1, min);
        this.maxRepeats = Math.max(this.minRepeats, max);
        this.loopIndefinitely = false;
    }

    /**
     * Loop the loop animation until {@link #shouldContinue()} ends the activity, for sustained
     * states whose duration belongs to gameplay. Overrides {@link #repeat} until it is called again.
     */
    protected final void repeatIndefinitely() {
        this.loopIndefinitely = true;
    }

    /** Uniform random cooldown (in ticks) after the activity ends, before it can start again. */
    protected final void cooldown(int min, int max) {
        this.minCooldown = Math.max(0, min);
        this.maxCooldown = Math.max(this.minCooldown, max);
    }

    /** Per-tick probability (0-1) of the activity starting, checked before {@link #shouldStart()}. */
    protected final void chance(float perTick) {
        this.startChance = perTick;
    }

    /**
     * Walk to {@link #approachTarget()} before entering; getting within the radius moves to ENTER.
     * Skipped entirely unless a positive radius is configured here AND the
     * subclass's {@link #approachTarget()} isn't null.
     */
    protected final void approach(float reach, double speed) {
        this.approachReach = reach;
        this.approachSpeed = speed;
    }

    /** Gives up (and ends the activity) if the approach phase exceeds this many ticks. */
    protected final void approachTimeout(int ticks) {
        this.approachTimeoutTicks = ticks;
    }

    /** Hard cap on the ENTER phase, so a missing or stuck animation can't freeze the mob forever. */
    protected final void safetyCap(int ticks) {
        this.safetyCapTicks = ticks;
    }

    /** Whether an interrupted activity still plays its exit animation. */
    protected final void exitOnInterrupt(boolean value) {
        this.exitOnInterrupt = value;
    }

    // --- subclass hooks ---

    /** Subclass start conditions; checked after the cooldown and {@link #chance} have passed. */
    protected abstract boolean shouldStart();

    /** Checked every tick during every phase; returning false ends the activity immediately. */
    protected boolean shouldContinue() {
        return true;
    }

    /** Where the approach phase walks to; null skips the approach phase. */
    @Nullable
    protected Vec3 approachTarget() {
        return null;
    }

    /** Whether to turn the look control toward {@link #approachTarget()} while approaching and while frozen. Off by default. */
    protected boolean faceTarget() {
        return false;
    }

    /**
     * Enter/loop/exit animation names for THIS activation, consulted once at activation start:
     * a null enter skips the windup, null exit skips the wind-down, and the loop may be null to
     * keep the default.
     */
    protected String @NotNull [] chooseChain() {
        return new String[] { defaultEnter, defaultLoop, defaultExit };
    }

    /** Called when the ENTER phase begins, after any approach. */
    protected void onActivityStart() {
    }

    /** Called once at the start of each loop cycle: damage ticks, pulls, spawns. */
    protected void onLoopCycle() {
    }

    /** Called every tick while not DONE, before the phase work. */
    protected void tickActivity() {
    }

    /** Called when the activity ends -- on completion and on interruption alike. */
    protected void onActivityDone(boolean interrupted) {
    }

    // --- state access ---

    @NotNull
    public final Phase phase() {
        return phase;
    }

    public final boolean isActive() {
        return phase != Phase.DONE;
    }

    // --- Goal plumbing ---

    @Override
    public final boolean m_8036_() {
        // Runs only on the server side; a client-side copy of the goal never starts, so it never
        // changes animation or motion there.
        if (this.mob.m_9236_().m_5776_()) return false;
        // The cooldown counts down only while the goal is polled for start, so it measures start
        // checks rather than wall-clock ticks.
        if (this.cooldownTicks > 0) {
            this.cooldownTicks--;
            return false;
        }
        // A chance of 1 or more skips the random draw; 0 or below never passes because the float
        // is always at least 0.
        if (this.startChance < 1.0F && this.mob.m_217043_().m_188501_() >= this.startChance) return false;
        return shouldStart();
    }

    @Override
    public final boolean m_8045_() {
        return this.phase != Phase.DONE;
    }

    /**
     * Ticked every game tick rather than every other one, so phaseTicks, loop countdowns and cycle
     * events line up with animation durations.
     */
    @Override
    public final boolean m_183429_() {
        return true;
    }

    @Override
    public final void m_8056_() {
        final String[] chain = chooseChain();
        this.enterAnim = chain.length > 0 ? chain[0] : null;
        // A missing or null loop entry falls back to the default, so loopAnim is never null when
        // play and durationTicks read it.
        this.loopAnim = (chain.length <= 1 || chain[1] == null) ? this.defaultLoop : chain[1];
        this.exitAnim = chain.length > 2 ? chain[2] : null;

        this.interrupted = false;
        this.phaseTicks = 0;
        this.repathCooldown = 0;
        // Clears any path left from before activation; the approach phase repaths on its first
        // tick because repathCooldown is 0.
        this.mob.m_21573_().m_26573_();

        // The target is checked here and again every approach tick; losing it mid-walk ends the
        // activity as interrupted.
        if (this.approachReach > 0.0F && approachTarget() != null) {
            this.phase = Phase.APPROACH;
        } else {
            beginEnter();
        }
    }

    @Override
    public final void m_8037_() {
        if (this.phase == Phase.DONE) return;

        // Checked before tickActivity and the phase work, so a failing condition runs neither hook
        // on that tick.
        if (!shouldContinue()) {
            // Ending an indefinite loop this way is its normal completion; anything else is an interruption.
            finish(!(this.loopIndefinitely && this.phase == Phase.LOOP));
            return;
        }

        tickActivity();

        switch (this.phase) {
            case APPROACH -> tickApproach();
            case ENTER -> tickEnter();
            case LOOP -> tickLoop();
        }
        this.phaseTicks++;
    }

    @Override
    public final void m_8041_() {
        // finish does nothing if already DONE, so a normal completion keeps its interrupted flag;
        // a stop from outside while active counts as an interruption.
        finish(true);
        onActivityDone(this.interrupted);
        // Uniform in [min, max]: min 20, max 40 draws nextInt(21), giving 20 to 40 ticks.
        this.cooldownTicks = this.minCooldown + (this.maxCooldown > this.minCooldown
                ? this.mob.m_217043_().m_188503_(this.maxCooldown - this.minCooldown + 1) : 0);
        this.phaseTicks = 0;
        this.loopTicksLeft = 0;
        this.ticksToNextCycle = 0;
        this.repathCooldown = 0;
    }

    // --- phase logic ---

    private void tickApproach() {
        Vec3 target = approachTarget();
        if (target == null) {
            finish(true);
            return;
        }
        if (faceTarget()) {
            this.mob.m_21563_().m_24946_(target.f_82479_, target.f_82480_, target.f_82481_);
        }
        // Compares squared distances to skip a square root; reach 2 means within 4 squared blocks.
        if (this.mob.m_20238_(target) <= this.approachReach * this.approachReach) {
            beginEnter();
            return;
        }
        // phaseTicks counts from activation, so the timeout covers the whole walk including repath
        // failures.
        if (this.phaseTicks >= this.approachTimeoutTicks) {
            finish(true);
            return;
        }
        // Post-decrement: repaths on the first tick, then once every REPATH_INTERVAL + 1 ticks.
        if (this.repathCooldown-- <= 0) {
            this.repathCooldown = REPATH_INTERVAL;
            // A false return means no path could be made, which ends the activity as interrupted.
            if (!this.mob.m_21573_().m_26519_(target.f_82479_, target.f_82480_, target.f_82481_, this.approachSpeed)) {
                finish(true);
            }
        }
    }

    private void tickEnter() {
        plant();
        lookAtTargetIfRequested();
        // Moves on when there is no windup, the windup has stopped playing, or the cap is reached,
        // so ENTER always ends.
        if (this.enterAnim == null || !this.mob.animator().isPlaying(this.enterAnim) || this.phaseTicks >= this.safetyCapTicks) {
            beginLoop();
        }
    }

    private void tickLoop() {
        plant();
        lookAtTargetIfRequested();
        // The cycle event fires on the tick the counter reaches zero, so a 10-tick loop fires at
        // loop ticks 0, 10, 20 and so on.
        if (this.ticksToNextCycle <= 0) {
            this.ticksToNextCycle = this.loopCycleLength;
            onLoopCycle();
        }
        this.ticksToNextCycle--;

        // Indefinite loops end via shouldContinue() (checked in m_8037_), not by countdown.
        if (this.loopIndefinitely) return;

        this.loopTicksLeft--;
        if (this.loopTicksLeft <= 0) {
            finish(false);
        }
    }

    private void beginEnter() {
        this.phase = Phase.ENTER;
        this.phaseTicks = 0;
        plant();
        onActivityStart();

        final String enter = this.enterAnim;
        if (enter == null) {
            beginLoop();
        } else {
            play(enter);
        }
    }

    private void beginLoop() {
        this.phase = Phase.LOOP;
        this.phaseTicks = 0;
        // Unknown animations give 20 ticks; clamped to 1 so the cycle countdown always advances.
        this.loopCycleLength = Math.max(1, durationTicks(this.loopAnim));
        final int cycles = this.minRepeats + (this.maxRepeats > this.minRepeats
                ? this.mob.m_217043_().m_188503_(this.maxRepeats - this.minRepeats + 1) : 0);
        // 3 cycles of a 15-tick animation run the loop for 45 ticks and fire onLoopCycle three
        // times.
        this.loopTicksLeft = cycles * this.loopCycleLength;
        this.ticksToNextCycle = 0; // first cycle's event fires immediately
        play(this.loopAnim);
    }

    private void finish(boolean interrupted) {
        if (this.phase == Phase.DONE) return;
        // An activity cut off during APPROACH never struck a pose, so it plays no exit animation.
        final boolean poseWasStruck = this.phase != Phase.APPROACH;
        this.phase = Phase.DONE;
        this.interrupted = interrupted;
        // The exit plays only on normal end or, when interrupted, if exitOnInterrupt is on.
        if (poseWasStruck && this.exitAnim != null && (!interrupted || this.exitOnInterrupt)) {
            play(this.exitAnim); // wind down; the cooldown clock runs alongside it
        }
    }

    // --- helpers ---

    /** Freezes the mob in place; gravity keeps owning vertical velocity. */
    private void plant() {
        this.mob.m_21573_().m_26573_();
        final Vec3 motion = this.mob.m_20184_();
        // Keeps vertical velocity so a planted mob still falls or lands normally.
        this.mob.m_20334_(0.0D, motion.f_82480_, 0.0D);
    }

    private void lookAtTargetIfRequested() {
        if (!faceTarget()) return;
        final Vec3 target = approachTarget();
        if (target != null) {
            this.mob.m_21563_().m_24946_(target.f_82479_, target.f_82480_, target.f_82481_);
        }
    }

    private void play(@NotNull String name) {
        final MobAnimator<E> animator = this.mob.animator();
        animator.play(animator.getByName(name));
    }

    private int durationTicks(@NotNull String name) {
        final Animation animation = this.mob.animator().getByName(name);
        // Only BaseAnimation exposes a duration; any other type, or null, gets the 20-tick
        // default.
        return (animation instanceof BaseAnimation base) ? base.getDuration() : 20;
    }
}
