package net.lorlelio.deluxelib.entity.possession;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.entity.player.Player;

/**
 * Tracks which {@link Possessable} each player controls, keyed by player UUID.
 */
public final class PossessionManager {

    private static final Map<UUID, Possessable> ACTIVE = new HashMap<>();

    public static void begin(Player player, Possessable possessable) {
        // Replaces any earlier entity this player held; a player controls at most one at a time.
        ACTIVE.put(player.m_20148_(), possessable);
    }

    public static void end(Player player) {
        ACTIVE.remove(player.m_20148_());
    }

    /** Remove every entry controlling {@code possessable}; returns whether any was removed. */
    public static boolean endFor(Possessable possessable) {
        // Compares by identity, so an equal but distinct object is not removed; more than one
        // player mapped to it are all removed.
        return ACTIVE.values().removeIf(p -> p == possessable);
    }

    public static void clear() { ACTIVE.clear(); }

    public static boolean isPossessing(Player player) {
        return ACTIVE.containsKey(player.m_20148_());
    }

    private PossessionManager() {}
}
