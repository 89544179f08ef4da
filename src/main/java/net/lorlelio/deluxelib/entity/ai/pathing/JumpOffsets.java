package net.lorlelio.deluxelib.entity.ai.pathing;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public final class JumpOffsets {
    private JumpOffsets() {}

    /** Shortest jump entertained. */
    public static final int MIN_DISTANCE = 2;
    /** Longest jump entertained. */
    public static final int MAX_DISTANCE = 6;

    /** One candidate landing target, relative to the takeoff node. */
    public record Offset(int dx, int dz, int sector, double length) {}

    /** Full ring: 8 equal sectors over all directions. */
    public static final int SECTORS = 8;

    /** All candidates within the distance band, nearest first. */
    private static final List<Offset> CANDIDATES = buildCandidates();

    /** {@link #CANDIDATES} bucketed by sector. */
    private static final List<List<Offset>> BY_SECTOR = buildBySector(CANDIDATES);

    public static List<Offset> candidates() {
        return CANDIDATES;
    }

    /**
     * @return the same candidates as {@link #candidates()} grouped into
     *         {@value #SECTORS} equal-angle sectors, each bucket nearest-first.
     */
    public static List<List<Offset>> bySector() {
        return BY_SECTOR;
    }

    /**
     * @return the sector index of an offset, 0 to {@value #SECTORS} - 1,
     *         measured from angle zero with width {@code 2*PI/SECTORS}.
     */
    public static int sectorOf(int dx, int dz) {
        // atan2 gives -PI to PI; adding a full turn makes it positive before turning it into a
        // sector number.
        double angle = Math.atan2(dz, dx);
        double turns = (angle + 2 * Math.PI) / (2 * Math.PI);
        // Example: (1, 1) is 45 degrees, 0.125 of a turn past one turn, giving 9 % 8 = 1.
        int sector = (int) Math.floor(turns * SECTORS) % SECTORS;
        return sector < 0 ? sector + SECTORS : sector;
    }

    /**
     * A key that is the same for offsets differing only in sign or in the
     * order of their components: the larger absolute component is packed
     * above the smaller one.
     */
    public static long canonicalKey(int dx, int dz) {
        int a = Math.abs(dx);
        int b = Math.abs(dz);
        // Example: (-3, 5) and (5, 3) both pack to 5 above 3.
        return ((long) Math.max(a, b) << 32) | (Math.min(a, b) & 0xffffffffL);
    }

    private static List<Offset> buildCandidates() {
        List<Offset> out = new ArrayList<>();
        for (int dx = -MAX_DISTANCE; dx <= MAX_DISTANCE; dx++) {
            for (int dz = -MAX_DISTANCE; dz <= MAX_DISTANCE; dz++) {
                double length = Math.hypot(dx, dz);
                // The band is measured in Euclidean length, so (6, 1), at about 6.08, is left out
                // even though both parts are within 6.
                if (length < MIN_DISTANCE || length > MAX_DISTANCE) continue;
                out.add(new Offset(dx, dz, sectorOf(dx, dz), length));
            }
        }
        // Nearest first.
        out.sort(Comparator.comparingDouble(Offset::length));
        return List.copyOf(out);
    }

    private static List<List<Offset>> buildBySector(List<Offset> candidates) {
        List<List<Offset>> buckets = new ArrayList<>(SECTORS);
        for (int s = 0; s < SECTORS; s++) {
            buckets.add(new ArrayList<>());
        }
        for (Offset o : candidates) {
            // The input is already nearest-first, so each bucket stays nearest-first without
            // sorting again.
            buckets.get(o.sector()).add(o);
        }
        List<List<Offset>> frozen = new ArrayList<>(SECTORS);
        for (List<Offset> bucket : buckets) {
            frozen.add(List.copyOf(bucket));
        }
        // Both the outer list and each bucket are unmodifiable, so callers cannot change the
        // shared table.
        return List.copyOf(frozen);
    }
}
