package net.lorlelio.deluxelib.client.rig.component;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;
import java.util.function.Function;

import net.lorlelio.deluxelib.anim.Animatable;
import net.lorlelio.deluxelib.client.rig.AnimContext;
import net.lorlelio.deluxelib.client.rig.RigComponent;
import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.jetbrains.annotations.NotNull;

/**
 * Additive turn lean driven by a single spring-damped <b>turn-momentum</b> pose.
 *
 * <p>While the entity moves, the spring is pulled toward the signed gap between
 * its body yaw and its steering yaw (minus a deadzone). Each
 * {@link Builder#coil}/{@link Builder#lag}/{@link Builder#bank} entry then adds a
 * contribution proportional to the pose, clamped to {@code ±maxDegrees}, on top of
 * the part's current rotation. Same-axis entries accumulate.</p>
 *
 * <p>The contribution fades out while the entity's animator reports additives as
 * blocked; the spring itself keeps running.</p>
 *
 * <p>Client-side only. Per-entity spring state in a {@link WeakHashMap}.</p>
 */
@OnlyIn(Dist.CLIENT)
public final class TurnLeanAdditive<T extends LivingEntity, M extends HierarchicalModel<T>> implements RigComponent<T, M> {

    /** Largest integration sub-step, in seconds. */
    private static final float MAX_STEP_SECONDS = 1.0F / 60.0F;
    /** Rate of the blocked/unblocked weight fade, per second. */
    private static final float FADE_RATE = 6.0F;
    /** Squared horizontal movement per tick above which the entity counts as steering. */
    private static final double MOVING_THRESHOLD_SQR = 0.0001;

    /** Which additive rotation a lean entry drives, relative to the turn pose. */
    private enum Motion { COIL, LAG, BANK }

    /**
     * One lean rule; factor scales the pose in degrees and maxDegrees caps the result on both
     * sides, e.g. pose 20 with factor 0.5 and cap 8 gives 8.
     */
    private record Entry<M>(Function<M, ModelPart> part, Motion motion, float factor, float maxDegrees) {}

    /**
     * Per-entity spring state: pose and poseVel in degrees and degrees per second, weight the fade
     * multiplier in [0, 1], lastNanos -1 until the first frame.
     */
    private static final class State {
        float pose;
        float poseVel;
        float weight = 1f;
        long lastNanos = -1L;
    }

    /**
     * Weak keys let an unloaded entity's state be collected without explicit removal; the map is
     * unsynchronized, so apply must stay on one thread.
     */
    private final WeakHashMap<T, State> entityStates = new WeakHashMap<>();

    private final List<Entry<M>> entries;
    private final float springFreqHz;
    private final float springDamping;
    private final float gapDeadzone;

    private TurnLeanAdditive(List<Entry<M>> entries, float springFreqHz, float springDamping, float gapDeadzone) {
        this.entries = entries;
        this.springFreqHz = springFreqHz;
        this.springDamping = springDamping;
        this.gapDeadzone = gapDeadzone;
    }

    public static @NotNull <T extends LivingEntity, M extends HierarchicalModel<T>> Builder<T, M> builder() {
        return new Builder<>();
    }

    @Override
    public void apply(@NotNull T entity, @NotNull M model, @NotNull AnimContext ctx) {
        // A fresh State starts at pose 0 with full weight, so a new entity eases in from no lean.
        State s = entityStates.computeIfAbsent(entity, e -> new State());
        // The first frame for an entity yields 0 seconds, so the spring does not move until a
        // second frame arrives.
        float dt = deltaSeconds(s);

        // Only a horizontally moving entity builds turn momentum.
        double dx = entity.m_20185_() - entity.f_19854_;
        // Movement is current minus previous tick position, so it stays constant across frames
        // within one tick.
        double dz = entity.m_20189_() - entity.f_19856_;
        boolean steering = dx * dx + dz * dz > MOVING_THRESHOLD_SQR;

        float target = 0f;
        if (steering) {
            // Steering yaw is interpolated by partial tick so the gap changes smoothly between
            // ticks.
            float steerYaw = Mth.m_14189_(ctx.partialTick(), entity.f_19859_, entity.m_146908_());
            float bodyYaw = Mth.m_14189_(ctx.partialTick(), entity.f_20884_, entity.f_20883_);
            // Signed body-to-steering gap, shrunk toward zero by the deadzone.
            target = Mth.m_14118_(bodyYaw, steerYaw);
            float mag = Math.abs(target) - gapDeadzone;
            // Subtracting rather than zeroing keeps the target continuous at the edge: with
            // deadzone 6, a 10° gap drives 4°, and -4° drives 0.
            target = mag <= 0f ? 0f : Math.copySign(mag, target);
        }

        // Damped spring toward the target, integrated in small fixed sub-steps.
        float omega = (float) (2.0 * Math.PI * springFreqHz), zeta = springDamping, gap = target;
        // Sub-steps keep explicit Euler stable at high frequency; dt of 0.1 s runs six steps of at
        // most 1/60 s.
        for (float left = dt; left > 0f; ) {
            float h = Math.min(left, MAX_STEP_SECONDS);
            // Velocity is updated before pose (semi-implicit Euler), which keeps the damped
            // oscillation from gaining energy.
            s.poseVel += (omega * omega * (gap - s.pose) - 2f * zeta * omega * s.poseVel) * h;
            s.pose += s.poseVel * h;
            left -= h;
        }

        // Fade under the block guard; the spring keeps running, only the output is silenced.
        boolean blocked = entity instanceof Animatable<?> a && a.animator().isAdditiveBlocked();
        // Frame-rate independent easing: after 1 s of blocking, weight drops to about e^-6,
        // roughly 0.25% of its start.
        float rate = 1f - (float) Math.exp(-FADE_RATE * dt);
        s.weight = Mth.m_14179_(rate, s.weight, blocked ? 0f : 1f);
        // Skipping tiny poses or near-zero weight leaves the parts untouched instead of adding
        // sub-visible jitter.
        if (s.weight <= 0.001f || Math.abs(s.pose) < 0.05f) return;

        for (Entry<M> e : entries) {
            // Clamp before weighting, so a fading weight scales the capped angle, not the raw
            // pose.
            float deg = Mth.m_14036_(s.pose * e.factor, -e.maxDegrees, e.maxDegrees) * s.weight;
            ModelPart part = e.part.apply(model);
            switch (e.motion) {
                // Additions stack on whatever rotation the model already has this frame, so this
                // must run after the base pose is set.
                case COIL -> part.f_104204_ += (float) Math.toRadians(deg);
                case LAG -> part.f_104204_ -= (float) Math.toRadians(deg);
                case BANK -> part.f_104205_ -= (float) Math.toRadians(deg);
            }
        }
    }

    /**
     * Real elapsed time between calls for this entity, not tick time, so the spring follows the
     * render rate.
     */
    private static float deltaSeconds(@NotNull State s) {
        long now = System.nanoTime();
        if (s.lastNanos < 0L) { s.lastNanos = now; return 0f; }
        float dt = (now - s.lastNanos) / 1e9f;
        s.lastNanos = now;
        // Capping at 0.1 s stops a long pause from throwing the spring in one large step; a clock
        // running backwards gives 0.
        return Mth.m_14036_(dt, 0f, 0.1f);
    }

    public static final class Builder<T extends LivingEntity, M extends HierarchicalModel<T>> {

        private final List<Entry<M>> entries = new ArrayList<>();
        private float springFreqHz = 2.2f;
        private float springDamping = 0.6f;
        private float gapDeadzone = 6f;

        /** Spring frequency in Hz — higher = snappier response. Default {@code 2.2}. */
        public @NotNull Builder<T, M> springFrequency(float hz) { this.springFreqHz = hz; return this; }

        /** Spring damping ratio. Default {@code 0.6}. */
        public @NotNull Builder<T, M> springDamping(float ratio) { this.springDamping = ratio; return this; }

        /** Yaw gap (°) subtracted before it drives the spring; smaller gaps drive nothing. Default {@code 6}. */
        public @NotNull Builder<T, M> gapDeadzone(float degrees) { this.gapDeadzone = degrees; return this; }

        /** Coil a part: additive yaw in the pose's direction. */
        public @NotNull Builder<T, M> coil(@NotNull Function<M, ModelPart> part, float factor, float maxDegrees) {
            entries.add(new Entry<>(part, Motion.COIL, factor, maxDegrees)); return this;
        }

        /** Lag a part: additive yaw against the pose's direction. */
        public @NotNull Builder<T, M> lag(@NotNull Function<M, ModelPart> part, float factor, float maxDegrees) {
            entries.add(new Entry<>(part, Motion.LAG, factor, maxDegrees)); return this;
        }

        /** Bank a part: additive roll against the pose's direction. */
        public @NotNull Builder<T, M> bank(@NotNull Function<M, ModelPart> part, float factor, float maxDegrees) {
            entries.add(new Entry<>(part, Motion.BANK, factor, maxDegrees)); return this;
        }

        public @NotNull TurnLeanAdditive<T, M> build() {
            // The entry list is copied so later builder calls do not change a built component.
            return new TurnLeanAdditive<>(List.copyOf(entries),
                    springFreqHz, springDamping, gapDeadzone);
        }
    }
}
