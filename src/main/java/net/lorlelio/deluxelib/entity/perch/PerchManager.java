package net.lorlelio.deluxelib.entity.perch;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

/**
 * Tracks which entity each player is perched on, and the seat slot they occupy, keyed by player UUID.
 */
public final class PerchManager {

    private static final Map<UUID, Perchable> ACTIVE = new HashMap<>();

    private static final Map<UUID, Integer> OCCUPIED_SLOT = new HashMap<>();

    public static void begin(Player player, Perchable perched, int slot) {
        // Both maps are keyed by the same UUID and updated together, so they never disagree on a
        // player.
        ACTIVE.put(player.m_20148_(), perched);
        OCCUPIED_SLOT.put(player.m_20148_(), slot);
    }

    public static void begin(Player player, Perchable perched) {
        ACTIVE.put(player.m_20148_(), perched);
        // Drops any slot left from an earlier perch, so occupiedSlot returns -1 for this one.
        OCCUPIED_SLOT.remove(player.m_20148_());
    }

    public static void end(Player player) {
        // Safe to call for a player with no entry; both removes are then no-ops.
        ACTIVE.remove(player.m_20148_());
        OCCUPIED_SLOT.remove(player.m_20148_());
    }

    /** The slot this player is perched in, or {@code -1} if none is recorded. */
    public static int occupiedSlot(Player player) {
        // -1 is also returned for a player perched without a slot.
        return OCCUPIED_SLOT.getOrDefault(player.m_20148_(), -1);
    }

    /** The entity this player is currently perched on, or {@code null}. */
    @Nullable
    public static Perchable perchedOn(Player player) {
        return ACTIVE.get(player.m_20148_());
    }

    private PerchManager() {}
}
