/*
 * Computes launch velocities for a fixed-step leap that covers a given horizontal and vertical
 * offset. The trajectory helpers simulate motion tick by tick: position advances by the velocity,
 * then vertical speed loses gravity and is scaled by drag, while horizontal speed is only scaled
 * by drag. solve tries airtimes from shortest to longest and bisects each axis's launch speed
 * against those simulations. It returns the first leap the predicate accepts, or null if none is
 * accepted.
 */
package net.lorlelio.deluxelib.entity.ai.pathing;

import java.util.function.Predicate;

/**
 * Iterative solver for vanilla fixed-step leaps. Each tick applies the current velocity first,
 * then gravity, then air drag.
 */
public final class LeapSolver {

    public static final double GRAVITY = 0.08;
    public static final double VERTICAL_DRAG = 0.98;
    public static final double HORIZONTAL_DRAG = 0.91;
    public static final double MIN_VELOCITY = 0.003;
    public static final double STONE_FRICTION = 0.6;
    /**
     * Inclusive bounds on the vertical airtimes that solve tries, shortest first.
     */
    public static final int MIN_AIR_TICKS = 6;
    public static final int MAX_AIR_TICKS = 30;

    public static final double DEFAULT_MAX_VY = 0.8;
    public static final double DEFAULT_MAX_VH = 1.2;

    /**
     * Forty halvings shrink a bracket of [0, 0.8] to about 7e-13.
     */
    private static final int SEARCH_ITERATIONS = 40;

    private LeapSolver() {
    }

    /**
     * airTicks is the vertical tick count, while the horizontal speed is solved over one tick
     * more.
     */
    public record Leap(double vx, double vy, double vz, int airTicks) {
    }

    /**
     * Every helper applies this only from the second tick on, so a tiny launch speed is still used
     * on the first tick.
     */
    private static double clamp(double v) {
        return Math.abs(v) < MIN_VELOCITY ? 0 : v;
    }

    public static double riseAfter(double vy0, int ticks) {
        return riseAfter(vy0, ticks, GRAVITY);
    }

    public static double riseAfter(double vy0, int ticks, double gravity) {
        return riseTrajectory(vy0, ticks, gravity)[ticks];
    }

    public static double velocityAfter(double vy0, int ticks) {
        return velocityAfter(vy0, ticks, GRAVITY);
    }

    public static double velocityAfter(double vy0, int ticks, double gravity) {
        double v = vy0;
        for (int t = 0; t < ticks; t++) {
            if (t > 0) {
                v = clamp(v);
            }
            v = (v - gravity) * VERTICAL_DRAG;
        }
        return v;
    }

    /**
     * out[t] is the height after t ticks, with out[0] = 0; for example, vy0 = 0.42 gives out[1] =
     * 0.42, then a speed of (0.42 - 0.08) * 0.98 = 0.3332, so out[2] = 0.7532.
     */
    public static double[] riseTrajectory(double vy0, int ticks, double gravity) {
        double[] out = new double[ticks + 1];
        double v = vy0;
        for (int t = 0; t < ticks; t++) {
            if (t > 0) {
                v = clamp(v);
            }
            out[t + 1] = out[t] + v;
            v = (v - gravity) * VERTICAL_DRAG;
        }
        return out;
    }

    public static double reachAfterLaunch(double vh0, int ticks, double launchFriction) {
        return reachTrajectory(vh0, ticks, launchFriction)[ticks];
    }

    public static double[] reachTrajectory(double vh0, int ticks, double launchFriction) {
        double[] out = new double[ticks + 1];
        double v = vh0;
        for (int t = 0; t < ticks; t++) {
            if (t > 0) {
                v = clamp(v);
            }
            out[t + 1] = out[t] + v;
            // The first tick's decay also includes ground friction; for example, vh0 = 1 with
            // stone friction covers 1 in the first tick, then the speed becomes 1 * 0.6 * 0.91 =
            // 0.546, giving 1.546 after two ticks.
            v *= t == 0 ? launchFriction * HORIZONTAL_DRAG : HORIZONTAL_DRAG;
        }
        return out;
    }

    public static Leap solve(double dx, double dy, double dz, double maxVy, double maxVh) {
        return solve(dx, dy, dz, maxVy, maxVh, GRAVITY, STONE_FRICTION);
    }

    public static Leap solve(double dx, double dy, double dz, double maxVy, double maxVh,
                             double gravity, double launchFriction) {
        return solve(dx, dy, dz, maxVy, maxVh, gravity, launchFriction, leap -> true);
    }

    public static Leap solve(double dx, double dy, double dz, double maxVy, double maxVh,
                             double gravity, double launchFriction, Predicate<Leap> accept) {
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        // A target straight above or below gets a zero direction, and launchForReach returns 0 for
        // it, so vx and vz are both zero.
        double fx = horizontal <= 1.0e-6 ? 0 : dx / horizontal;
        double fz = horizontal <= 1.0e-6 ? 0 : dz / horizontal;

        for (int ticks = MIN_AIR_TICKS; ticks <= MAX_AIR_TICKS; ticks++) {
            double vy = launchForRise(dy, ticks, maxVy, gravity);
            if (Double.isNaN(vy)) {
                continue;
            }
            // The horizontal reach is solved over ticks + 1 steps, one more than the vertical
            // rise.
            double vh = launchForReach(horizontal, ticks + 1, maxVh, launchFriction);
            if (Double.isNaN(vh)) {
                continue;
            }
            Leap leap = new Leap(fx * vh, vy, fz * vh, ticks);
            // Because the loop counts upward, the first accepted leap has the fewest air ticks.
            if (accept.test(leap)) {
                return leap;
            }
        }
        return null;
    }

    private static double launchForRise(double dy, int ticks, double maxVy, double gravity) {
        // Rise grows with launch speed, so if even maxVy falls short for this tick count no lower
        // speed can reach dy, and if even a zero speed stays above dy the leap has not landed yet.
        if (riseAfter(maxVy, ticks, gravity) < dy || riseAfter(0, ticks, gravity) > dy) {
            return Double.NaN;
        }
        double lo = 0;
        double hi = maxVy;
        for (int i = 0; i < SEARCH_ITERATIONS; i++) {
            double mid = (lo + hi) * 0.5;
            // lo always falls short of dy and hi always reaches it, so hi converges to the
            // smallest speed that reaches dy.
            if (riseAfter(mid, ticks, gravity) < dy) {
                lo = mid;
            } else {
                hi = mid;
            }
        }
        // velocityAfter gives the speed after the final tick's update, so this keeps only leaps
        // that are descending when they arrive at dy.
        return velocityAfter(hi, ticks, gravity) < 0 ? hi : Double.NaN;
    }

    private static double launchForReach(double distance, int ticks, double maxVh, double launchFriction) {
        if (distance <= 1.0e-6) {
            // A target with no horizontal offset needs no horizontal speed, so the search is
            // skipped.
            return 0;
        }
        if (reachAfterLaunch(maxVh, ticks, launchFriction) < distance) {
            return Double.NaN;
        }
        double lo = 0;
        double hi = maxVh;
        for (int i = 0; i < SEARCH_ITERATIONS; i++) {
            double mid = (lo + hi) * 0.5;
            if (reachAfterLaunch(mid, ticks, launchFriction) < distance) {
                lo = mid;
            } else {
                hi = mid;
            }
        }
        // hi only ever takes speeds whose reach is at least the distance, so the leap does not
        // fall short horizontally.
        return hi;
    }
}
