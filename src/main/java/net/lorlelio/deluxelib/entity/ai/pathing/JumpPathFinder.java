package net.lorlelio.deluxelib.entity.ai.pathing;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.util.profiling.metrics.MetricCategory;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.PathNavigationRegion;
import net.minecraft.world.level.pathfinder.BinaryHeap;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.level.pathfinder.PathFinder;
import net.minecraft.world.level.pathfinder.Target;

import org.jetbrains.annotations.Nullable;

/**
 * A* over jump links. A jump edge costs
 * <pre>c(u,v) = distance + M + m*distance</pre>
 * and walks cost their plain distance. {@code M} is {@link #jumpCost()}, a
 * flat surcharge per jump, and {@code m} is {@link #jumpCostPerBlock()}, an
 * extra cost per block of jump length.
 */
public class JumpPathFinder extends PathFinder {
    /** The default flat surcharge for a jump edge. */
    public static final float DEFAULT_JUMP_COST = 0f;

    /** The distance malus: this much of a leap's length again, on top of {@link #DEFAULT_JUMP_COST}. */
    public static final float DEFAULT_JUMP_COST_PER_BLOCK = 1f;

    /** Heuristic inflation applied to the distance estimate. */
    private static final float FUDGING = 1.5f;

    private final JumpLinkEvaluator evaluator;
    private final JumpLinks links;

    /** The flat surcharge for choosing any jump over its distance-equal walk. */
    private float jumpCost;

    /** Extra cost per block of jump length, on top of {@link #jumpCost}. */
    private float jumpCostPerBlock;

    /** Mirrors {@code PathFinder.maxVisitedNodes}, which the base class does not expose. */
    private final int maxVisitedNodes;

    /**
     * The evaluator writes into this array; a node with more than 32 neighbours would overflow it.
     */
    private final Node[] neighbors = new Node[32];
    private final BinaryHeap openSet = new BinaryHeap();

    public JumpPathFinder(JumpLinkEvaluator evaluator, int maxVisitedNodes, float jumpCost) {
        super(evaluator, maxVisitedNodes);
        this.evaluator = evaluator;
        this.links = evaluator.links();
        this.jumpCost = jumpCost;
        this.jumpCostPerBlock = DEFAULT_JUMP_COST_PER_BLOCK;
        this.maxVisitedNodes = maxVisitedNodes;
    }

    /** @return the flat surcharge taken for each jump edge. */
    public float jumpCost() {
        return this.jumpCost;
    }

    /** Sets the flat surcharge taken for each jump edge. */
    public void setJumpCost(float jumpCost) {
        this.jumpCost = jumpCost;
    }

    /** Sets the per-block premium over a walked edge of the same distance. */
    public void setJumpCostPerBlock(float perBlock) {
        this.jumpCostPerBlock = perBlock;
    }

    /** @return the per-block length surcharge (see {@link #setJumpCostPerBlock}). */
    public float jumpCostPerBlock() {
        return this.jumpCostPerBlock;
    }

    @Override
    protected float distance(Node first, Node second) {
        float base = super.distance(first, second);
        // Jump edges pay the flat surcharge plus the per-block premium.
        return this.links.isJump(first.x, first.y, first.z, second.x, second.y, second.z)
                ? base + this.jumpCost + this.jumpCostPerBlock * base
                : base;
    }

    @Override
    @Nullable
    public Path findPath(PathNavigationRegion region, Mob mob, Set<BlockPos> targetPositions,
                         float maxRange, int accuracy, float searchDepthMultiplier) {
        this.openSet.clear();
        this.evaluator.prepare(region, mob);
        try {
            Node start = this.evaluator.getStart();
            if (start == null) return null;
            // toMap throws if two positions map to the same Target.
            Map<Target, BlockPos> targets = targetPositions.stream()
                    .collect(Collectors.toMap(
                            p -> this.evaluator.getTarget(p.getX(), p.getY(), p.getZ()),
                            Function.identity()));
            return this.search(region.getProfiler(), start, targets, maxRange, accuracy, searchDepthMultiplier);
        } finally {
            this.evaluator.done();
        }
    }

    private Path search(ProfilerFiller profiler, Node start, Map<Target, BlockPos> targets,
                        float maxRange, int accuracy, float searchDepthMultiplier) {
        profiler.push("find_path");
        profiler.markForCharting(MetricCategory.PATH_FINDING);

        Set<Target> targetSet = targets.keySet();
        start.g = 0f;
        start.h = bestH(start, targetSet);
        start.f = start.h;
        this.openSet.clear();
        this.openSet.insert(start);

        Set<Target> reached = new HashSet<>(targetSet.size());
        Node goal = null;
        int visited = 0;
        // The pre-increment means at most budget - 1 nodes are expanded.
        int budget = (int) (this.maxVisitedNodes * searchDepthMultiplier);

        while (!this.openSet.isEmpty() && ++visited < budget) {
            Node current = this.openSet.pop();
            current.closed = true;

            for (Target target : targetSet) {
                if (current.distanceManhattan(target) <= accuracy) {
                    target.setReached();
                    reached.add(target);
                }
            }
            // Stops at the first node near any target; other targets may be unreached.
            if (!reached.isEmpty()) {
                goal = current;
                break;
            }
            // Nodes at the range limit are kept but not expanded.
            if (current.distanceTo(start) >= maxRange) {
                continue;
            }
            int count = this.evaluator.getNeighbors(this.neighbors, current);
            for (int i = 0; i < count; ++i) {
                Node neighbor = this.neighbors[i];
                float walked = current.walkedDistance + current.distanceTo(neighbor);
                float g = current.g + this.distance(current, neighbor) + neighbor.costMalus;
                if (walked < maxRange && (!neighbor.inOpenSet() || g < neighbor.g)) {
                    neighbor.walkedDistance = walked;
                    neighbor.cameFrom = current;
                    neighbor.g = g;
                    // Inflating h by 1.5 speeds up the search but can give a costlier path than
                    // the cheapest.
                    neighbor.h = bestH(neighbor, targetSet) * FUDGING;
                    if (neighbor.inOpenSet()) {
                        this.openSet.changeCost(neighbor, neighbor.g + neighbor.h);
                    } else {
                        neighbor.f = neighbor.g + neighbor.h;
                        this.openSet.insert(neighbor);
                    }
                }
            }
        }

        Optional<Path> path;
        if (goal != null) {
            Node from = goal;
            path = reached.stream()
                    .map(target -> reconstruct(from, targets.get(target), true))
                    .min(Comparator.comparingInt(Path::getNodeCount));
        } else {
            // With no target reached, each target's closest node seen gives a partial path; the
            // one ending nearest its target wins.
            path = targetSet.stream()
                    .map(target -> reconstruct(target.getBestNode(), targets.get(target), false))
                    .min(Comparator.comparingDouble(Path::getDistToTarget).thenComparingInt(Path::getNodeCount));
        }
        profiler.pop();
        return path.orElse(null);
    }

    private static float bestH(Node node, Set<Target> targetSet) {
        float best = Float.MAX_VALUE;
        // Also records the node as the best candidate for each target it improves.
        for (Target target : targetSet) {
            float h = node.distanceTo(target);
            // Every node scored here, including unexpanded ones, can become a target's best node
            // for a partial path.
            target.updateBest(h, node);
            best = Math.min(h, best);
        }
        return best;
    }

    private static Path reconstruct(Node end, BlockPos target, boolean reachesTarget) {
        List<Node> nodes = new ArrayList<>();
        Node node = end;
        while (node != null) {
            nodes.add(0, node);
            node = node.cameFrom;
        }
        return new Path(nodes, target, reachesTarget);
    }
}
