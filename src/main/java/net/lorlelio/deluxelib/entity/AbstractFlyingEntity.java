package net.lorlelio.deluxelib.entity;

import com.mojang.logging.LogUtils;

import java.util.EnumSet;

import net.lorlelio.deluxelib.anim.Animatable;
import net.lorlelio.deluxelib.entity.ai.navigation.SmartFlyingNavigation;
import net.lorlelio.deluxelib.entity.ai.pathing.SmoothFlyingMoveControl;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

/**
 * Base class for flying entities that switch between a ground navigation mode and a flight navigation mode.
 *
 * Extension points:
 * <ul>
 *   <li>{@link #createGroundNavigation(Level)} — override to change ground pathing</li>
 *   <li>{@link #createFlightNavigation(Level)} — override to change flight pathing</li>
 *   <li>{@link #createGroundMoveControl()} — override to change ground locomotion</li>
 *   <li>{@link #createFlyMoveControl()} — override to change flight locomotion</li>
 * </ul>
 *
 * Call {@link #startAirborne()} to put the entity into flight without a takeoff sequence.
 */
public abstract class AbstractFlyingEntity extends PathfinderMob {

    private static final Logger LOGGER = LogUtils.getLogger();

    // ── Synched entity data ─────────────────────────────────────────────────

    private static final EntityDataAccessor<Boolean> DATA_IS_FLYING       =
            SynchedEntityData.m_135353_(AbstractFlyingEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> DATA_IS_TAKING_OFF   =
            SynchedEntityData.m_135353_(AbstractFlyingEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> DATA_IS_LANDING      =
            SynchedEntityData.m_135353_(AbstractFlyingEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> DATA_IS_FLYING_MOVING =
            SynchedEntityData.m_135353_(AbstractFlyingEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> DATA_IS_GROUND_MOVING =
            SynchedEntityData.m_135353_(AbstractFlyingEntity.class, EntityDataSerializers.f_135035_);

    // ── Navigation ──────────────────────────────────────────────────────────

    protected PathNavigation groundNavigation;
    protected PathNavigation flyingNavigation;
    private boolean usingGroundNav = true;

    // ── Rotation state ──────────────────────────────────────────────────────

    /** Visual flight pitch — degrees, for rendering. */
    public float flightPitch;
    /** Previous-tick flight pitch for renderer interpolation. */
    public float prevFlightPitch;
    /** Visual flight roll (bank) — degrees. */
    public float flightRoll;
    /** Previous-tick flight roll. */
    public float prevFlightRoll;

    /** Server-side EMA of vertical velocity for smooth pitch. */
    private float smoothedVerticalSpeed;

    // ── Client-side interpolation state ─────────────────────────────────────

    private float clientYawRate;
    private float clientVerticalSpeed;
    private float clientHorizontalSpeed;

    // ── Server-side movement smoothing ──────────────────────────────────────

    /** EMA of horizontal speed — smooths brief velocity dips during directed movement. */
    protected double smoothedHorizontalSpeed;
    /** Countdown that keeps flyingMoving=true after horizontal speed drops below threshold. */
    protected int flyAnimHoldTicks;
    /** Local flying-moving mirror for tick-time logic (avoid intermediate data-tracker reads). */
    private boolean flyingMovingLocal;

    /** True while the entity is descending to land. Set by FlightWanderGoal. */
    protected boolean seekingGround;
    /** True during a mid-flight hover pause. Set by FlightWanderGoal. */
    private boolean flightHovering;

    /**
     * Debounced ground-movement state, so brief collision/landing jitter doesn't flicker
     * the synched {@code isGroundMoving} flag.
     */
    private final MovementHysteresis groundMovement = new MovementHysteresis();

    /** Squared horizontal-speed threshold below which the entity is treated as standing still. */
    private static final double GROUND_MOVE_EPSILON_SQR = 0.0001;

    // ── Ground rest ─────────────────────────────────────────────────────────

    /** Ticks until flight can start (starts non-zero so the entity doesn't immediately fly on spawn). */
    protected int groundRestTimer = 100;

    /** Ticks elapsed since take-off completed — for enforcing flight duration. */
    protected int flightDurationTimer;
    private int maxFlightTicks;

    // ── Constructor ─────────────────────────────────────────────────────────

    protected AbstractFlyingEntity(EntityType<? extends AbstractFlyingEntity> type, Level level) {
        super(type, level);
    }

    // ── Death ───────────────────────────────────────────────────────────────

    @Override
    public boolean m_6149_() {
        return true;
    }

    /**
     * If the entity is {@link Animatable}, death ticking is handed to its animator.
     * Otherwise falls back to vanilla death handling.
     */
    @Override
    protected void m_6153_() {
        // Death ticking goes to the animator instead of vanilla, so removal timing is whatever the
        // animator decides.
        if (this instanceof Animatable<?> animatable) {
            animatable.animator().tickDeath();
        } else {
            super.m_6153_();
        }
    }

    @Override
    public void m_6667_(@NotNull DamageSource cause) {
        super.m_6667_(cause);
        // Only the server clears no-gravity and stops the path, since flight state is
        // server-authoritative and the client follows the synched flags.
        if (!this.m_9236_().f_46443_ && this.isFlying()) {
            // Let the body fall and stop any flight path.
            this.m_20242_(false);
            this.m_21573_().m_26573_();
        }
    }

    @Override
    public void m_7380_(@NotNull CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128379_("DlxFlying", isFlying());
        tag.m_128405_("DlxFlightDuration", flightDurationTimer);
        tag.m_128405_("DlxMaxFlightTicks", maxFlightTicks);
        tag.m_128405_("DlxGroundRest", groundRestTimer);
    }

    @Override
    public void m_7378_(@NotNull CompoundTag tag) {
        super.m_7378_(tag);
        // Only overwritten when present, so data saved without the key keeps the 100-tick spawn
        // rest.
        if (tag.m_128441_("DlxGroundRest")) {
            groundRestTimer = tag.m_128451_("DlxGroundRest");
        }
        // Restoring a saved flight re-enters the air directly through startAirborne, which zeroes
        // the timers, so the saved values are reapplied right after it.
        if (tag.m_128471_("DlxFlying")) {
            startAirborne();
            flightDurationTimer = tag.m_128451_("DlxFlightDuration");
            // Clamped to at least 1 so a missing or zero saved value cannot leave an entity that
            // must land on its very first wander tick.
            maxFlightTicks = Math.max(1, tag.m_128451_("DlxMaxFlightTicks"));
        }
    }

    /**
     * Forces the entity into the airborne state without a takeoff sequence.
     */
    public void startAirborne() {
        // Navigation and move control are swapped before the flag is set, so goals that check
        // isFlying in the same tick already see the flight navigator.
        switchToFlyNav();
        setFlying(true);
        m_20242_(true);
        flightDurationTimer = 0;
        // A fresh random limit per flight, from 200 to 399 ticks with the default
        // computeMaxFlightTicks.
        maxFlightTicks = computeMaxFlightTicks();
    }

    // ── Navigation creation ─────────────────────────────────────────────────

    /** Disable fall damage. */
    @Override
    public boolean m_142535_(float fallDistance, float multiplier, DamageSource source) {
        return false;
    }

    @Override
    @NotNull
    protected PathNavigation m_6037_(@NotNull Level level) {
        // Both navigators are built once here and kept for the entity's lifetime; switching only
        // swaps references, so path settings on either survive the switch.
        groundNavigation = createGroundNavigation(level);
        flyingNavigation = createFlightNavigation(level);
        // Matches usingGroundNav starting as true, so the first switchToFlyNav call really
        // performs the swap.
        return groundNavigation; // Start on ground navigation.
    }

    /** Override to change the ground navigation type. Default: {@link GroundPathNavigation}. */
    protected PathNavigation createGroundNavigation(Level level) {
        return new GroundPathNavigation(this, level);
    }

    /** Override to change the flight navigation type. Default: {@link SmartFlyingNavigation}. */
    protected PathNavigation createFlightNavigation(Level level) {
        SmartFlyingNavigation nav = new SmartFlyingNavigation(this, level);
        nav.m_26440_(false);
        nav.m_7008_(true);
        nav.m_26443_(true);
        return nav;
    }

    // ── Movement control creation ───────────────────────────────────────────

    /** Override to change ground locomotion. Default: vanilla {@link MoveControl}. */
    protected MoveControl createGroundMoveControl() {
        return new MoveControl(this);
    }

    /** Override to change flight locomotion. Default: {@link SmoothFlyingMoveControl} with {@link #getFlightYawTurnSpeed()}. */
    protected MoveControl createFlyMoveControl() {
        return new SmoothFlyingMoveControl(this, 10, true, getFlightYawTurnSpeed());
    }

    /** Yaw degrees-per-tick for flight turning. Override to change turning responsiveness. */
    protected float getFlightYawTurnSpeed() {
        return 8.0f;
    }

    // ── Navigation switching ────────────────────────────────────────────────

    protected void switchToGroundNav() {
        // The guard keeps a repeated call from building a new move control and dropping the
        // current one's state.
        if (!usingGroundNav) {
            this.f_21342_ = createGroundMoveControl();
            this.f_21344_ = groundNavigation;
            usingGroundNav = true;
        }
    }

    protected void switchToFlyNav() {
        if (usingGroundNav) {
            // A new move control is created on every switch into flight, while the navigators are
            // reused.
            this.f_21342_ = createFlyMoveControl();
            this.f_21344_ = flyingNavigation;
            usingGroundNav = false;
        }
    }

    // ── State queries ───────────────────────────────────────────────────────

    public boolean isFlying()    { return this.f_19804_.m_135370_(DATA_IS_FLYING); }
    public boolean isTakingOff() { return this.f_19804_.m_135370_(DATA_IS_TAKING_OFF); }
    public boolean isLanding()   { return this.f_19804_.m_135370_(DATA_IS_LANDING); }

    protected void setFlying(boolean v)    { this.f_19804_.m_135381_(DATA_IS_FLYING, v); }
    protected void setTakingOff(boolean v) { this.f_19804_.m_135381_(DATA_IS_TAKING_OFF, v); }
    protected void setLanding(boolean v)   { this.f_19804_.m_135381_(DATA_IS_LANDING, v); }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_IS_FLYING, false);
        this.f_19804_.m_135372_(DATA_IS_TAKING_OFF, false);
        this.f_19804_.m_135372_(DATA_IS_LANDING, false);
        this.f_19804_.m_135372_(DATA_IS_FLYING_MOVING, false);
        this.f_19804_.m_135372_(DATA_IS_GROUND_MOVING, false);
    }

    /**
     * True while the entity is moving on the ground (debounced). Updated server-side only.
     */
    public boolean isGroundMoving() {
        return this.f_19804_.m_135370_(DATA_IS_GROUND_MOVING);
    }

    // ── Takeoff / Landing ───────────────────────────────────────────────────

    /**
     * Begins a take-off sequence. The entity pops upwards while switching to
     * flight nav, then the goal calls {@link #completeTakeoff()} when done.
     * No-ops if the entity is already airborne — {@link #setFlying} is an
     * idempotent data-tracker write and cannot detect double-takeoff, so we
     * guard it here to avoid double-initialising flight state.
     */
    protected void beginTakeoff() {
        // setFlying is a plain write that cannot detect a second takeoff, so the guard stops
        // timers and the velocity pop from being applied twice.
        if (isFlying()) {
            LOGGER.warn("[DeluxeLib] beginTakeoff while already flying — duplicate suppressed (id {})", this.m_19879_());
            return;
        }
        switchToFlyNav();
        setFlying(true);
        setTakingOff(true);
        m_20242_(true);

        flightDurationTimer = 0;
        maxFlightTicks = computeMaxFlightTicks();

        // Resets fall distance so the takeoff pop and later landing never count toward fall
        // damage.
        this.m_183634_();
        // Initial burst of three times the lift speed, 0.3 blocks/tick by default; the goal then
        // keeps at least 0.1 upward each tick.
        m_20334_(0, getTakeoffLiftSpeed() * 3, 0);

        onTakeoffBegin();
    }

    /** Called by the take-off goal once lift-off is complete. */
    protected void completeTakeoff() {
        setTakingOff(false);
        onTakeoffComplete();
    }

    /**
     * Begins a landing sequence. The landing goal smoothly descends the entity.
     */
    protected void beginLanding() {
        // beginLanding switches to ground navigation at once, while isFlying stays true until
        // completeLanding, so gravity stays off during the goal-driven descent.
        if (isLanding()) {
            LOGGER.warn("[DeluxeLib] beginLanding while already landing — duplicate suppressed (id {})", this.m_19879_());
            return;
        }
        setLanding(true);
        switchToGroundNav();
        // Clears any ground path carried over, so the ground navigator does not pull the entity
        // sideways during descent.
        this.f_21344_.m_26573_();
        this.m_183634_();

        onLandingBegin();
    }

    /** Called when landing physics complete — entity is now on ground. */
    protected void completeLanding() {
        // Prevents a second completion from restarting the ground rest timer or calling
        // onLandingComplete twice.
        if (!isLanding()) {
            LOGGER.warn("[DeluxeLib] completeLanding while not landing — duplicate suppressed (id {})", this.m_19879_());
            return;
        }
        setLanding(false);
        setFlying(false);
        m_20242_(false);
        this.m_183634_();
        this.m_20256_(Vec3.f_82478_);
        switchToGroundNav();

        // Rest is drawn anew each landing, 80 to 159 ticks by default, and TakeoffGoal stays
        // blocked until it reaches zero.
        groundRestTimer = computeGroundRestTicks();

        // Reset server-side movement / navigation state.
        smoothedHorizontalSpeed = 0.0;
        // These mirrors are reset along with the synched flag; leaving flyingMovingLocal true
        // would skip the 50-tick hold on the next takeoff.
        flyingMovingLocal = false;
        flyAnimHoldTicks = 0;
        seekingGround = false;
        flightHovering = false;
        // Written directly because tickFlyingMoving will not run its flying branch again until the
        // next flight.
        this.f_19804_.m_135381_(DATA_IS_FLYING_MOVING, false);

        onLandingComplete();
    }

    // ── Lifecycle hooks ─────────────────────────────────────────────────────

    /** Called at the end of {@link #beginTakeoff()}, after flight state is set. */
    protected void onTakeoffBegin() {}

    /** Called inside {@link #completeTakeoff()}, after the taking-off flag is cleared. */
    protected void onTakeoffComplete() {}

    /** Called at the end of {@link #beginLanding()}. */
    protected void onLandingBegin() {}

    /** Called inside {@link #completeLanding()}, after all state is reset. */
    protected void onLandingComplete() {}

    // ── Configuration ───────────────────────────────────────────────────────

    /** Minimum distance above terrain the entity should maintain in flight. */
    protected double getMinFlightAltitude() { return 8.0; }

    /** Maximum distance above terrain for cruising altitude. */
    protected double getMaxFlightAltitude() { return 30.0; }

    /** Horizontal radius around entity to search for flight waypoints. */
    protected double getWanderHorizontalRadius() { return 20.0; }

    /** Ticks of rest on ground after landing, before next takeoff is allowed. */
    protected int computeGroundRestTicks() { return 80 + this.f_19796_.m_188503_(80); }

    /**
     * Return true to prevent the entity from starting a flight cycle. The entity will remain
     * grounded, as {@link TakeoffGoal#m_8036_()} will never pass.
     */
    protected boolean shouldStayGrounded() { return false; }

    /**
     * Ticks of flight before the entity is forced into a landing sequence.
     * Counted while flying, outside of takeoff and landing.
     */
    protected int computeMaxFlightTicks() { return 200 + this.f_19796_.m_188503_(200); }

    /** Downward speed during landing descent (blocks/tick). */
    protected double getLandingDescentSpeed() { return 0.08; }

    /** Upward lift speed during take-off physics (blocks/tick). */
    protected double getTakeoffLiftSpeed() { return 0.1; }

    /**
     * Altitude above the ground (blocks) at which an approaching entity transitions from
     * controlled descent to the final landing phase.
     */
    protected double getLandingApproachAltitude() { return 4.0; }

    /**
     * Forward (horizontal) speed during controlled descent.
     * Gives the approach a "glide towards the ground" feel instead of a vertical drop.
     */
    protected double getDescentForwardSpeed() { return 0.25; }

    /**
     * Upward bias applied to {@code flightPitch} during the landing phase, in degrees.
     * Positive values pitch the nose up for a flare at touchdown. Set to 0 to disable.
     */
    protected float getFlarePitchUp() { return 12.0f; }

    /**
     * Whether the normal velocity-based pitch/roll tilt should be applied during takeoff.
     * Default {@code true} so takeoffs tilt like regular flight.
     */
    protected boolean applyTiltDuringTakeoff() { return true; }

    /** Hard timeout on the landing phase in ticks, regardless of ground-contact state. */
    protected int getMaxLandingTicks() { return 100; }

    /**
     * Ticks of suspended flight hover inserted between bursts of movement during the
     * mid-flight wander phase. Actual value is uniformly random in the returned window.
     */
    protected int computeFlightHoverTicks() { return 30 + this.f_19796_.m_188503_(50); }

    /** Whether the entity is making directed horizontal movement. Synched to client. */
    public boolean isFlyingMoving() {
        return this.f_19804_.m_135370_(DATA_IS_FLYING_MOVING);
    }

    /** Whether the flight wander goal is seeking ground. */
    public boolean isSeekingGround() { return seekingGround; }

    /** Total flight time (ticks) before forced landing, randomised per flight. */
    public int getMaxFlightTicks() { return maxFlightTicks; }

    /** Whether the entity is currently paused mid-flight (hovering). */
    public boolean isFlightHovering() { return flightHovering; }

    /** True when the entity is on ground navigation (walking, landing). */
    public boolean isUsingGroundNav() { return usingGroundNav; }

    @Nullable
    protected Vec3 findFlightWanderTarget() {
        // Up to 30 attempts; null means no air block was found, and the wander goal then simply
        // waits for the next hover cycle.
        for (int i = 0; i < 30; i++) {
            // Horizontal offset within configured radius.
            double dist = getWanderHorizontalRadius() * (0.5 + this.f_19796_.m_188500_() * 0.5);

            // Current forward heading.
            float yaw = (float) Math.toRadians(this.m_146908_());
            // Minecraft yaw 0 faces +Z, so forward is (-sin, cos).
            double forwardX = -Math.sin(yaw);
            double forwardZ = Math.cos(yaw);

            // Random angle offset, +/-180 degrees from forward.
            double offset = (this.f_19796_.m_188500_() - 0.5) * Math.PI * 2.0;
            double cos = Math.cos(offset);
            double sin = Math.sin(offset);
            // Rotates the forward vector by the offset angle in the XZ plane.
            double dx = forwardX * cos - forwardZ * sin;
            double dz = forwardX * sin + forwardZ * cos;

            double x = this.m_20185_() + dx * dist;
            double z = this.m_20189_() + dz * dist;

            // Vertical: climb, descend or stay level.
            double roll = this.f_19796_.m_188500_();
            double y;
            // A 30% chance to climb 5 to 20 blocks, 30% to descend 5 to 15, and 40% to stay within
            // plus or minus 5.
            if (roll < 0.3) {
                // Climb phase: aim higher than current.
                y = this.m_20186_() + 5.0 + this.f_19796_.m_188500_() * 15.0;
            } else if (roll < 0.6) {
                // Descend phase: aim lower; clamped to the minimum below.
                y = this.m_20186_() - 5.0 - this.f_19796_.m_188500_() * 10.0;
            } else {
                // Level phase: stay near current altitude with small variation.
                y = this.m_20186_() + (this.f_19796_.m_188500_() - 0.5) * 10.0;
            }

            // Enforce altitude bounds relative to terrain.
            double terrainY = this.m_9236_().m_6924_(
                    Heightmap.Types.MOTION_BLOCKING,
                    Mth.m_14107_(x), Mth.m_14107_(z));
            // Minimum applied first and maximum second, so when the two bounds conflict the
            // maximum wins.
            y = Math.max(y, terrainY + getMinFlightAltitude());
            y = Math.min(y, terrainY + getMaxFlightAltitude());

            BlockPos check = BlockPos.m_274561_(x, y, z);
            // The target must be in a loaded chunk and its block must be air, otherwise the sample
            // is discarded.
            if (this.m_9236_().m_46805_(check) && this.m_9236_().m_8055_(check).m_60795_()) {
                return new Vec3(x, y, z);
            }
        }
        return null;
    }

    private double findGroundY(double x, double z) {
        // Starts at the entity's height, climbs out of any solid block, then drops through air to
        // the first solid block; the result is the top face above that block.
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(
                Mth.m_14107_(x), Mth.m_14107_(this.m_20186_()), Mth.m_14107_(z));
        int maxY = this.m_9236_().m_151558_();
        while (pos.m_123342_() < maxY && !this.m_9236_().m_8055_(pos).m_60795_()) {
            pos.m_122173_(Direction.UP);
        }
        int minY = this.m_9236_().m_141937_();
        while (pos.m_123342_() > minY && this.m_9236_().m_8055_(pos).m_60795_()) {
            pos.m_122173_(Direction.DOWN);
        }
        // If the column is all air down to the world bottom, the result is the minimum build
        // height plus 1.
        return pos.m_123342_() + 1.0;
    }

    // ══ Velocity steering ═══════════════════════════════════════════════════

    /**
     * Steers the entity towards a target position by adjusting velocity
     * towards the target.
     *
     * @param target   world position to steer towards
     * @param maxSpeed  maximum speed towards the target (blocks/tick)
     * @param lerp      how quickly velocity adjusts (0.05 = slow/wide, 0.15 = tight)
     */
    protected void steerTowards(Vec3 target, double maxSpeed, double lerp) {
        Vec3 diff = target.m_82546_(this.m_20182_());
        double dist = diff.m_82553_();
        // Inside 0.3 blocks velocity is left untouched, which avoids dividing by a near-zero
        // distance and jittering around the target.
        if (dist < 0.3) return;

        Vec3 currentVel = this.m_20184_();
        // Scales the offset to a length of exactly maxSpeed.
        Vec3 desiredVel = diff.m_82490_(maxSpeed / dist);

        // Moves a fraction lerp of the gap each tick; with lerp 0.1 the velocity covers 10% of the
        // remaining difference per tick.
        Vec3 newVel = currentVel.m_82549_(desiredVel.m_82546_(currentVel).m_82490_(lerp));

        // Wall collision — dampen and push upward instead of jittering against blocks.
        if (this.f_19862_) {
            // On a horizontal collision, sideways speed is halved and the entity climbs at least
            // 0.2 blocks/tick to get over the obstacle.
            newVel = new Vec3(newVel.f_82479_ * 0.5, Math.max(newVel.f_82480_, 0.2), newVel.f_82481_ * 0.5);
        }

        this.m_20256_(newVel);

        // Heading only changes when horizontal speed is above 0.01 blocks/tick, so a near-vertical
        // velocity cannot spin the yaw.
        if (newVel.m_165925_() > 1.0E-4) {
            faceHeading(newVel.f_82479_, newVel.f_82481_, getFlightYawTurnSpeed());
        }
    }

    /**
     * Rotates the entity's yaw/body-yaw toward the heading implied by {@code (dx, dz)}, clamped to
     * {@code maxTurnDegrees} per call. Shared heading-adjustment helper for any subclass goal that needs
     * to turn the body without re-implementing the atan2 + clamp logic.
     */
    protected void faceHeading(double dx, double dz, float maxTurnDegrees) {
        if (dx * dx + dz * dz < 1.0E-4) return;
        // atan2 gives the angle from +X; subtracting 90 degrees converts it to Minecraft yaw,
        // where 0 faces +Z.
        float targetYaw = (float) (Mth.m_14136_(dz, dx) * (180.0 / Math.PI)) - 90.0f;
        float newYaw = Mth.m_14148_(this.m_146908_(), targetYaw, maxTurnDegrees);
        this.m_146922_(newYaw);

        // Body yaw is set along with the head yaw, so the model does not lag behind the heading.
        this.f_20883_ = newYaw;
    }

    // ── Pitch / Roll physics ─────────────────────────────────────────────────

    /**
     * Rotation tick. On the server, computes pitch and roll from velocity into
     * {@link #prevFlightPitch} / {@link #flightPitch}; on the client, delegates to
     * {@link #tickClientRotation()}.
     *
     * <p>Roll is computed from yaw rate and scaled by speed, mimicking how real
     * aircraft bank: straight flight = 0, sharp turn = full bank, slow = less bank.</p>
     */
    private void tickRotation() {
        if (this.m_9236_().f_46443_) {
            tickClientRotation();
            return;
        }

        // The previous values are stored before the update so the renderer can interpolate between
        // ticks.
        this.prevFlightPitch = this.flightPitch;
        this.prevFlightRoll  = this.flightRoll;

        // Grounded: decay.
        if (!this.isFlying() || this.m_21224_() || (this.isTakingOff() && !applyTiltDuringTakeoff())) {
            this.flightPitch = Mth.m_14179_(0.1f, this.flightPitch, 0.0f);
            this.flightRoll  = Mth.m_14179_(0.1f, this.flightRoll,  0.0f);
            this.smoothedVerticalSpeed = 0.0f;
            return;
        }

        // ── Pitch: EMA-smoothed vertical velocity → lerped pitch ────────────
        float rawVy = (float) this.m_20184_().f_82480_;
        // A dead zone of 0.01 keeps small vertical noise from tilting the nose.
        if (Math.abs(rawVy) < 0.01f) rawVy = 0.0f;
        // A slow EMA of 8% per tick; pitch follows sustained climbs and dives only.
        this.smoothedVerticalSpeed = Mth.m_14179_(0.08f, this.smoothedVerticalSpeed, rawVy);

        // 100 degrees per block/tick, so 0.2 blocks/tick of climb gives a 20-degree target,
        // clamped to plus or minus 40.
        float targetPitch = Mth.m_14036_(this.smoothedVerticalSpeed * 100.0f, -40.0f, 40.0f);

        // Add nose-up flare during landing (adjustable via getFlarePitchUp).
        float pitchLerpSpeed = 0.06f;
        if (this.isLanding()) {
            targetPitch += getFlarePitchUp();
            // A faster lerp while landing so the flare shows up before touchdown.
            pitchLerpSpeed = 0.15f;
        }

        this.flightPitch = Mth.m_14179_(pitchLerpSpeed, this.flightPitch, targetPitch);

        // ── Roll (bank): yaw rate × speed ───────────────────────────────────
        float rawYaw = Mth.m_14177_(this.m_146908_() - this.f_19859_);
        if (Math.abs(rawYaw) < 0.3f) rawYaw = 0.0f;

        // Banking reaches full strength at 1/3 block/tick of horizontal speed; slower flight banks
        // proportionally less.
        float speedFactor = (float) Math.min(1.0, this.m_20184_().m_165924_() * 3.0);

        // 4 degrees of roll per degree of yaw change, negated so the bank leans into the turn, and
        // clamped to 45.
        float targetRoll = Mth.m_14036_(-rawYaw * 4.0f * speedFactor, -45.0f, 45.0f);

        this.flightRoll = Mth.m_14179_(0.06f, this.flightRoll, targetRoll);
    }

    // ── Client-side rotation interpolation ──────────────────────────────────

    /**
     * Client-side estimation of flight pitch/roll from the position delta between ticks.
     */
    private void tickClientRotation() {
        // The client has no reliable velocity for other entities, so it derives the tilt from
        // position deltas instead.
        float targetPitch = 0.0f;
        float targetRoll  = 0.0f;

        if (this.isFlying() && !this.m_21224_() && !(this.isTakingOff() && !applyTiltDuringTakeoff())) {
            float vel = (float) (this.m_20186_() - this.f_19855_);
            double hdx = this.m_20185_() - this.f_19854_;
            double hdz = this.m_20189_() - this.f_19856_;
            float hSpeed = (float) Math.sqrt(hdx * hdx + hdz * hdz);

            this.clientVerticalSpeed  = Mth.m_14179_(0.2f, this.clientVerticalSpeed,  vel);
            this.clientHorizontalSpeed = Mth.m_14179_(0.2f, this.clientHorizontalSpeed, hSpeed);

            if (this.clientHorizontalSpeed > 0.01f || Math.abs(this.clientVerticalSpeed) > 0.01f) {
                // Pitch = atan2(vy, hForward), with a floor on the smoothed horizontal speed
                // so near-vertical motion doesn't spike the pitch.
                float hForward = Math.max(this.clientHorizontalSpeed, 0.08f);
                targetPitch = (float) Math.toDegrees(Math.atan2(this.clientVerticalSpeed, hForward));
                targetPitch = Mth.m_14036_(targetPitch, -50.0f, 50.0f);
            }

            if (this.isLanding()) {
                targetPitch += getFlarePitchUp();
            }

            float yawDelta = Mth.m_14177_(this.m_146908_() - this.f_19859_);
            this.clientYawRate = Mth.m_14179_(0.3f, this.clientYawRate, yawDelta);

            float spd = (float) Math.min(1.0, hSpeed * 4.0);
            // Stronger gain than the server (12 versus 4) because the yaw rate here is already
            // smoothed; the bank is clamped to 55 degrees.
            targetRoll = Mth.m_14036_(-this.clientYawRate * 12.0f * spd, -55.0f, 55.0f);
        } else {
            // Cleared so the next flight does not start from stale smoothed speeds.
            this.clientYawRate         = 0.0f;
            this.clientVerticalSpeed   = 0.0f;
            this.clientHorizontalSpeed = 0.0f;
        }

        // Save BEFORE writing — enables renderer interpolation between ticks.
        this.prevFlightPitch = this.flightPitch;
        this.prevFlightRoll  = this.flightRoll;

        this.flightPitch = Mth.m_14179_(0.15f, this.flightPitch, targetPitch);
        this.flightRoll  = Mth.m_14179_(0.15f, this.flightRoll,  targetRoll);
    }

    @Override
    public void m_8107_() {
        super.m_8107_();
        // Runs after super so rotation reads this tick's velocity and yaw.
        tickRotation();
        tickFlyingMoving();
        tickGroundMoving();

        // Flight duration counts only during cruise, not while taking off or landing, which is
        // what the forced-landing limit is measured against.
        if (this.isFlying() && !this.isTakingOff() && !this.isLanding()) {
            this.flightDurationTimer++;
        }
        // The ground rest only counts down while the entity is fully grounded.
        if (!this.isFlying() && !this.isTakingOff() && !this.isLanding() && this.groundRestTimer > 0) {
            this.groundRestTimer--;
        }
    }

    /**
     * Computes and synchs {@link #isFlyingMoving} based on horizontal velocity.
     * Stays true briefly after horizontal speed drops (hold timer) to prevent
     * flicker from brief dips.
     */
    private void tickFlyingMoving() {
        // Only the server decides this flag; the client reads the synched value.
        if (this.m_9236_().f_46443_) return;

        boolean moving;

        if (this.isFlying() && !this.isTakingOff() && !this.isLanding()) {
            // This is the squared horizontal speed, so the thresholds below are squared too: 0.002
            // corresponds to about 0.045 blocks/tick.
            double hSpeed = this.m_20184_().m_165925_();

            // Asymmetric EMA: slow rise, fast fall.
            this.smoothedHorizontalSpeed = hSpeed > this.smoothedHorizontalSpeed
                    ? this.smoothedHorizontalSpeed * 0.85 + hSpeed * 0.15
                    : this.smoothedHorizontalSpeed * 0.5  + hSpeed * 0.5;

            if (flyAnimHoldTicks > 0) flyAnimHoldTicks--;

            // Hovering clears any stale hold.
            if (flightHovering) flyAnimHoldTicks = 0;

            // The start and stop thresholds differ (0.002 versus 0.0003), and together with the
            // 50-tick hold this gives hysteresis so the flag cannot toggle every tick.
            if (!flyingMovingLocal && smoothedHorizontalSpeed > 0.002) {
                flyingMovingLocal = true;
                // Keep the flag set for at least this many ticks once movement starts.
                flyAnimHoldTicks = 50;
            } else if (flyingMovingLocal && smoothedHorizontalSpeed < 0.0003 && flyAnimHoldTicks <= 0) {
                flyingMovingLocal = false;
            }

            moving = flyingMovingLocal;
        } else {
            moving = false;
            smoothedHorizontalSpeed = 0.0;
            flyAnimHoldTicks        = 0;
        }

        // Written only on a change, to avoid redundant data-tracker writes.
        if (moving != this.f_19804_.m_135370_(DATA_IS_FLYING_MOVING)) {
            this.f_19804_.m_135381_(DATA_IS_FLYING_MOVING, moving);
        }
    }

    /**
     * Server-authoritative ground-movement flag. Uses {@link MovementHysteresis} to debounce the
     * speed threshold, so brief velocity dips during collision / pathfinding jitter don't
     * flicker the synched boolean.
     */
    private void tickGroundMoving() {
        if (this.m_9236_().f_46443_) return;

        boolean moving;
        if (this.isFlying() || this.isTakingOff() || this.isLanding()) {
            // The debouncer is reset while airborne, so on landing it starts from a clean state.
            groundMovement.reset();
            moving = false;
        } else {
            moving = groundMovement.tick(this, GROUND_MOVE_EPSILON_SQR);
        }

        if (moving != this.f_19804_.m_135370_(DATA_IS_GROUND_MOVING)) {
            this.f_19804_.m_135381_(DATA_IS_GROUND_MOVING, moving);
        }
    }

    // ── Convenience: pre-built flight goals ─────────────────────────────────

    /**
     * Registers the three standard flight goals:
     * {@link TakeoffGoal} &rarr; {@link FlightWanderGoal} &rarr; {@link LandingGoal}.
     *
     * <p>Choose the priorities to control interleaving with other goals.
     * Override the inner goal classes to customise the flight behaviour.</p>
     *
     * @param takeoffPriority  priority for take-off (lower = higher priority)
     * @param wanderPriority   priority for mid-flight wandering
     * @param landingPriority  priority for landing
     */
    protected void registerFlightGoals(int takeoffPriority, int wanderPriority, int landingPriority) {
        this.f_21345_.m_25352_(takeoffPriority, new TakeoffGoal());
        this.f_21345_.m_25352_(wanderPriority,  new FlightWanderGoal());
        this.f_21345_.m_25352_(landingPriority, new LandingGoal());
    }

    // ── Pre-built flight goal inner classes ─────────────────────────────────

    /**
     * Take-off: applies an upward lift each tick until {@link #shouldCompleteTakeoff()} returns true.
     * Subclasses gate {@link #shouldCompleteTakeoff()}.
     */
    protected class TakeoffGoal extends Goal {
        protected int takeoffTicks;

        public TakeoffGoal() {}

        @Override
        public boolean m_8036_() {
            // All three flags must be clear and the rest timer must have expired;
            // shouldStayGrounded can veto this permanently.
            return !isFlying() && !isTakingOff() && !isLanding()
                    && groundRestTimer <= 0 && !shouldStayGrounded();
        }

        @Override
        public boolean m_8045_() {
            // The goal ends when completeTakeoff clears the flag; with the default
            // shouldCompleteTakeoff that happens on the first tick.
            return isTakingOff();
        }

        @Override
        public void m_8056_() {
            takeoffTicks = 0;
            beginTakeoff();
        }

        @Override
        public void m_8037_() {
            takeoffTicks++;

            // Always lift — the entity pops up before gliding away.
            Vec3 vel = AbstractFlyingEntity.this.m_20184_();
            // Horizontal drift is damped to 60% and the lift is raised only, never lowered, so the
            // initial 0.3 burst is kept until it decays.
            if (vel.f_82480_ < getTakeoffLiftSpeed()) {
                AbstractFlyingEntity.this.m_20334_(
                        vel.f_82479_ * 0.6,
                        getTakeoffLiftSpeed(),
                        vel.f_82481_ * 0.6);
            }

            // Transition out once the subclass decides lift-off is sufficient.
            if (shouldCompleteTakeoff()) {
                AbstractFlyingEntity.this.completeTakeoff();
            }
        }

        /** Return true when the entity has gained enough height to transition to flight. */
        protected boolean shouldCompleteTakeoff() { return true; }
    }

    // ── Centralised flight wander ────────────────────────────────────────────

    /**
     * Centralised wander behaviour for flying entities.
     *
     * <p>Flight time expired &rarr; seek ground, then begin landing.</p>
     * <p>Navigation done &rarr; hover for a while, then pick a new random target.</p>
     */
    protected class FlightWanderGoal extends Goal {

        private int hoverTicksRemaining;

        public FlightWanderGoal() {
            this.m_7021_(EnumSet.of(Goal.Flag.MOVE));
        }

        @Override
        public boolean m_8036_() {
            // Starts only after takeoff is finished, but m_8045_ tolerates isTakingOff so a
            // running goal is not dropped.
            return isFlying() && !isTakingOff() && !isLanding();
        }

        @Override
        public boolean m_8045_() {
            return isFlying() && !isLanding();
        }

        @Override
        public void m_8056_() {
            seekingGround = false;
            flightHovering = false;
            hoverTicksRemaining = 0;
        }

        @Override
        public void m_8037_() {
            if (isTakingOff()) return;

            // Once seeking ground, the goal keeps steering itself downward until it is low enough,
            // ignoring navigation.
            if (seekingGround) { tickSeekGround(); return; }

            // Phase 1: forced landing after duration elapses.
            if (flightDurationTimer >= maxFlightTicks) {
                seekingGround = true;
                flightHovering = false;
                // The path is stopped so the navigator does not fight the manual descent velocity.
                AbstractFlyingEntity.this.m_21573_().m_26573_();
                return;
            }

            // Waits for the current path to finish before hovering.
            if (!AbstractFlyingEntity.this.m_21573_().m_26571_()) return;

            // Phase 2: mid-flight hover pause.
            if (hoverTicksRemaining > 0) {
                hoverTicksRemaining--;
                Vec3 motion = AbstractFlyingEntity.this.m_20184_();
                // Damps all velocity to 60% each tick, so the entity settles into a hover.
                AbstractFlyingEntity.this.m_20334_(motion.f_82479_ * 0.6, motion.f_82480_ * 0.6, motion.f_82481_ * 0.6);

                if (hoverTicksRemaining == 0) {
                    flightHovering = false;
                    Vec3 next = findFlightWanderTarget();
                    // If no target was found, the navigator stays idle and the next tick starts a
                    // new hover.
                    if (next != null) {
                        AbstractFlyingEntity.this.m_21573_().m_26519_(next.f_82479_, next.f_82480_, next.f_82481_, 1.0);
                    }
                }
                return;
            }

            // Phase 3: enter hover pause.
            flightHovering = true;
            hoverTicksRemaining = computeFlightHoverTicks();
        }

        private void tickSeekGround() {
            double groundY = findGroundY(AbstractFlyingEntity.this.m_20185_(), AbstractFlyingEntity.this.m_20189_());
            double heightAbove = AbstractFlyingEntity.this.m_20186_() - groundY;

            // Below the approach altitude, 4 blocks by default, control passes to LandingGoal.
            if (heightAbove <= getLandingApproachAltitude()) {
                seekingGround = false;
                beginLanding();
                return;
            }

            double forward = getDescentForwardSpeed();
            double descentMax = getLandingDescentSpeed() * 2.0;
            // Descent scales at 3% of the height, clamped to between 1x and 2x the landing speed:
            // 0.08 to 0.16 by default, with 0.16 reached at about 5.3 blocks up.
            double descent = Mth.m_14008_(heightAbove * 0.03, getLandingDescentSpeed(), descentMax);

            // On hitting a wall, the entity turns 15 degrees per tick, slows its forward speed and
            // descends at the maximum rate to slide away.
            if (AbstractFlyingEntity.this.f_19862_) {
                float wallYaw = AbstractFlyingEntity.this.m_146908_() + 15.0f;
                AbstractFlyingEntity.this.m_146922_(wallYaw);

                forward *= 0.4;
                descent = descentMax;
            }

            float yaw = (float) Math.toRadians(AbstractFlyingEntity.this.m_146908_());
            AbstractFlyingEntity.this.m_20334_(
                    -Math.sin(yaw) * forward,
                    -descent,
                    Math.cos(yaw) * forward);
        }
    }

    /**
     * Landing: smoothly descends to the ground.
     * Subclasses override {@link #shouldCompleteLanding()} for completion checks.
     */
    protected class LandingGoal extends Goal {
        protected int landingTicks;

        public LandingGoal() {
            this.m_7021_(EnumSet.of(Goal.Flag.MOVE));
        }

        @Override
        public boolean m_8036_() {
            return isLanding();
        }

        @Override
        public boolean m_8045_() {
            return isLanding();
        }

        @Override
        public void m_8056_() {
            landingTicks = 0;
        }

        @Override
        public void m_8037_() {
            landingTicks++;

            Vec3 motion = AbstractFlyingEntity.this.m_20184_();

            double descentSpeed = computeDescentSpeed();

            // Horizontal motion decays to 90% per tick while the vertical speed is set outright
            // each tick.
            AbstractFlyingEntity.this.m_20334_(
                    motion.f_82479_ * 0.9,
                    descentSpeed,
                    motion.f_82481_ * 0.9);

            // The timeout ends the landing even if ground contact is never detected, 100 ticks by
            // default.
            if (landingTicks >= getMaxLandingTicks() || shouldCompleteLanding()) {
                AbstractFlyingEntity.this.completeLanding();
            }
        }

        private double computeDescentSpeed() {
            double heightAbove = AbstractFlyingEntity.this.m_20186_() - findGroundY(AbstractFlyingEntity.this.m_20185_(), AbstractFlyingEntity.this.m_20189_());
            // Slows down near the ground, but never below 0.03 blocks/tick.
            return -Math.max(0.03, Math.min(getLandingDescentSpeed(), heightAbove * 0.06));
        }

        /** Completion check. Default: on ground, vertically collided, in water, or within 0.1 blocks of the ground. */
        protected boolean shouldCompleteLanding() {
            // Water counts as landed, so the entity does not sink while still in its landing
            // state.
            if (AbstractFlyingEntity.this.m_20096_() ||
                    AbstractFlyingEntity.this.f_19863_ ||
                    AbstractFlyingEntity.this.m_20069_()) return true;
            double distToGround = AbstractFlyingEntity.this.m_20186_() - findGroundY(AbstractFlyingEntity.this.m_20185_(), AbstractFlyingEntity.this.m_20189_());
            return distToGround < 0.1;
        }
    }
}
