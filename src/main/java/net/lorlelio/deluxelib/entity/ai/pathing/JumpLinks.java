package net.lorlelio.deluxelib.entity.ai.pathing;

import java.util.HashSet;
import java.util.Set;

/**
 * Directed node-to-node jump edges found during a path search, keyed by packed block coordinates.
 * Cleared at the start of each search by {@link JumpLinkEvaluator#prepare}.
 */
public final class JumpLinks {

    private record Edge(long from, long to) {}

    /**
     * HashSet is not synchronized, so one evaluator's search thread should own a given instance.
     */
    private final Set<Edge> edges = new HashSet<>();

    public void mark(int fromX, int fromY, int fromZ, int toX, int toY, int toZ) {
        edges.add(new Edge(pack(fromX, fromY, fromZ), pack(toX, toY, toZ)));
    }

    public boolean isJump(int fromX, int fromY, int fromZ, int toX, int toY, int toZ) {
        return edges.contains(new Edge(pack(fromX, fromY, fromZ), pack(toX, toY, toZ)));
    }

    public void clear() {
        edges.clear();
    }

    public int size() {
        return edges.size();
    }

    /** Packs the low 21 bits of each coordinate into one long. */
    private static long pack(int x, int y, int z) {
        // Each coordinate keeps only its low 21 bits, so coordinates that differ by a multiple of
        // 2^21 pack to the same value. Negative values stay distinct inside that range because
        // they are masked, not sign-extended.
        return ((long) (x & 0x1F_FFFF) << 42) | ((long) (y & 0x1F_FFFF) << 21) | (z & 0x1F_FFFFL);
    }
}
