package net.lorlelio.deluxelib.entity.ai.pathing;

import net.lorlelio.deluxelib.debug.MotionProbe;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A {@link MoveControl} that turns a mob gradually instead of rotating it instantly. Yaw converges via a
 * proportional turn rate with a floor, capped by {@link #setTurnSpeed(float)} for heavies.
 * Steering aims at a carrot point along the navigation path, or straight at a close visible target.
 * Large heading errors and nearby steer points scale forward speed down without zeroing it; on arrival
 * or when navigation is done the speed is zeroed and the operation set to {@code WAIT}.
 */
public class DirectionalMoveControl<T extends Mob> extends MoveControl {

    /** Proportional gain applied to the yaw error to get the per-tick turn step. */
    private static final float TURN_GAIN = 0.35F;

    /** Safety factor on the turn rate needed to reach the steer point. */
    private static final float ORBIT_MARGIN = 1.5F;

    /** Lookahead along the path, in ticks of travel. */
    private static final double LOOKAHEAD_TICKS = 5.0;

    /** Minimum lookahead along the path, in blocks. */
    private static final double LOOKAHEAD_MIN = 2.0;

    /** Maximum lookahead along the path, in blocks. */
    private static final double LOOKAHEAD_MAX = 6.0;

    private final PathCarrot carrot = new PathCarrot();

    /** Yaw turn cap, in degrees per tick. */
    private float turnSpeed = 7.0F;

    /**
     * Tight cap for combat-active or aggroed mobs. {@code <= 0} = same as {@link #turnSpeed}.
     */
    private float combatTurnSpeed = 0.0F;

    /** Blocks. While in range and line-of-sight of a living target, the mob steers straight at it
     * (target-lock); otherwise it follows the path carrot. */
    private double faceLockRadius = 4.0;

    /** While set and moving, the mob turns to face this entity while moving toward the wanted position.
     * Null = carrot steering. */
    private LivingEntity strafeFacing = null;

    /** Whether the previous tick was {@code MOVE_TO}; on entering it, yaw snaps to the body yaw. */
    private boolean wasSteering = false;

    public DirectionalMoveControl(@NotNull T mob) {
        super(mob);
    }

    /** Sets the turn cap, in degrees per tick. Heavier mobs should use smaller values. */
    @NotNull
    public DirectionalMoveControl<T> setTurnSpeed(float degreesPerTick) {
        this.turnSpeed = degreesPerTick;
        return this;
    }

    /**
     * Sets the tight turn cap used in close combat or while the entity has an aggro target. {@code <= 0}
     * disables it.
     */
    @NotNull
    public DirectionalMoveControl<T> setCombatTurnSpeed(float degreesPerTick) {
        this.combatTurnSpeed = degreesPerTick;
        return this;
    }

    /** Sets the close-combat target-lock radius, in blocks. */
    @NotNull
    public DirectionalMoveControl<T> setFaceLockRadius(double blocks) {
        this.faceLockRadius = blocks;
        return this;
    }

    /**
     * @return whether the body is within {@code toleranceDegrees} of yaw facing {@code target},
     * horizontal-only.
     */
    public boolean isFacing(@NotNull LivingEntity target, float toleranceDegrees) {
        float targetYaw = yawTo(f_24974_.m_20185_(), f_24974_.m_20189_(),
                target.m_20185_(), target.m_20189_());
        // The yaw difference is wrapped to [-180, 180) before it is compared, so headings of 179
        // and -179 count as 2 degrees apart.
        return Math.abs(Mth.m_14177_(targetYaw - f_24974_.m_146908_())) <= toleranceDegrees;
    }

    /**
     * Lock facing on {@code target} while strafe-moving; {@code null} clears it. The controller
     * turns the yaw toward it each {@code MOVE_TO} tick while the body moves toward the wanted position.
     */
    public void setStrafeFacing(@Nullable LivingEntity target) {
        this.strafeFacing = target;
    }

    /**
     * Smoothly rotate the yaw to face {@code target}. Horizontal-only.
     */
    public void faceTarget(@NotNull LivingEntity target) {
        float targetYaw = yawTo(f_24974_.m_20185_(), f_24974_.m_20189_(),
                target.m_20185_(), target.m_20189_());
        // A floor of 0 lets the step shrink proportionally as the yaw closes in, so facing
        // converges without oscillating.
        f_24974_.m_146922_(turnToward(f_24974_.m_146908_(), targetYaw, 0F, activeTurnSpeed()));
    }

    @Override
    public void m_8126_() {
        // On entering MOVE_TO, snap yaw to the body yaw.
        final boolean steering = this.f_24981_ == Operation.MOVE_TO;
        // This is true only on the first MOVE_TO tick after any other operation, so the body-yaw
        // snap happens once per steering episode.
        final boolean snapped = steering && !this.wasSteering;
        if (snapped) {
            // The snap happens before yRotBefore is read, so the probe reports the already snapped
            // yaw.
            this.f_24974_.m_146922_(Mth.m_14177_(this.f_24974_.f_20883_));
        }
        this.wasSteering = steering;

        final float yRotBefore = this.f_24974_.m_146908_();
        // Strafe facing only applies while moving to a position.
        if (this.strafeFacing != null && this.f_24981_ == Operation.MOVE_TO) {
            this.tickStrafe();
            if (MotionProbe.active()) this.probeSteer("STRAFE", snapped, "STRAFE_FACING",
                    this.strafeFacing.m_20185_(), this.strafeFacing.m_20189_(),
                    Math.sqrt(this.f_24974_.m_20280_(this.strafeFacing)),
                    yRotBefore, Float.NaN, Float.NaN, 0F, this.activeTurnSpeed(), 1.0F);
            return;
        }
        if (this.f_24981_ == Operation.MOVE_TO) {
            final double dx = this.f_24975_ - this.f_24974_.m_20185_();
            final double dz = this.f_24977_ - this.f_24974_.m_20189_();
            final double dy = this.f_24976_ - this.f_24974_.m_20186_();
            final double distSqr = dx * dx + dz * dz;
            final double dist3DSqr = distSqr + dy * dy;
            // The threshold is 2.5e-7, which is 0.0005 squared. This means arrival is within half
            // a thousandth of a block in 3D.
            if (dist3DSqr < 2.5e-7) {
                this.f_24974_.m_7910_(0F);
                this.f_24981_ = Operation.WAIT;
                // Probe as "ARRIVED" (no steering).
                if (MotionProbe.active()) this.probeSteer("ARRIVED", snapped, "NONE",
                        this.f_24975_, this.f_24977_, Math.sqrt(dist3DSqr),
                        yRotBefore, Float.NaN, Float.NaN, 0F, 0F, 1.0F);
                return;
            }

            double steerDist = 0.0;

            // targetYaw is left NaN unless we actually steer (aligned/arrived have no meaningful bearing).
            float targetYaw = Float.NaN;
            float error = Float.NaN;
            float minTurn = 0F;
            float maxTurn = 0F;
            float curvature = 1.0F;
            double steerX, steerZ;
            String steerSource;

            // With a horizontal offset near zero but a vertical offset remaining, there is no
            // bearing to steer by. The mob keeps its heading at full speed.
            if (distSqr > 1.0e-7) {
                final LivingEntity lock = this.combatFaceLock();
                if (lock != null) {
                    // Close-combat lock: steer straight at the target.
                    steerX = lock.m_20185_();
                    steerZ = lock.m_20189_();
                    steerSource = "LOCK";
                } else {
                    final double speed = this.f_24974_.m_20184_().m_165924_();
                    final double lookahead = Mth.m_14008_(speed * LOOKAHEAD_TICKS,
                            LOOKAHEAD_MIN, LOOKAHEAD_MAX);
                    final Vec3 carrotPoint = this.carrot.steerPoint(this.f_24974_, lookahead);
                    if (carrotPoint != null) {
                        steerX = carrotPoint.f_82479_;
                        steerZ = carrotPoint.f_82481_;
                        steerSource = "CARROT";
                    } else {
                        steerX = this.f_24975_;
                        steerZ = this.f_24977_;
                        steerSource = "WANTED";
                    }
                }

                final double sdx = steerX - this.f_24974_.m_20185_();
                final double sdz = steerZ - this.f_24974_.m_20189_();
                final double steerDistSqr = sdx * sdx + sdz * sdz;
                steerDist = Math.sqrt(steerDistSqr);
                // Inside the dead-band, or once the steer point is behind us, coast instead of turning.
                // The lock point never counts as passed.
                final double deadband = this.steerDeadband();
                // The lock point is the target itself, so it is excluded. A mob moving past its
                // target must still turn back toward it.
                final boolean passed = !"LOCK".equals(steerSource) && PathCarrot.hasPassed(this.f_24974_, sdx, sdz);
                // When steering is skipped, targetYaw, error, minTurn and maxTurn stay NaN or 0.
                // The probe relies on this to tell coasting apart from turning.
                if (steerDistSqr < deadband * deadband || passed) {
                    steerSource = passed ? "PASSED" : "DEADBAND";
                    // Taper forward speed near the steer point without turning.
                    curvature = arrivalSpeedScale(steerDist, deadband);
                    final double baseSpeed = this.f_24974_.m_21133_(Attributes.f_22279_);
                    // The scale is square-rooted before it is applied, so the floor of 0.35 still
                    // leaves about 0.59 of full speed.
                    this.f_24974_.m_7910_((float) (this.f_24978_ * baseSpeed) * (float) Math.sqrt(curvature));
                } else {
                    targetYaw = yawTo(this.f_24974_.m_20185_(), this.f_24974_.m_20189_(), steerX, steerZ);
                    error = Mth.m_14177_(targetYaw - this.f_24974_.m_146908_());
                    minTurn = this.requiredTurnRate(steerDistSqr);
                    // Never cap below the rate needed to reach the steer point.
                    maxTurn = Math.max(this.travelTurnSpeed(), minTurn);
                    this.f_24974_.m_146922_(turnToward(this.f_24974_.m_146908_(), targetYaw, minTurn, maxTurn));

                    // Slow down while the heading error is large.
                    curvature = curvatureSpeedScale(error);
                    final double baseSpeed = this.f_24974_.m_21133_(Attributes.f_22279_);
                    // Example: a curvature of 0.7 gives about 0.84 of the base speed, and the 0.4
                    // floor gives about 0.63. Speed is reduced but never reaches zero.
                    this.f_24974_.m_7910_((float) (this.f_24978_ * baseSpeed) * (float) Math.sqrt(curvature));
                }
            } else {
                steerX = this.f_24975_;
                steerZ = this.f_24977_;
                steerSource = "ALIGNED";
                final double baseSpeed = this.f_24974_.m_21133_(Attributes.f_22279_);
                this.f_24974_.m_7910_((float) (this.f_24978_ * baseSpeed));
            }

            // This runs after the speed is set, so finished navigation always overrides any taper
            // and ends in WAIT with zero speed.
            if (this.f_24974_.m_21573_().m_26571_()) {
                this.f_24974_.m_7910_(0F);
                this.f_24981_ = Operation.WAIT;
            }
            // As in the parent move step, a wanted position more than a step up and close by is
            // jumped onto.
            if (this.f_24981_ == Operation.MOVE_TO && dy > this.f_24974_.m_274421_()
                    && distSqr < Math.max(1.0F, this.f_24974_.m_20205_())) {
                this.f_24974_.m_21569_().m_24901_();
                this.f_24981_ = Operation.JUMPING;
            }

            if (MotionProbe.active()) this.probeSteer("MOVE_TO", snapped, steerSource, steerX, steerZ, steerDist,
                    yRotBefore, targetYaw, error, minTurn, maxTurn, curvature);
        } else if (this.f_24981_ == Operation.JUMPING) {
            // As in the parent, a jump keeps the walking speed until the mob is on the ground again.
            this.f_24974_.m_7910_((float) (this.f_24978_ * this.f_24974_.m_21133_(Attributes.f_22279_)));
            if (this.f_24974_.m_20096_()) this.f_24981_ = Operation.WAIT;
            if (MotionProbe.active()) this.probeSteer("JUMPING", snapped, "NONE",
                    this.f_24975_, this.f_24977_, 0.0,
                    yRotBefore, Float.NaN, Float.NaN, 0F, 0F, 1.0F);
        } else {
            // Any operation other than MOVE_TO and JUMPING zeros forward speed every tick. Yaw is
            // left untouched.
            this.f_24974_.m_7910_(0F);
            if (MotionProbe.active()) this.probeSteer(this.f_24981_.name(), snapped, "NONE",
                    this.f_24975_, this.f_24977_, 0.0,
                    yRotBefore, Float.NaN, Float.NaN, 0F, 0F, 1.0F);
        }
    }

    /** Emits one {@link MotionProbe.Steer} for the current tick. Caller gates on {@link MotionProbe#active}. */
    private void probeSteer(final String phase, final boolean snapped, final String steerSource,
                            final double steerX, final double steerZ, final double steerDist,
                            final float yRotBefore, final float targetYaw, final float error,
                            final float minTurn, final float maxTurn, final float curvature) {
        final Vec3 velocity = this.f_24974_.m_20184_();
        MotionProbe.steer(this.f_24974_, new MotionProbe.Steer(
                phase, snapped, this.f_24978_,
                this.f_24975_, this.f_24976_, this.f_24977_,
                steerSource, steerX, steerZ, steerDist,
                yRotBefore, targetYaw, error, minTurn, maxTurn,
                this.f_24974_.m_146908_(), curvature,
                this.f_24974_.m_6113_(), velocity.f_82479_, velocity.f_82481_,
                this.f_24974_.m_21573_().m_26571_()));
    }

    /**
     * Strafe movement ({@code strafeFacing} active): the body moves horizontally toward the wanted
     * position at the current speed while the yaw turns toward the target. Carrot/turn logic does not
     * run: heading follows the wanted position, yaw follows the target.
     */
    private void tickStrafe() {
        final double dx = this.f_24975_ - this.f_24974_.m_20185_();
        final double dz = this.f_24977_ - this.f_24974_.m_20189_();
        final double dy = this.f_24976_ - this.f_24974_.m_20186_();
        final double distSqr = dx * dx + dz * dz;
        final double dist3DSqr = distSqr + dy * dy;
        final Vec3 motion = this.f_24974_.m_20184_();
        if (dist3DSqr < 2.5e-7) {
            // Stop horizontal motion at the wanted position.
            this.f_24974_.m_20334_(0.0, motion.f_82480_, 0.0);
            this.f_24981_ = Operation.WAIT;
            return;
        }

        final float facingYaw = yawTo(this.f_24974_.m_20185_(), this.f_24974_.m_20189_(),
                this.strafeFacing.m_20185_(), this.strafeFacing.m_20189_());
        this.f_24974_.m_146922_(turnToward(this.f_24974_.m_146908_(), facingYaw, 0F, this.activeTurnSpeed()));

        // Horizontal only; vertical motion is kept.
        final double dist = Math.sqrt(distSqr);
        // This guard avoids dividing by a near-zero distance when only a vertical offset remains.
        // In that case the current velocity is kept.
        if (dist > 1.0e-4) {
            final double baseSpeed = this.f_24974_.m_21133_(Attributes.f_22279_) * this.f_24978_;
            final double vx = (dx / dist) * baseSpeed;
            final double vz = (dz / dist) * baseSpeed;
            this.f_24974_.m_20334_(vx, motion.f_82480_, vz);
        }

        if (this.f_24974_.m_21573_().m_26571_()) {
            this.f_24974_.m_20334_(0.0, motion.f_82480_, 0.0);
            this.f_24981_ = Operation.WAIT;
        }
    }

    /**
     * Target to steer straight at: the mob's living target while within {@link #faceLockRadius} and
     * visible. Null when the lock is disabled or no such target exists.
     */
    @Nullable
    private LivingEntity combatFaceLock() {
        if (this.faceLockRadius <= 0.0) return null;
        final LivingEntity target = this.f_24974_.m_5448_();
        if (target == null || !target.m_6084_()) return null;
        // Squared distances are compared to avoid a sqrt call.
        if (this.f_24974_.m_20280_(target) > this.faceLockRadius * this.faceLockRadius) return null;
        // No line of sight, no lock.
        if (!this.f_24974_.m_21574_().m_148306_(target)) return null;
        return target;
    }

    private float activeTurnSpeed() {
        // A combat cap of zero or less disables the combat branch entirely. The normal cap applies
        // even when the mob is aggressive.
        if (this.combatTurnSpeed <= 0.0F) {
            return this.turnSpeed;
        }
        if (this.f_24974_.m_5912_()) {
            return this.combatTurnSpeed;
        }
        final LivingEntity target = this.f_24974_.m_5448_();
        if (target != null && target.m_6084_()) {
            return this.combatTurnSpeed;
        }
        return this.turnSpeed;
    }

    /** Yaw rate cap while travelling, scaled up by the speed modifier. */
    private float travelTurnSpeed() {
        // A speed modifier below 1 never lowers the cap; only sprint-like modifiers above 1 raise
        // it.
        return this.activeTurnSpeed() * (float) Math.max(1.0, this.f_24978_);
    }

    /** Minimum yaw rate, degrees per tick, to turn toward a steer point at the current speed; zero when
     * nearly stopped or within the dead-band, capped at {@link #ADAPTIVE_TURN_CAP}. */
    private float requiredTurnRate(final double steerDistSqr) {
        final double speed = this.f_24974_.m_20184_().m_165924_();
        if (speed < 1.0e-3) return 0F;
        final double dist = Math.sqrt(steerDistSqr);
        if (dist <= this.steerDeadband()) return 0F;
        // A circle of radius dist needs an angular rate of speed/dist radians per tick to curve
        // onto the point. Example: speed 0.3 and dist 2 give about 8.6 degrees, times 1.5 is about
        // 12.9 degrees per tick.
        final double rate = Math.toDegrees(speed / dist) * ORBIT_MARGIN;
        return (float) Math.min(rate, ADAPTIVE_TURN_CAP);
    }

    /** Minimum steering dead-band radius, in blocks. */
    private static final double STEER_DEADBAND_MIN = 0.4;

    /** Ticks of travel covered by the steering dead-band. */
    private static final double STEER_DEADBAND_TICKS = 2.0;

    /** Upper bound of the required turn rate, degrees per tick. */
    private static final float ADAPTIVE_TURN_CAP = 45.0F;

    /** Heading error, in degrees, up to which forward speed is not reduced. */
    private static final float SPEED_CUT_START = 30.0F;
    /** Curvature slowdown floor (squared scale). */
    private static final float MIN_SPEED_SCALE = 0.4F;

    /** Arrival slowdown floor (squared scale). */
    private static final float ARRIVAL_MIN_SPEED_SCALE = 0.35F;

    /** Dead-band in blocks: the largest of {@link #STEER_DEADBAND_MIN}, half the mob width and
     *  {@link #STEER_DEADBAND_TICKS} ticks of horizontal travel. */
    private double steerDeadband() {
        final double travel = this.f_24974_.m_20184_().m_165924_() * STEER_DEADBAND_TICKS;
        // Example: a 1.4-wide mob moving at 0.25 per tick gets max(0.4, 0.7, 0.5) = 0.7 blocks.
        return Math.max(STEER_DEADBAND_MIN, Math.max(this.f_24974_.m_20205_() * 0.5, travel));
    }

    /**
     * Forward-speed scale inside the dead-band: shrinks with the distance to the steer point, floored at
     * {@link #ARRIVAL_MIN_SPEED_SCALE}.
     */
    private static float arrivalSpeedScale(final double steerDist, final double deadband) {
        // This guards the division by the dead-band; the dead-band is always at least 0.4 here.
        if (deadband <= 1.0e-4) return 1.0F;
        return Mth.m_14036_((float) (steerDist / deadband), ARRIVAL_MIN_SPEED_SCALE, 1.0F);
    }

    /**
     * Forward-speed scale from heading error: full speed up to {@link #SPEED_CUT_START}, then falling
     * linearly to {@link #MIN_SPEED_SCALE} at 90 degrees.
     */
    private static float curvatureSpeedScale(final float errorDegrees) {
        final float abs = Math.abs(errorDegrees);
        if (abs <= SPEED_CUT_START) return 1.0F;
        // The 60-degree span from 30 to 90 maps t onto [0, 1]. A scale of 1 - 0.6t reaches the 0.4
        // floor exactly at 90 degrees. Example: 60 degrees gives t = 0.5 and a scale of 0.7.
        final float t = (abs - SPEED_CUT_START) / 60.0F;
        return Mth.m_14036_(1.0F - t * 0.6F, MIN_SPEED_SCALE, 1.0F);
    }

    private static float yawTo(double fromX, double fromZ, double toX, double toZ) {
        // Atan2 of (dz, dx) gives the angle from +X; subtracting 90 degrees converts it to yaw,
        // where 0 faces +Z. Example: a target due +Z gives atan2(1, 0) = 90 degrees, so yaw is 0.
        return (float) (Mth.m_14136_(toZ - fromZ, toX - fromX) * 57.29577951308232) - 90.0F;
    }

    /**
     * Rotate {@code current} toward {@code target} (shortest signed arc) by a step whose magnitude is
     * proportional to the remaining {@code error} - clamped between {@code minStep} (floor, {@code 0} =
     * none) and {@code maxStep} (cap), and never past the target.
     */
    private static float turnToward(float current, float target, float minStep, float maxStep) {
        final float error = Mth.m_14177_(target - current);
        // The proportional step is clamped to [minStep, maxStep] and then to the full error, so it
        // never overshoots. Example: an error of 10 with a cap of 7 gives min(10, clamp(3.5, 0,
        // 7)) = 3.5.
        final float step = Math.min(Math.abs(error), Mth.m_14036_(Math.abs(error) * TURN_GAIN, minStep, maxStep));
        return current + Math.copySign(step, error);
    }
}
