package net.lorlelio.deluxelib.entity.ai.pathing;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Steering point along a mob's navigation {@link Path}. Passed nodes are skipped, and the path cursor is
 * pulled forward across same-level nodes as far as they stay directly walkable, re-checked rather than
 * assumed.
 *
 * <p>The point sits a lookahead distance along the remaining path, so the mob turns early instead of
 * at the corner.
 */
public final class PathCarrot {

    private static final double SAMPLE_STEP = 0.5;
    /** Ticks between string-pull re-scans of an unchanged path. */
    private static final int PULL_RESCAN_TICKS = 4;
    /** Farther away than this a node is never pulled. */
    private static final double PULL_MAX_DISTANCE = 12.0;

    /** minimum leg-passed radius, in blocks */
    private static final double PASSED_RADIUS_MIN = 0.75;

    /** ticks of travel folded into the leg-passed radius. */
    private static final double PASSED_RADIUS_TICKS = 2.0;

    private Path lastPath;
    private int lastScanTick = Integer.MIN_VALUE;

    /**
     * Current steering target for {@code mob} at {@code lookahead} along the (string-pulled) path.
     * Advances past passed nodes first. Null when no active path remains; the caller falls back to the
     * nav wanted position.
     */
    @Nullable
    public Vec3 steerPoint(@NotNull Mob mob, double lookahead) {
        final Path path = mob.m_21573_().m_26570_();
        if (path == null || path.m_77392_()) {
            this.lastPath = null;
            return null;
        }
        // Passed nodes are skipped before the emptiness check, because skipping them can finish
        // the path.
        advancePastPassedNodes(mob, path);
        if (path.m_77392_()) {
            // Fully traversed.
            this.lastPath = null;
            return null;
        }

        // The string pull runs immediately for a new path, then only every 4 ticks. Otherwise it
        // would re-sample collisions every tick.
        if (path != this.lastPath || mob.f_19797_ - this.lastScanTick >= PULL_RESCAN_TICKS) {
            this.lastPath = path;
            this.lastScanTick = mob.f_19797_;
            stringPull(mob, path);
        }
        return carrotAlong(mob, path, lookahead);
    }

    /**
     * {@code true} when the point at horizontal offset ({@code dx}, {@code dz}) from the mob lies behind
     * the current horizontal velocity and within {@link #PASSED_RADIUS_MIN} or half the mob width plus
     * {@link #PASSED_RADIUS_TICKS} ticks of travel. Always {@code false} while nearly stopped.
     */
    public static boolean hasPassed(@NotNull final Mob mob, final double dx, final double dz) {
        final Vec3 velocity = mob.m_20184_();
        final double speed = velocity.m_165924_();
        if (speed < 1.0e-3) return false;
        // Example: a 0.6-wide mob at 0.3 per tick gives max(0.75, 0.3 + 0.6) = 0.9 blocks.
        final double radius = Math.max(PASSED_RADIUS_MIN,
                mob.m_20205_() * 0.5 + speed * PASSED_RADIUS_TICKS);
        if (dx * dx + dz * dz > radius * radius) return false;
        // A negative dot product with the velocity means the point is behind the direction of
        // travel.
        return dx * velocity.f_82479_ + dz * velocity.f_82481_ < 0.0;
    }

    /** Advances the nav cursor past nodes the mob has already passed. */
    private static void advancePastPassedNodes(final Mob mob, final Path path) {
        int index = path.m_77399_();
        final int from = index;
        // The walk stops at the first node that is not passed, so the cursor never jumps past a
        // node still ahead.
        while (index < path.m_77398_()) {
            final Vec3 node = path.m_77382_(mob, index);
            if (!hasPassed(mob, node.f_82479_ - mob.m_20185_(), node.f_82481_ - mob.m_20189_())) break;
            index++;
        }
        if (index > from) path.m_77393_(index);
    }

    /**
     * Pulls the path cursor forward to the farthest node of the level run after the cursor that is within
     * {@link #PULL_MAX_DISTANCE} and directly walkable from the mob's position.
     */
    private static void stringPull(final Mob mob, final Path path) {
        final int first = path.m_77399_();
        // At least one node after the cursor is required, or there is nothing to pull toward.
        if (first + 1 >= path.m_77398_()) return;
        final int levelY = path.m_77375_(first).f_77272_;

        // Only pull when the feet are near the level of the cursor node.
        final double feetY = mob.m_20186_();
        if (Math.abs(feetY - levelY) > 1.0) return;

        final Vec3 from = mob.m_20182_();
        int lastWalkable = first;
        for (int i = first + 1; i < path.m_77398_(); i++) {
            // Any change in node height ends the run, so the pull never crosses steps or drops.
            if (path.m_77375_(i).f_77272_ != levelY) break;
            final Vec3 node = path.m_77382_(mob, i);
            if (horizontalDistSqr(from, node) > PULL_MAX_DISTANCE * PULL_MAX_DISTANCE) break;
            // The first blocked node stops the scan. Later walkable nodes are not reached through
            // an obstacle.
            if (!directlyWalkable(mob, from, node, levelY)) break;
            lastWalkable = i;
        }
        if (lastWalkable > first) {
            path.m_77393_(lastWalkable);
        }
    }

    /**
     * Point {@code lookahead} horizontal blocks along the path, starting at the mob's position and
     * following the nodes from the cursor on. Y is taken from the node of the segment the point lies on.
     */
    private static Vec3 carrotAlong(final Mob mob, final Path path, final double lookahead) {
        Vec3 segmentStart = mob.m_20182_();
        double budget = lookahead;
        for (int i = path.m_77399_(); i < path.m_77398_(); i++) {
            final Vec3 node = path.m_77382_(mob, i);
            final double segLen = Math.sqrt(horizontalDistSqr(segmentStart, node));
            // The segment-length guard skips zero-length segments, such as a node under the mob,
            // to avoid dividing by zero.
            if (segLen >= budget && segLen > 1.0e-4) {
                final double f = budget / segLen;
                return new Vec3(
                        segmentStart.f_82479_ + (node.f_82479_ - segmentStart.f_82479_) * f,
                        node.f_82480_,
                        segmentStart.f_82481_ + (node.f_82481_ - segmentStart.f_82481_) * f);
            }
            // Each consumed segment reduces the remaining lookahead budget. The next segment
            // starts from the node just reached.
            budget -= segLen;
            segmentStart = node;
        }
        // Path shorter than the lookahead: last node is the carrot.
        return segmentStart;
    }

    /**
     * Whether the mob can walk straight from {@code from} to {@code to} at the {@code feetY} plane: sampled
     * every {@link #SAMPLE_STEP} blocks, each sample needs a collision-free box, a fluid-free feet block
     * outside the excluded tag, and a fluid-free ground block with a sturdy top face.
     */
    private static boolean directlyWalkable(final Mob mob, final Vec3 from, final Vec3 to, final int feetY) {
        final Level level = mob.m_9236_();
        final double dx = to.f_82479_ - from.f_82479_;
        final double dz = to.f_82481_ - from.f_82481_;
        final double len = Math.sqrt(dx * dx + dz * dz);
        // A distance under one sample step is accepted without any checks.
        if (len < SAMPLE_STEP) return true;

        // Example: 2.1 blocks gives ceil(4.2) = 5 samples at t = 0.2 through 1.0. The start point
        // itself is never sampled.
        final int steps = (int) Math.ceil(len / SAMPLE_STEP);
        // The box uses 0.45 of the width instead of 0.5, so it is slightly narrower than the mob.
        // It is also inset 0.1 vertically so the floor and ceiling it touches do not count as
        // collisions.
        final float half = mob.m_20205_() * 0.45F;
        for (int s = 1; s <= steps; s++) {
            final double t = (double) s / steps;
            final double x = from.f_82479_ + dx * t;
            final double z = from.f_82481_ + dz * t;
            final AABB box = new AABB(x - half, feetY + 0.1, z - half,
                    x + half, feetY + mob.m_20206_() - 0.1, z + half);
            if (!level.m_45756_(mob, box)) return false;

            final BlockPos feet = BlockPos.m_274561_(x, feetY, z);
            final BlockState feetState = level.m_8055_(feet);
            if (!feetState.m_60819_().m_76178_()
                    || feetState.m_204336_(BlockTags.f_13076_)) {
                return false;
            }

            final BlockPos ground = feet.m_7495_();
            final BlockState groundState = level.m_8055_(ground);
            if (!groundState.m_60819_().m_76178_()
                    || !groundState.m_60783_(level, ground, Direction.UP)) {
                return false;
            }
        }
        return true;
    }

    private static double horizontalDistSqr(final Vec3 a, final Vec3 b) {
        final double dx = b.f_82479_ - a.f_82479_;
        final double dz = b.f_82481_ - a.f_82481_;
        return dx * dx + dz * dz;
    }
}
