/*
 * Adds idle head motion: the head holds a pose, then eases over a few ticks to a randomly picked
 * yaw or roll target, with two slow waves of age layered on. Each MobAnimator gets a State in a
 * WeakHashMap with its own random source, timers and angles. apply fades a weight toward 1 while
 * gate passes and the animator is not additive-blocked, and toward 0 otherwise; advance moves the
 * schedule only while active, calling pickTarget for each new target. The sum is added in radians,
 * scaled by the weight, to the head's f_104204_ and f_104205_.
 */
package net.lorlelio.deluxelib.client.rig.component;

import java.util.WeakHashMap;
import java.util.function.Function;
import java.util.function.Predicate;

import net.lorlelio.deluxelib.anim.Animatable;
import net.lorlelio.deluxelib.anim.MobAnimator;
import net.lorlelio.deluxelib.client.rig.AnimContext;
import net.lorlelio.deluxelib.client.rig.RigComponent;
import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;

import org.jetbrains.annotations.NotNull;

public final class IdleHeadAdditive<T extends LivingEntity, M extends HierarchicalModel<T>>
    implements RigComponent<T, M> {

    /**
     * Sets alpha = 1 - exp(-6 * dt), so a 0.05 s frame gives an alpha of about 0.26.
     */
    private static final float FADE_RATE = 6.0F;

    private static final float HOLD_MIN_TICKS = 24.0F;
    private static final float HOLD_MAX_TICKS = 90.0F;
    private static final float MOVE_MIN_TICKS = 2.0F;
    private static final float MOVE_MAX_TICKS = 4.0F;

    // Cumulative thresholds for the target roll
    private static final float P_SMALL_YAW = 0.40F;
    private static final float P_WIDE_YAW = 0.65F;
    private static final float P_TILT = 0.85F;

    private static final float SMALL_YAW_DEG = 15.0F;
    private static final float WIDE_YAW_MIN_DEG = 40.0F;
    private static final float WIDE_YAW_MAX_DEG = 55.0F;
    private static final float TILT_MIN_DEG = 15.0F;
    private static final float TILT_MAX_DEG = 25.0F;

    private static final float BREATH_YAW_DEG = 1.5F;
    private static final float BREATH_YAW_PERIOD_TICKS = 74.0F;
    private static final float BREATH_ROLL_DEG = 1.0F;
    private static final float BREATH_ROLL_PERIOD_TICKS = 106.0F;

    /**
     * Rolled when a move finishes; on success the next hold uses the short chain range and the
     * next target is a small yaw or a tilt.
     */
    private static final float P_CHAIN = 0.30F;
    private static final float CHAIN_HOLD_MIN_TICKS = 4.0F;
    private static final float CHAIN_HOLD_MAX_TICKS = 12.0F;

    private static final float TWO_PI = (float) (Math.PI * 2.0);

    private static final class State {

        final RandomSource random = RandomSource.m_216327_();
        float weight;
        long lastNanos = -1;

        boolean scheduled;
        boolean moving;
        boolean chainPending;
        float fromYaw;
        float fromRoll;
        float curYaw;
        float curRoll;
        float toYaw;
        float toRoll;
        float moveStartTicks;
        float moveDurationTicks = 1.0F;
        float nextChangeTicks;
    }

    private final WeakHashMap<MobAnimator<?>, State> animatorStates = new WeakHashMap<>();
    private final Function<M, ModelPart> headSelector;
    private final Predicate<T> gate;

    public IdleHeadAdditive(@NotNull Function<M, ModelPart> headSelector, @NotNull Predicate<T> gate) {
        this.headSelector = headSelector;
        this.gate = gate;
    }

    @Override
    public void apply(@NotNull T entity, @NotNull M model, @NotNull AnimContext ctx) {
        MobAnimator<?> animator = entity instanceof Animatable<?> a ? a.animator() : null;
        if (animator == null) {
            return;
        }
        State state = animatorStates.computeIfAbsent(animator, k -> new State());

        boolean active = gate.test(entity) && !animator.isAdditiveBlocked();

        // The first call for a state gets dt = 0 and so alpha = 0, keeping the starting weight of
        // 0 for that frame.
        float dt = deltaSeconds(state);
        float alpha = 1.0F - (float) Math.exp(-FADE_RATE * dt);
        state.weight = Mth.m_14179_(alpha, state.weight, active ? 1.0F : 0.0F);

        float age = ctx.ageInTicks();
        // When inactive, angles and timers freeze while the weight fades, so the pose fades out
        // from where it stood; on reactivation a move whose time has passed completes at once.
        if (active) {
            advance(state, age);
        }
        // Skips the write entirely near zero, which also covers the first frame.
        if (state.weight <= 0.001F) {
            return;
        }

        // Each wave's argument advances by 2π every 74 and every 106 ticks respectively.
        float breathYaw = BREATH_YAW_DEG * Mth.m_14031_(age * TWO_PI / BREATH_YAW_PERIOD_TICKS);
        float breathRoll = BREATH_ROLL_DEG * Mth.m_14031_(age * TWO_PI / BREATH_ROLL_PERIOD_TICKS);

        ModelPart head = headSelector.apply(model);
        head.f_104204_ += (float) Math.toRadians(state.curYaw + breathYaw) * state.weight;
        head.f_104205_ += (float) Math.toRadians(state.curRoll + breathRoll) * state.weight;
    }

    private static void advance(@NotNull State state, float ageInTicks) {
        // The first active call only schedules the first change after a hold.
        if (!state.scheduled) {
            state.scheduled = true;
            state.nextChangeTicks = ageInTicks + holdTicks(state);
            return;
        }

        if (state.moving) {
            // With the ease-out below, t = 0.5 gives e = 0.875, so most of the turn happens early
            // in the move.
            float t = (ageInTicks - state.moveStartTicks) / state.moveDurationTicks;
            // Snapping to the target matters because a frame past t = 1 would push e above 1, e.g.
            // t = 1.2 gives e = 1.008.
            if (t >= 1.0F) {
                state.curYaw = state.toYaw;
                state.curRoll = state.toRoll;
                state.moving = false;
                state.chainPending = state.random.m_188501_() < P_CHAIN;
                state.nextChangeTicks = ageInTicks
                    + (state.chainPending ? chainHoldTicks(state) : holdTicks(state));
            } else {
                // Cubic ease-out
                float e = 1.0F - (1.0F - t) * (1.0F - t) * (1.0F - t);
                state.curYaw = Mth.m_14179_(e, state.fromYaw, state.toYaw);
                state.curRoll = Mth.m_14179_(e, state.fromRoll, state.toRoll);
            }
            return;
        }

        if (ageInTicks >= state.nextChangeTicks) {
            // pickTarget reads curYaw but does not change it, so capturing the start pose
            // afterwards still starts the move from the current angles.
            pickTarget(state);
            state.fromYaw = state.curYaw;
            state.fromRoll = state.curRoll;
            state.moveStartTicks = ageInTicks;
            state.moveDurationTicks = Mth.m_14179_(state.random.m_188501_(), MOVE_MIN_TICKS, MOVE_MAX_TICKS);
            state.moving = true;
        }
    }

    private static void pickTarget(@NotNull State state) {
        // A chained target uses a random boolean to pick either a signed small yaw with roll
        // zeroed or a tilt that keeps the current yaw.
        if (state.chainPending) {
            state.chainPending = false;
            if (state.random.m_188499_()) {
                state.toYaw = signed(state, SMALL_YAW_DEG, SMALL_YAW_DEG);
                state.toRoll = 0.0F;
            } else {
                state.toYaw = state.curYaw;
                state.toRoll = signed(state, TILT_MIN_DEG, TILT_MAX_DEG);
            }
            return;
        }

        // Tests roll against the cumulative thresholds in order: 0.7 is past 0.65 but under 0.85
        // and picks a tilt, and anything from 0.85 up returns the head to neutral.
        float roll = state.random.m_188501_();
        if (roll < P_SMALL_YAW) {
            state.toYaw = signed(state, SMALL_YAW_DEG, SMALL_YAW_DEG);
            state.toRoll = 0.0F;
        } else if (roll < P_WIDE_YAW) {
            state.toYaw = signed(state, WIDE_YAW_MIN_DEG, WIDE_YAW_MAX_DEG);
            state.toRoll = 0.0F;
        } else if (roll < P_TILT) {
            state.toYaw = state.curYaw;
            state.toRoll = signed(state, TILT_MIN_DEG, TILT_MAX_DEG);
        } else {
            state.toYaw = 0.0F;
            state.toRoll = 0.0F;
        }
    }

    /**
     * The magnitude comes from the two bounds through Mth.m_14179_, then a random boolean picks
     * its sign.
     */
    private static float signed(@NotNull State state, float minDeg, float maxDeg) {
        float magnitude = Mth.m_14179_(state.random.m_188501_(), minDeg, maxDeg);
        return state.random.m_188499_() ? magnitude : -magnitude;
    }

    private static float holdTicks(@NotNull State state) {
        return Mth.m_14179_(state.random.m_188501_(), HOLD_MIN_TICKS, HOLD_MAX_TICKS);
    }

    private static float chainHoldTicks(@NotNull State state) {
        return Mth.m_14179_(state.random.m_188501_(), CHAIN_HOLD_MIN_TICKS, CHAIN_HOLD_MAX_TICKS);
    }

    /**
     * Measures wall-clock seconds since this state's last call, not ticks; the first call records
     * the time and returns 0, and later values go through Mth.m_14036_ with bounds 0 and 0.1.
     */
    private static float deltaSeconds(@NotNull State state) {
        long now = System.nanoTime();
        if (state.lastNanos < 0) {
            state.lastNanos = now;
            return 0.0F;
        }
        float dt = (now - state.lastNanos) / 1_000_000_000.0F;
        state.lastNanos = now;
        return Mth.m_14036_(dt, 0.0F, 0.1F);
    }
}
