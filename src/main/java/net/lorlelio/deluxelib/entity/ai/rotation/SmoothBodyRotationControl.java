package net.lorlelio.deluxelib.entity.ai.rotation;

import net.lorlelio.deluxelib.debug.MotionProbe;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.control.BodyRotationControl;
import net.minecraft.world.entity.player.Player;

/**
 * <p>Replacement for {@link BodyRotationControl} that turns the body with a bounded, smooth follow
 * instead of snapping. Lower {@link #bodyLagMoving}/{@link #bodyLagStill} values give a heavier,
 * slower-turning body.</p>
 *
 * <ul>
 *   <li><b>Moving or steering</b> — the body follows the entity's yaw, with the step bounded by the
 *       yaw's own turn rate.</li>
 *   <li><b>Still</b> — the body only eases toward the head once the head has held steady for
 *       {@link #headSettleTicks}; until then it holds.</li>
 *   <li><b>Shortest arc</b> — a large error whose sign opposes a clearly moving reference is taken
 *       the short way round, so the body does not spin.</li>
 *   <li><b>Ridden</b> — with a player in control, body and head are set straight to the yaw.</li>
 * </ul>
 */
public class SmoothBodyRotationControl<E extends Mob> extends BodyRotationControl {

    /** Follow factor toward the yaw while moving. Lower = heavier. */
    public float bodyLagMoving = 0.36f;
    /** Follow factor toward the settled head while still. Lower = heavier. */
    public float bodyLagStill = 0.08f;
    /** Per-tick turn-speed ceiling (deg/tick), floored at the reference turn rate plus 5. */
    public float bodyMax = 30f;
    /** Ticks the head must hold steady before the still-state follow engages. */
    public int headSettleTicks = 10;

    /** Degrees of head yaw change that resets the settle timer. */
    public float headSettleTolerance = 15f;
    /** |yaw turn rate| (deg/tick) above which the entity counts as steering. */
    public float steeringEpsilon = 0.05f;

    private final E entity;
    private float lastStableHeadRot; // head yaw at the last tolerance-breaking change
    private int headStableTime;      // ticks the head has held within tolerance

    private float probeDiff, probeMaxStep; // last follow() diff/step, reported to the probe

    public SmoothBodyRotationControl(E entity) {
        super(entity);
        this.entity = entity;
    }

    @Override
    public void m_8121_() {
        // Also the start point for follow(), which is relative to the body yaw before this tick.
        float prev = this.entity.f_20883_; // snapshot so the probe can report this tick's change

        // Ridden by a player: body and head follow the yaw directly.
        if (this.entity.m_20160_() && this.entity.m_6688_() instanceof Player) {
            this.entity.f_20883_ = this.entity.m_146908_();
            this.entity.f_20885_ = this.entity.m_146908_();
            if (MotionProbe.active()) {
                probeBody("RIDDEN", prev, this.entity.m_146908_(), 0f, 0f, 1f, 0f);
            }
            return;
        }

        boolean travelling = this.m_24884_();
        // Signed yaw change since last tick, wrapped to [-180, 180) so a crossing of ±180° reads
        // as a small turn, not a near-full one.
        float bodyTurnRate = Mth.m_14177_(this.entity.m_146908_() - this.entity.f_19859_);

        // Moving or actively steering: the body follows the entity's yaw.
        if (travelling || Math.abs(bodyTurnRate) > this.steeringEpsilon) {
            this.entity.f_20883_ = this.follow(prev, this.entity.m_146908_(), bodyTurnRate, this.bodyLagMoving);
            // Keeps the head within the entity's max head rotation of the new body yaw.
            this.entity.f_20885_ = Mth.m_14094_(this.entity.f_20885_, this.entity.f_20883_, this.entity.m_8085_());
            this.lastStableHeadRot = this.entity.f_20885_; // re-anchor the settle check
            this.headStableTime = 0;
            if (MotionProbe.active()) {
                probeBody(travelling ? "MOVING" : "STEERING", prev, this.entity.m_146908_(), bodyTurnRate,
                        this.probeDiff, this.bodyLagMoving, this.probeMaxStep);
            }
            return;
        }

        // Still: hold until the head has settled, then ease the body toward the head.
        boolean settled = this.tickHeadSettle();
        float headDelta = Mth.m_14177_(this.entity.f_20885_ - this.entity.f_20886_);
        if (settled) {
            this.entity.f_20883_ = this.follow(prev, this.entity.f_20885_, headDelta, this.bodyLagStill);
        } else {
            // No follow ran, so the probe fields would otherwise hold the previous tick's values.
            this.probeDiff = Mth.m_14118_(prev, this.entity.f_20885_); // probe reports a hold
            this.probeMaxStep = 0f;
        }
        // Runs on both the settled and holding paths, so the head stays clamped around the body
        // even while the body holds.
        this.entity.f_20885_ = Mth.m_14094_(this.entity.f_20885_, this.entity.f_20883_, this.entity.m_8085_());
        if (MotionProbe.active()) {
            probeBody(settled ? "STILL" : "SETTLE", prev, this.entity.f_20885_, headDelta,
                    this.probeDiff, settled ? this.bodyLagStill : 0f, this.probeMaxStep);
        }
    }

    /**
     * Advances the head-stable counter, which resets only when the head yaw moves more than
     * {@link #headSettleTolerance} from its anchor. Returns whether the head has been steady for
     * more than {@link #headSettleTicks}.
     */
    private boolean tickHeadSettle() {
        // Compares against the anchor, not last tick, so a slow drift still resets once it totals
        // more than the tolerance.
        if (Math.abs(Mth.m_14118_(this.entity.f_20885_, this.lastStableHeadRot)) > this.headSettleTolerance) {
            this.headStableTime = 0;
            this.lastStableHeadRot = this.entity.f_20885_;
            return false;
        }
        // The counter stops at headSettleTicks + 1 and cannot overflow on a long idle.
        if (this.headStableTime <= this.headSettleTicks) {
            this.headStableTime++; // capped, only used to detect settledness
        }
        return this.headStableTime > this.headSettleTicks;
    }

    /**
     * One smooth follow tick toward {@code source}. A large error whose sign opposes a clearly moving
     * reference is taken across ±180° instead. The step is bounded by
     * {@code max(bodyMax, |referenceVel| + 5)}.
     */
    private float follow(float body, float source, float referenceVel, float factor) {
        // Wrapped signed difference from body to source, in [-180, 180); positive means source is
        // counter to the body in yaw order.
        float diff = Mth.m_14118_(body, source);
        // Shortest arc only when the reference itself is moving (|referenceVel| > 0.25).
        if (Math.abs(diff) > 120f && Math.abs(referenceVel) > 0.25f && Math.signum(diff) != Math.signum(referenceVel)) {
            diff -= Math.copySign(360f, diff);
        }
        // A fast-turning reference raises the cap above bodyMax so the body cannot fall ever
        // further behind; with bodyMax 30 and a 40 deg/tick turn the cap is 45.
        float maxStep = Math.max(this.bodyMax, Math.abs(referenceVel) + 5f);
        // With factor 0.36 and diff 50 the step is 18; with diff 200 it is 72, clamped to 30 at
        // the default cap.
        float adjustment = Mth.m_14036_(diff * factor, -maxStep, maxStep);
        this.probeDiff = diff;                       // the diff the follower acted on
        this.probeMaxStep = maxStep;
        // The result is not wrapped and can leave [-180, 180); callers compare it only through
        // wrapped differences.
        return body + adjustment;
    }

    private boolean m_24884_() {
        // Horizontal movement only; falling or rising straight down counts as still. 0.001 is
        // about 0.03 blocks per tick.
        return this.travelSqr() > 0.001;
    }

    private double travelSqr() {
        double dx = this.entity.m_20185_() - this.entity.f_19854_;
        double dz = this.entity.m_20189_() - this.entity.f_19856_;
        return dx * dx + dz * dz;
    }

    private void probeBody(String branch, float yBodyRot0, float source, float referenceVel, float diff,
                           float factor, float maxStep) {
        MotionProbe.body(this.entity, new MotionProbe.Body(branch, this.entity.m_146908_(), this.entity.f_19859_,
                yBodyRot0, this.entity.f_20883_, source, referenceVel, diff, factor, maxStep,
                this.entity.f_20885_, this.entity.f_20886_, this.travelSqr()));
    }
}
