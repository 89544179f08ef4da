package net.lorlelio.deluxelib.entity.ai.pathing;

import java.util.Locale;
import java.util.Set;

import net.lorlelio.deluxelib.debug.MotionProbe;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.level.pathfinder.PathFinder;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * A ground navigation that follows jump links:
 * <ol>
 * <li>path with {@link JumpPathFinder},</li>
 * <li>when the next node-pair is a {@link JumpLinks} edge, slow the approach
 *     to the takeoff node and solve a {@link LeapSolver.Leap} from the real
 *     friction and gravity,</li>
 * <li>suspend the move control and launch,</li>
 * <li>on ground contact, resume path following from the landing node.</li>
 * </ol>
 * Launch and landing hooks are left as overridable no-ops. Every decision
 * point emits a motion-probe line.
 */
public class JumpNavigation extends GroundPathNavigation {
    /** Min airborne ticks before ground contact is accepted as a landing. */
    private static final int MIN_AIR_TICKS = 2;
    /** Extra ticks beyond the planned flight before the jump is aborted. */
    private static final int AIR_GRACE_TICKS = 20;
    /** Max horizontal distance from the takeoff node center at which a launch is attempted. */
    private static final double LAUNCH_TOLERANCE = 0.75;
    /** Ticks allowed near a jump edge without launching before the path is dropped. */
    private static final int MAX_EDGE_WAIT = 20;
    /** Once the path cannot reach its goal, braking starts only within this
     *  many blocks of the end node. */
    private static final double UNREACHABLE_BRAKE_START = 2.5;
    /** Distance short of the end node at which the brake targets zero speed. */
    private static final double WAYPOINT_RELEASE = 0.45;
    /** Ground coast coefficient relating remaining distance to allowed speed. */
    private static final double COAST_FACTOR = 2.649;
    /** Lower bound on the braking speed cap. */
    private static final double MIN_BRAKE_SPEED = 0.15;
    /** Within this distance of a jump edge's takeoff the pace drops to
     *  {@link #APPROACH_SPEED_MODIFIER}. */
    private static final double APPROACH_BRAKE_DISTANCE = 2.0;
    private static final double APPROACH_SPEED_MODIFIER = 0.5;

    @Nullable
    private JumpLinks links;
    private JumpPathFinder jumpFinder;

    // Flight state. All coordinates are block coordinates of the jump edge.
    private boolean airborne;
    private int airTick;
    private int takeoffX, takeoffY, takeoffZ;
    private int landingX, landingY, landingZ;
    private int landingIndex;
    @Nullable
    private Path flightPath;
    private LeapSolver.@Nullable Leap flight;

    // Predicted trajectory for the motion probe.
    private double launchX, launchY, launchZ;
    private double dirX, dirZ;
    private double @Nullable [] predReach, predRise;

    // Launch-attempt tracking.
    private int waitingEdgeKey = Integer.MIN_VALUE;
    private int ticksWaited;
    private boolean fellReported;

    public JumpNavigation(Mob mob, Level level) {
        super(mob, level);
    }

    @Override
    protected PathFinder createPathFinder(int maxVisitedNodes) {
        this.links = new JumpLinks();
        JumpLinkEvaluator evaluator = new JumpLinkEvaluator(this.links, true);
        evaluator.setCanPassDoors(true);
        this.nodeEvaluator = evaluator;
        this.jumpFinder = new JumpPathFinder(evaluator, maxVisitedNodes, JumpPathFinder.DEFAULT_JUMP_COST);
        return this.jumpFinder;
    }

    /** The weight the planner puts on a jump edge (see {@link JumpPathFinder}). */
    public void setJumpCost(float jumpCost) {
        this.jumpFinder.setJumpCost(jumpCost);
    }

    public boolean isAirborne() {
        return this.airborne;
    }

    @Override
    public void tick() {
        if (this.airborne) {
            tickAirborne();
            return;
        }
        super.tick();
        if (!tryLaunch()) {
            brakeIntoUnreachableEnd();
        }
    }

    /**
     * When the path cannot reach the goal, caps the speed near the end node so
     * the mob slows down instead of overshooting: within
     * {@value #UNREACHABLE_BRAKE_START} blocks the allowed speed is
     * {@code sqrt((remaining - WAYPOINT_RELEASE) / COAST_FACTOR)}, never below
     * {@value #MIN_BRAKE_SPEED}. Only ever lowers the speed modifier.
     */
    private void brakeIntoUnreachableEnd() {
        Path path = this.getPath();
        if (path == null || path.isDone() || path.canReach()) return;
        Node end = path.getEndNode();
        // Horizontal distance only, to the centre of the end node's block; height is ignored, so
        // braking can start under or over the end node.
        double remaining = Math.hypot(this.mob.getX() - (end.x + 0.5), this.mob.getZ() - (end.z + 0.5));
        if (remaining > UNREACHABLE_BRAKE_START) return;

        double base = this.mob.getAttributeValue(Attributes.MOVEMENT_SPEED);
        // A zero or near-zero base speed would make the modifier cap divide by zero; such a mob is
        // left alone.
        if (base <= 1e-6) return;
        // Example: remaining 2.0 gives sqrt(1.55 / 2.649) ≈ 0.765; at 0.5 or less the root term
        // falls under the 0.15 floor, so 0.15 is used.
        double speedCap = Math.max(MIN_BRAKE_SPEED, Math.sqrt(Math.max(0, remaining - WAYPOINT_RELEASE) / COAST_FACTOR));
        // The cap is converted from absolute speed to a multiplier of the base attribute, because
        // that is what the move control takes.
        double modifierCap = speedCap / base;
        // Only ever lowers the speed: when the path's own modifier is already below the cap,
        // nothing changes.
        if (modifierCap < this.speedModifier) {
            Vec3 next = path.getNextEntityPos(this.mob);
            this.mob.getMoveControl().setWantedPosition(next.x, next.y, next.z, modifierCap);
        }
    }

    @Override
    @Nullable
    protected Path createPath(Set<BlockPos> targets, int regionOffset, boolean offsetUpward, int accuracy,
            float followRange) {
        Path created = super.createPath(targets, regionOffset, offsetUpward, accuracy, followRange);
        // Counting and reporting only run for a new path while the probe is active, so recomputing
        // the current path adds no work.
        if (created != null && created != this.getPath() && MotionProbe.active()) {
            int jumps = 0, maxDrop = 0;
            for (int i = 1; i < created.getNodeCount(); i++) {
                Node a = created.getNode(i - 1), b = created.getNode(i);
                if (this.links.isJump(a.x, a.y, a.z, b.x, b.y, b.z)) jumps++;
                // The drop is positive only for downward steps, so a path that only climbs reports
                // 0.
                maxDrop = Math.max(maxDrop, a.y - b.y);
            }
            Node first = created.getNode(0);
            Node last = created.getEndNode();
            // Sets the reported edge to the path's first and last node, so the PATH line carries
            // start and end rather than a jump edge.
            setEdge(first, last);
            report("PATH", null, 0.0, String.format(Locale.ROOT,
                    "nodos=%d llega=%b saltos=%d caida_max=%d caida_permitida=%d",
                    created.getNodeCount(), created.canReach(), jumps, maxDrop, this.mob.getMaxFallDistance()));
        }
        return created;
    }

    /**
     * @return {@code true} while a jump edge is being handled (approach, wait,
     *         launch or give-up), {@code false} when there is none.
     */
    private boolean tryLaunch() {
        Path path = this.getPath();
        if (path == null || path.isDone()) {
            resetWait();
            return false;
        }
        int next = path.getNextNodeIndex();

        // The edge under traversal: the current pair (already on the takeoff
        // node) or the upcoming pair (still walking onto it).
        int takeoffIndex = -1;
        // The current pair is checked first, so a mob already standing on a takeoff node keeps
        // that edge even if the next pair is also a jump.
        if (next >= 1 && next < path.getNodeCount() && isJumpEdge(path, next - 1)) {
            takeoffIndex = next - 1;
        } else if (next + 1 < path.getNodeCount() && isJumpEdge(path, next)) {
            takeoffIndex = next;
        }
        if (takeoffIndex < 0) {
            resetWait();
            return false;
        }
        boolean current = takeoffIndex == next - 1;
        Node from = path.getNode(takeoffIndex);
        Node to = path.getNode(takeoffIndex + 1);

        // The key only has to change when the edge changes; a collision between two edges would
        // keep the wait counter running across them.
        int edgeKey = Node.createHash(from.x, from.y, from.z) * 31 + Node.createHash(to.x, to.y, to.z);
        if (edgeKey != this.waitingEdgeKey) {
            this.waitingEdgeKey = edgeKey;
            this.ticksWaited = 0;
            this.fellReported = false;
        }
        setEdge(from, to);
        double distToTakeoff = Math.hypot(this.mob.getX() - (from.x + 0.5), this.mob.getZ() - (from.z + 0.5));
        // On the current edge the wait counts from anywhere; on the upcoming edge it counts only
        // within the braking distance.
        boolean near = current || distToTakeoff <= APPROACH_BRAKE_DISTANCE;
        if (near) this.ticksWaited++;

        // While off the ground no launch, give-up or brake is tried; the edge still counts as
        // handled, so the unreachable-end brake stays off.
        if (!this.mob.onGround()) {
            if (current && !this.fellReported) {
                // Off the ground on a jump edge without having launched.
                this.fellReported = true;
                report("FELL", null, distToTakeoff, "en el aire sobre una arista de salto sin haber despegado");
            }
            return true;
        }
        // After more than 20 counted ticks without launching, the path is dropped so the next path
        // request can find another route.
        if (this.ticksWaited > MAX_EDGE_WAIT) {
            report("GIVE_UP", null, distToTakeoff,
                    (current ? "actual" : "aproximacion") + " sin despegar en " + MAX_EDGE_WAIT + " ticks");
            resetWait();
            super.stop();
            return true;
        }
        // Slow down near the takeoff so the launch starts from a lower speed.
        if (near) brakeToward(from);
        // Beyond 0.75 blocks from the takeoff centre the solver is not run and the mob keeps
        // walking in.
        if (distToTakeoff > LAUNCH_TOLERANCE) {
            report("EDGE", null, distToTakeoff, current ? "actual" : "aproximacion");
            return true;
        }

        Level level = this.mob.level();
        BlockPos below = this.mob.getBlockPosBelowThatAffectsMyMovement();
        double friction = level.getBlockState(below).getFriction(level, below, this.mob);
        // Friction and gravity are read at launch time, so ice or changed gravity give a different
        // arc for the same edge.
        double gravity = this.mob.getGravity();
        double x0 = this.mob.getX(), y0 = this.mob.getY(), z0 = this.mob.getZ();
        ArcClearance.SolidProbe solid = (x, y, z) -> {
            BlockPos pos = new BlockPos(x, y, z);
            return !level.getBlockState(pos).getCollisionShape(level, pos).isEmpty();
        };
        // Solve a leap to the landing node whose arc does not clip a solid block.
        LeapSolver.Leap leap = LeapSolver.solve(to.x + 0.5 - x0, to.y - y0, to.z + 0.5 - z0,
                LeapSolver.DEFAULT_MAX_VY, LeapSolver.DEFAULT_MAX_VH, gravity, friction,
                l -> ArcClearance.isClear(x0, y0, z0, l, this.mob.getBbWidth(), this.mob.getBbHeight(), solid,
                        gravity, friction));
        if (leap == null) {
            // From the takeoff node itself the edge cannot be flown, so the path is dropped; while
            // still approaching, the next tick may succeed from a better spot.
            if (current) {
                // No arc at this friction/gravity from the takeoff node: re-path.
                report("RESOLVE_FAIL", null, distToTakeoff, String.format(Locale.ROOT,
                        "actual, sin arco; se recalcula la ruta (friccion=%.3f gravedad=%.3f)", friction, gravity));
                resetWait();
                super.stop();
            } else {
                report("EDGE", null, distToTakeoff, "aproximacion, sin arco todavia");
            }
            return true;
        }

        // An approach launch skips the takeoff node, otherwise the path would still be steering
        // back toward it during flight.
        if (!current) {
            // Advance the path so the landing is the next node.
            path.setNextNodeIndex(takeoffIndex + 1);
        }
        launch(leap, takeoffIndex + 1, distToTakeoff, friction, gravity);
        return true;
    }

    /** @return whether the edge {@code from -> from+1} in {@code path} is a jump edge. */
    private boolean isJumpEdge(Path path, int fromIndex) {
        Node a = path.getNode(fromIndex);
        Node b = path.getNode(fromIndex + 1);
        return this.links.isJump(a.x, a.y, a.z, b.x, b.y, b.z);
    }

    private void brakeToward(Node takeoff) {
        this.mob.getMoveControl().setWantedPosition(
                takeoff.x + 0.5, takeoff.y, takeoff.z + 0.5,
                Math.min(this.speedModifier, APPROACH_SPEED_MODIFIER));
    }

    private void launch(LeapSolver.Leap leap, int landingIndex, double distToTakeoff,
            double friction, double gravity) {
        double vh = Math.hypot(leap.vx(), leap.vz());
        this.launchX = this.mob.getX();
        this.launchY = this.mob.getY();
        this.launchZ = this.mob.getZ();
        this.dirX = vh > 1.0e-9 ? leap.vx() / vh : 0.0;
        this.dirZ = vh > 1.0e-9 ? leap.vz() / vh : 0.0;
        // The predicted curve covers the planned flight plus both margins, so every tick until
        // abort or landing has a prediction.
        int horizon = leap.airTicks() + AIR_GRACE_TICKS + MIN_AIR_TICKS;
        this.predReach = LeapSolver.reachTrajectory(vh, horizon, friction);
        this.predRise = LeapSolver.riseTrajectory(leap.vy(), horizon, gravity);

        this.mob.setDeltaMovement(new Vec3(leap.vx(), leap.vy(), leap.vz()));
        // Marks the velocity as changed so the new motion is sent to clients.
        this.mob.hasImpulse = true;
        // Face the direction of motion: steering is suspended during the flight.
        float yaw = (float) (Mth.atan2(leap.vz(), leap.vx()) * Mth.RAD_TO_DEG) - 90.0f;
        this.mob.setYRot(yaw);
        this.mob.setYBodyRot(yaw);
        this.mob.setYHeadRot(yaw);
        this.airborne = true;
        this.airTick = 0;
        this.flight = leap;
        this.flightPath = this.getPath();
        this.landingIndex = landingIndex;
        // Move control is paused so it does not steer against the launch velocity; other controls
        // are left running.
        suspendMoveControl(true);

        report("LAUNCH", leap, distToTakeoff, "");
        this.resetWait();
        onLaunch(leap);
    }

    private void tickAirborne() {
        this.airTick++;
        Path path = this.getPath();
        // Pinning the next node every tick stops path following from advancing or rewinding while
        // the mob is in the air. A path requested during the flight is left as it is.
        boolean onFlownPath = path != null && path == this.flightPath && this.landingIndex < path.getNodeCount();
        if (onFlownPath) {
            path.setNextNodeIndex(this.landingIndex);
        }
        double distToTakeoff = Math.hypot(this.mob.getX() - (this.takeoffX + 0.5), this.mob.getZ() - (this.takeoffZ + 0.5));
        report("AIR", this.flight, distToTakeoff, "");

        // Ground contact in the first tick after launch is ignored, as the mob may still be
        // touching the takeoff block.
        if (this.mob.onGround() && this.airTick >= MIN_AIR_TICKS) {
            double landingError = Math.hypot(
                    this.mob.getX() - (this.landingX + 0.5),
                    this.mob.getZ() - (this.landingZ + 0.5));
            report("LAND", this.flight, distToTakeoff, String.format(Locale.ROOT,
                    "error_horiz=%.3f error_vert=%.3f contacto_esperado=%d",
                    landingError, this.mob.getY() - this.landingY, this.flight.airTicks() + 1));
            // The flown edge is behind the mob, so path following goes on past the landing node
            // rather than taking that edge as the current one again.
            if (onFlownPath) {
                path.setNextNodeIndex(this.landingIndex + 1);
            }
            endFlight();
            return;
        }
        // If the flight runs past the plan plus the grace ticks, give up on it
        // and drop the path.
        if (this.airTick > this.flight.airTicks() + AIR_GRACE_TICKS) {
            report("ABORT", this.flight, distToTakeoff, "vuelo mas largo que el previsto + margen");
            endFlight();
            super.stop();
        }
    }

    private void endFlight() {
        this.airborne = false;
        suspendMoveControl(false);
        onLand();
    }

    @Override
    public void stop() {
        // Clears the wait state so a later path does not carry over a counter from an old edge.
        this.resetWait();
        super.stop();
    }

    private void setEdge(Node from, Node to) {
        this.takeoffX = from.x; this.takeoffY = from.y; this.takeoffZ = from.z;
        this.landingX = to.x; this.landingY = to.y; this.landingZ = to.z;
    }

    private void resetWait() {
        this.waitingEdgeKey = Integer.MIN_VALUE;
        this.ticksWaited = 0;
        this.fellReported = false;
    }

    private void suspendMoveControl(boolean suspended) {
        // Other move controls cannot be paused; with them the mob is steered during flight.
        if (this.mob.getMoveControl() instanceof DirectionalMoveControl<?> control) {
            control.setSuspended(suspended);
        }
    }

    private void report(String phase, @Nullable LeapSolver.Leap leap, double distToTakeoff, String detail) {
        if (!MotionProbe.active()) return;
        Vec3 v = this.mob.getDeltaMovement();
        double predX = Double.NaN, predY = Double.NaN, predZ = Double.NaN;
        // The prediction is only filled for ticks it covers; otherwise NaN marks it as missing.
        if (this.airborne && this.predReach != null && this.airTick < this.predReach.length) {
            predX = this.launchX + this.dirX * this.predReach[this.airTick];
            predY = this.launchY + this.predRise[this.airTick];
            predZ = this.launchZ + this.dirZ * this.predReach[this.airTick];
        }
        MotionProbe.jump(this.mob, new MotionProbe.Jump(phase, this.airborne ? this.airTick : 0,
                this.takeoffX, this.takeoffY, this.takeoffZ,
                this.landingX, this.landingY, this.landingZ,
                this.mob.getX(), this.mob.getY(), this.mob.getZ(),
                distToTakeoff, v.x, v.y, v.z, this.mob.onGround(),
                leap == null ? 0 : leap.vx(), leap == null ? 0 : leap.vy(), leap == null ? 0 : leap.vz(),
                leap == null ? 0 : leap.airTicks(), this.ticksWaited, detail,
                predX, predY, predZ));
    }

    /** Fired at {@link #launch}. */
    protected void onLaunch(LeapSolver.Leap leap) {
    }

    /** Fired when the jump ends (ground contact or aborted flight). */
    protected void onLand() {
    }
}
