package net.lorlelio.deluxelib.combat;

/**
 * Motion helpers for melee: turning toward a target, leading it, and sizing a lunge.
 *
 * Pure math throughout: yaw in degrees, distances in blocks.
 */
public final class MeleeSteering {

    /** Per-tick horizontal velocity multiplier applied while airborne. */
    private static final double HORIZONTAL_DRAG = 0.91;

    private MeleeSteering() {}

    /** Yaw that points {@code (fromX, fromZ)} at {@code (toX, toZ)}, in Minecraft's convention. */
    public static float yawToward(double fromX, double fromZ, double toX, double toZ) {
        // atan2 measures from +X toward +Z, while Minecraft yaw 0 faces +Z, hence the 90 degree
        // shift. For example, a target due +Z gives atan2 = 90, so the yaw is 0.
        return (float) (Math.atan2(toZ - fromZ, toX - fromX) * (180.0 / Math.PI)) - 90.0F;
    }

    /**
     * Turn toward a target no faster than {@code maxDegreesPerTick}, shortest arc. Returns the
     * target once it is within reach so the mob settles rather than overshooting it.
     */
    public static float turnClamped(float currentYaw, float targetYaw, float maxDegreesPerTick) {
        // Wrapping first makes the turn take the shorter way. From 170 to -170 the raw difference
        // is -340, which wraps to +20.
        float difference = wrapDegrees(targetYaw - currentYaw);
        // Snapping to the target inside the step keeps the yaw from oscillating around it.
        if (Math.abs(difference) <= maxDegreesPerTick) return targetYaw;
        return wrapDegrees(currentYaw + Math.signum(difference) * maxDegreesPerTick);
    }

    /**
     * Where to aim so a strike lands given where the target is going. Projects the target forward
     * by its current velocity, capped at {@code maxLeadBlocks}.
     */
    public static double[] leadPosition(double targetX, double targetZ,
            double velocityX, double velocityZ, int ticksAhead, double maxLeadBlocks) {
        double leadX = velocityX * ticksAhead;
        double leadZ = velocityZ * ticksAhead;
        double distance = Math.hypot(leadX, leadZ);
        // The 1e-9 guard keeps a zero lead from dividing by zero when maxLeadBlocks is negative or
        // zero.
        if (distance > maxLeadBlocks && distance > 1e-9) {
            // Scaling both axes by one factor keeps the direction and shortens only the length. A
            // lead of (6, 8) capped at 5 becomes (3, 4).
            double scale = maxLeadBlocks / distance;
            leadX *= scale;
            leadZ *= scale;
        }
        return new double[] {targetX + leadX, targetZ + leadZ};
    }

    /**
     * Horizontal speed for a leap that should cover {@code distance} blocks in {@code ticks},
     * capped at {@code maxSpeed}.
     *
     * Inverts the geometric horizontal drag instead of assuming none: with drag a leap covers only
     * {@code (1 - 0.91^ticks) / 0.09} times its starting speed, so ignoring it falls short.
     */
    public static double lungeSpeed(double distance, int ticks, double maxSpeed) {
        // A zero or negative distance or tick count means no leap, so the speed is 0 rather than a
        // division by a non-positive effective tick count.
        if (distance <= 0 || ticks <= 0) return 0;
        // This is the sum of the geometric series of per-tick drag. For 10 ticks, (1 - 0.91^10) /
        // 0.09 ≈ 6.57, so 4 blocks needs about 0.61 blocks per tick instead of 0.4.
        double effectiveTicks = (1 - Math.pow(HORIZONTAL_DRAG, ticks)) / (1 - HORIZONTAL_DRAG);
        return Math.min(distance / effectiveTicks, maxSpeed);
    }

    private static float wrapDegrees(float degrees) {
        // Java's % keeps the sign of the dividend, so the result lies in (-360, 360) and both
        // corrections below are needed to land in [-180, 180).
        float wrapped = degrees % 360.0F;
        if (wrapped >= 180.0F) wrapped -= 360.0F;
        if (wrapped < -180.0F) wrapped += 360.0F;
        return wrapped;
    }
}
