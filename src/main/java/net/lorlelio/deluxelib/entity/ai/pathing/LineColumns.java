package net.lorlelio.deluxelib.entity.ai.pathing;

/**
 * Columns crossed by the straight ground line between two columns.
 */
public final class LineColumns {

    private static final double EPSILON = 1.0e-9;

    private LineColumns() {
    }

    /**
     * @return {@code true} when every column crossed by {@code (0,0) -> (dx,dz)} is walkable under
     * the supplied predicate, excluding the two endpoints
     */
    public static boolean allWalkableBetween(int dx, int dz, ColumnTest test) {
        int xFrom = Math.min(0, dx);
        int xTo = Math.max(0, dx);
        int zFrom = Math.min(0, dz);
        int zTo = Math.max(0, dz);
        // Only the bounding box of the segment is scanned, and each cell in it is then tested for
        // an actual crossing.
        for (int cx = xFrom; cx <= xTo; cx++) {
            for (int cz = zFrom; cz <= zTo; cz++) {
                // The start and target columns are skipped, so only the columns in between are
                // tested.
                if ((cx == 0 && cz == 0) || (cx == dx && cz == dz)) {
                    continue;
                }
                if (crosses(dx, dz, cx, cz) && !test.walkable(cx, cz)) {
                    return false;
                }
            }
        }
        return true;
    }

    private static boolean crosses(int dx, int dz, int cx, int cz) {
        // The range is the line parameter t in [0, 1], and each column spans its centre plus or
        // minus 0.5.
        double[] range = {0, 1};
        if (!clip(range, dx, cx - 0.5, cx + 0.5)) {
            return false;
        }
        return clip(range, dz, cz - 0.5, cz + 0.5);
    }

    // Narrows the line parameter range to the slab [lo, hi] on one axis; false once it is empty.
    private static boolean clip(double[] range, double delta, double lo, double hi) {
        // A line parallel to this axis stays at offset 0, so it crosses the slab only if the slab
        // holds 0.
        if (Math.abs(delta) < EPSILON) {
            return lo <= EPSILON && -EPSILON <= hi;
        }
        double t0 = lo / delta;
        double t1 = hi / delta;
        if (t0 > t1) {
            double swap = t0;
            t0 = t1;
            t1 = swap;
        }
        range[0] = Math.max(range[0], t0);
        range[1] = Math.min(range[1], t1);
        // EPSILON lets a line that only touches a column corner or edge count as crossing it.
        return range[0] <= range[1] + EPSILON;
    }

    @FunctionalInterface
    public interface ColumnTest {
        boolean walkable(int x, int z);
    }
}
