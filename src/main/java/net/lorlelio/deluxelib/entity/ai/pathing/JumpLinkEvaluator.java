package net.lorlelio.deluxelib.entity.ai.pathing;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.PathNavigationRegion;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.level.pathfinder.WalkNodeEvaluator;

/**
 * A {@link WalkNodeEvaluator} that also offers jump edges to nearby landings, recording each one
 * in {@link JumpLinks}.
 */
public class JumpLinkEvaluator extends WalkNodeEvaluator {

    public static final int MAX_DISTANCE = 6;

    public static final int MAX_RISE = 3;
    public static final int MAX_DROP = 3;

    /**
     * Friction and gravity are part of the key, so a block or mob with different physics gets its
     * own set of solutions.
     */
    private record LeapKey(long shape, int rise, double friction, double gravity) {}

    /** Leap solutions shared across evaluators, keyed by offset shape, rise and physics. */
    private static final Map<LeapKey, List<LeapSolver.Leap>> LEAP_TABLE = new ConcurrentHashMap<>();

    private final JumpLinks links;
    /** When set, jumps are only offered while the mob has a live target. */
    private final boolean requireLiveTarget;

    /** Scratch position for block probes. */
    private final BlockPos.MutableBlockPos probePos = new BlockPos.MutableBlockPos();

    private final Stats stats = new Stats();
    /**
     * This value is public but not read inside this class.
     */
    public static final int TAKEOFF_SETBACK = 3;

    public JumpLinkEvaluator(JumpLinks links, boolean requireLiveTarget) {
        this.links = links;
        this.requireLiveTarget = requireLiveTarget;
    }

    /** Jump edges recorded during the current search. */
    public JumpLinks links() {
        return links;
    }

    public Stats stats() {
        return stats;
    }

    @Override
    public void prepare(PathNavigationRegion level, Mob mob) {
        super.prepare(level, mob);
        // The edges and stats from the last search are dropped here. After this, isJump only
        // reflects edges offered during the current search.
        this.links.clear();
        this.stats.reset();
    }

    /** Landing built with getNode so it is a real open/closed node the heap orders like any neighbor. */
    @Override
    public int getNeighbors(Node[] outputArray, Node node) {
        int neighbors = super.getNeighbors(outputArray, node);
        stats.expansions++;

        if (!jumpsEnabled()) return neighbors;

        long startNs = System.nanoTime();
        // Jumps are launched only from a full-block floor. The timer is still charged on this
        // early exit.
        if (!isFullBlockFloor(node.x, node.y, node.z)) {
            stats.nanos += System.nanoTime() - startNs;
            return neighbors;
        }
        // Open level ground all around needs no jumps.
        if (isFlatOpenGround(node)) {
            stats.gatedOut++;
            stats.nanos += System.nanoTime() - startNs;
            return neighbors;
        }

        // The friction of the block under the node feeds both the solver and the sweep, so
        // slippery takeoffs give different leaps.
        double friction = currentContext.getBlockState(probePos.set(node.x, node.y - 1, node.z))
                .getBlock().getFriction();
        double gravity = mob.getGravity();

        // At most one landing is taken per sector: the first offset in a ring that yields a
        // landing ends that ring.
        for (List<JumpOffsets.Offset> ring : JumpOffsets.bySector()) {
            // The neighbor buffer has a fixed size; jump edges may only fill spare room.
            if (neighbors >= outputArray.length) {
                stats.bufferFull++;
                break;
            }
            for (JumpOffsets.Offset offset : ring) {
                // Here the spare-room check is made only once per ring, and each ring adds at most
                // one node, so one more than the spare room is never written.
                Node landing = findLanding(node, offset, friction, gravity);
                if (landing != null) {
                    links.mark(node.x, node.y, node.z, landing.x, landing.y, landing.z);
                    outputArray[neighbors++] = landing;
                    stats.edges++;
                    break;
                }
            }
        }
        stats.nanos += System.nanoTime() - startNs;
        return neighbors;
    }

    /** True when the three blocks out along each axis, at this height, are all walkable. */
    private boolean isFlatOpenGround(Node node) {
        // The radius reuses MAX_RISE as its reach, checking 3 blocks out along each axis, but not
        // the diagonals.
        for (int radius = 1; radius <= MAX_RISE; radius++)
            if (getCachedPathType(node.x + radius, node.y, node.z) != PathType.WALKABLE
                    || getCachedPathType(node.x - radius, node.y, node.z) != PathType.WALKABLE
                    || getCachedPathType(node.x, node.y, node.z + radius) != PathType.WALKABLE
                    || getCachedPathType(node.x, node.y, node.z - radius) != PathType.WALKABLE)
                return false;
        return true;
    }

    private boolean jumpsEnabled() {
        if (!requireLiveTarget) return true;
        LivingEntity target = this.mob.getTarget();
        return target != null && target.isAlive();
    }

    /**
     * Highest walkable full-block landing at this offset, from {@code MAX_RISE} up to
     * {@code MAX_DROP} down, that some clear leap reaches; null if none.
     */
    private Node findLanding(Node from, JumpOffsets.Offset offset, double friction, double gravity) {
        int landingX = from.x + offset.dx();
        int landingZ = from.z + offset.dz();

        // The search starts at the highest rise, so the highest reachable landing wins.
        for (int rise = MAX_RISE; rise >= -MAX_DROP; rise--) {
            int landingY = from.y + rise;
            stats.landingChecks++;
            if (getCachedPathType(landingX, landingY, landingZ) != PathType.WALKABLE) continue;
            // Only full-block floors are accepted as landings.
            if (!isFullBlockFloor(landingX, landingY, landingZ)) continue;
            // A same-height landing with walkable ground in between is a plain walk, not a jump.
            if (rise == 0 && flatWalkBetween(from, offset)) {
                stats.prunedAsWalk++;
                continue;
            }
            stats.walkableLandings++;
            if (!clearLeapExists(from, offset, rise, friction, gravity)) continue;

            Node node = this.getNode(landingX, landingY, landingZ);
            // A closed node was already expanded, so offering it again would add nothing to the
            // search; the lower heights are tried instead.
            if (node.closed) continue;
            node.type = PathType.WALKABLE;
            // Max keeps any higher malus the node already carries.
            node.costMalus = Math.max(node.costMalus, this.mob.getPathfindingMalus(PathType.WALKABLE));
            return node;
        }
        return null;
    }

    private boolean flatWalkBetween(Node from, JumpOffsets.Offset offset) {
        return LineColumns.allWalkableBetween(offset.dx(), offset.dz(),
                (dx, dz) -> getCachedPathType(from.x + dx, from.y, from.z + dz) == PathType.WALKABLE);
    }

    private boolean clearLeapExists(Node from, JumpOffsets.Offset offset, int rise,
            double friction, double gravity) {
        // The key uses the canonical form of the offset, so offsets that differ only by symmetry
        // share one list of solutions. The list is computed using this offset's length.
        List<LeapSolver.Leap> solutions = LEAP_TABLE.computeIfAbsent(
                new LeapKey(JumpOffsets.canonicalKey(offset.dx(), offset.dz()), rise, friction, gravity),
                key -> allLeaps(offset.length(), key.rise(), key.friction(), key.gravity()));

        // Sweep with the mob's own box.
        double width = this.mob.getBbWidth();
        double height = this.mob.getBbHeight();
        ArcClearance.SolidProbe solid = this::solidAt;

        // Cached solutions point along +X; rotate each onto this offset's direction.
        double unitX = offset.dx() / offset.length();
        double unitZ = offset.dz() / offset.length();

        for (LeapSolver.Leap base : solutions) {
            double scale = base.vx();
            LeapSolver.Leap launch = new LeapSolver.Leap(scale * unitX, base.vy(), scale * unitZ,
                    base.airTicks());
            stats.clearanceSweeps++;
            // The sweep starts from the centre of the node's block, at floor height.
            if (ArcClearance.isClear(from.x + 0.5, from.y, from.z + 0.5,
                    launch, width, height, solid, gravity, friction)) return true;
        }
        return false;
    }

    /** Every solution the solver finds; the callback returns false so the solver keeps going. */
    private static List<LeapSolver.Leap> allLeaps(double distance, int rise, double friction, double gravity) {
        List<LeapSolver.Leap> leaps = new ArrayList<>();
        // The list is made immutable so the shared table can be read from many threads.
        LeapSolver.solve(distance, rise, 0.0, LeapSolver.DEFAULT_MAX_VY, LeapSolver.DEFAULT_MAX_VH,
                gravity, friction, leap -> {
                    leaps.add(leap);
                    return false;
                });
        return List.copyOf(leaps);
    }

    private boolean solidAt(int x, int y, int z) {
        BlockState state = currentContext.getBlockState(probePos.set(x, y, z));
        return !state.getCollisionShape(currentContext.level(), probePos).isEmpty();
    }

    private boolean isFullBlockFloor(int x, int y, int z) {
        // A node counts as a full-block floor when its standing height equals its block y, which
        // excludes slabs and other partial floors.
        return getFloorLevel(probePos.set(x, y, z)) == y;
    }

    public static final class Stats {

        public int expansions;
        public int gatedOut;
        public int landingChecks;
        public int prunedAsWalk;
        public int walkableLandings;
        public int clearanceSweeps;
        public int edges;
        public int bufferFull;
        public long nanos;

        void reset() {
            this.expansions = 0;
            this.gatedOut = 0;
            this.landingChecks = 0;
            this.prunedAsWalk = 0;
            this.walkableLandings = 0;
            this.clearanceSweeps = 0;
            this.edges = 0;
            this.bufferFull = 0;
            this.nanos = 0;
        }
    }
}
