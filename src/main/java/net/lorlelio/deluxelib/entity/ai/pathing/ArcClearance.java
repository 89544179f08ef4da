package net.lorlelio.deluxelib.entity.ai.pathing;

/**
 * Collision-walks a leap as the mob's own box would fly it along the launch direction. A solid
 * is reported when the footprint actually overlaps it, not when a thin column up the middle
 * happens to be empty.
 */
public final class ArcClearance {

    private static final double MAX_STEP = 0.2;
    private static final double EPSILON = 1.0e-4;

    private ArcClearance() {}

    /** Uses the default gravity (0.08) and launch friction (0.6). */
    public static boolean isClear(double originX, double originY, double originZ,
            LeapSolver.Leap leap, double width, double height, SolidProbe solid) {
        return isClear(originX, originY, originZ, leap, width, height, solid, LeapSolver.GRAVITY, LeapSolver.STONE_FRICTION);
    }

    /**
     * Sweeps the box along the leap's arc in steps of at most {@code MAX_STEP}; returns false as
     * soon as any sample overlaps a solid block.
     */
    public static boolean isClear(double originX, double originY, double originZ,
            LeapSolver.Leap leap, double width, double height, SolidProbe solid,
            double gravity, double horizontalFriction) {
        double horizontal = Math.hypot(leap.vx(), leap.vz());
        // A straight-up leap has no direction, so the unit vector is zero and the sweep only moves
        // vertically.
        double unitX = horizontal <= 1.0e-9 ? 0.0 : leap.vx() / horizontal;
        double unitZ = horizontal <= 1.0e-9 ? 0.0 : leap.vz() / horizontal;

        // One frame beyond the air ticks gives the trajectories a final sample, so the loop can
        // read index tick + 1 up to airTicks + 1.
        int frames = leap.airTicks() + 1;
        double[] forward = LeapSolver.reachTrajectory(horizontal, frames, horizontalFriction);
        double[] rise = LeapSolver.riseTrajectory(leap.vy(), frames, gravity);
        // Hold the final height so the last segment does not sweep below the landing.
        rise[frames] = rise[leap.airTicks()];

        double half = width * 0.5;
        for (int tick = 0; tick <= leap.airTicks(); tick++) {
            // Each tick is split into sub-steps no longer than MAX_STEP, so a fast leap cannot
            // step over a one-block wall. A 0.9-block move becomes 5 samples.
            double deltaForward = forward[tick + 1] - forward[tick];
            double deltaRise = rise[tick + 1] - rise[tick];
            int segments = Math.max(1, (int) Math.ceil(
                    Math.hypot(deltaForward, deltaRise) / MAX_STEP));
            // Sampling starts at segment 1, so the starting spot itself is never tested.
            for (int segment = 1; segment <= segments; segment++) {
                double fraction = (double) segment / segments;
                double distance = forward[tick] + deltaForward * fraction;
                // The box's bottom edge is at y, with height upward; x and z are the centre.
                double y = originY + rise[tick] + deltaRise * fraction;
                if (overlapsSolid(originX + unitX * distance, y, originZ + unitZ * distance,
                        half, height, solid)) return false;
            }
        }
        return true;
    }

    /** Inset by {@code EPSILON} so a box exactly touching a block face does not count as overlapping it. */
    private static boolean overlapsSolid(double centerX, double footY, double centerZ,
            double half, double height, SolidProbe solid) {
        int loX = (int) Math.floor(centerX - half + EPSILON);
        int hiX = (int) Math.floor(centerX + half - EPSILON);
        int loY = (int) Math.floor(footY + EPSILON);
        // The top bound is footY + height minus EPSILON, so a box whose top lies exactly on a
        // block face does not reach into the block above.
        int hiY = (int) Math.floor(footY + height - EPSILON);
        int loZ = (int) Math.floor(centerZ - half + EPSILON);
        int hiZ = (int) Math.floor(centerZ + half - EPSILON);
        for (int x = loX; x <= hiX; x++) {
            for (int y = loY; y <= hiY; y++) {
                for (int z = loZ; z <= hiZ; z++) {
                    if (solid.solidAt(x, y, z)) return true;
                }
            }
        }
        return false;
    }

    /** Erased so the pathing layer never sees a Minecraft type. */
    @FunctionalInterface
    public interface SolidProbe {
        boolean solidAt(int x, int y, int z);
    }
}
