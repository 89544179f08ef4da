/*
 * Checks the poise bar and the weapon poise table. A test-only owner with a fixed delay and regen
 * drives PoiseTracker through drain, break, refill and regen. WeaponPoiseTable.parse gets
 * in-memory JSON to show how files merge, which entries are rejected with which warning, and the
 * order in which item entries, tags, a registered value and the fallback resolve.
 */
package net.lorlelio.deluxelib.pure;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.lorlelio.deluxelib.combat.PoiseTracker;
import net.lorlelio.deluxelib.combat.Staggerable;
import net.lorlelio.deluxelib.combat.WeaponPoiseTable;

import org.junit.jupiter.api.Test;

class PoiseRulesTest {

    /** A poise owner that is not a living entity: regen is not scaled by health. */
    static final class Bar implements Staggerable {
        final PoiseTracker tracker = new PoiseTracker(this);
        /**
         * Left mutable so a test can change the max after the tracker has first read it.
         */
        float max = 10.0F;

        @Override
        public PoiseTracker poise() {
            return tracker;
        }

        @Override
        public float maxPoise() {
            return max;
        }

        @Override
        public int poiseRegenDelayTicks() {
            return 3;
        }

        @Override
        public float poiseRegenPerTick() {
            return 1.0F;
        }
    }

    private static void ticks(PoiseTracker tracker, int n) {
        for (int i = 0; i < n; i++) tracker.tick();
    }

    @Test
    void theBarDrainsBreaksRefillsAndRegensAfterTheDelay() {
        Bar bar = new Bar();
        bar.max = 8.0F;
        PoiseTracker poise = bar.tracker;
        assertEquals(8.0F, poise.current(), "the max is read on first use");
        // Raising the max to 10 now does not lift the current 8.
        bar.max = 10.0F;

        assertFalse(poise.damage(4.0F));
        assertEquals(4.0F, poise.current());
        ticks(poise, 2);
        assertEquals(4.0F, poise.current(), "no regen within the delay");
        ticks(poise, 2);
        // Of the four ticks since the damage, two regen 1 each, taking the bar from 4 to 6.
        assertEquals(6.0F, poise.current());

        assertTrue(poise.damage(7.5F), "the bar breaks");
        // 6 minus 7.5 breaks the bar. It refills to the max, which is now 10, and the 1.5 below
        // zero is not carried over.
        assertEquals(10.0F, poise.current(), "and refills, the overflow dropped");
        poise.damage(0.5F);
        ticks(poise, 5);
        assertEquals(10.0F, poise.current(), "regen stops at the max");
        poise.damage(5.0F);
        poise.reset();
        assertEquals(1.0F, poise.fraction());

        // -1 marks an empty stage, which is why a staged 0 must still come back as 0.
        assertEquals(-1.0F, poise.consumeStagedPoise(), "nothing staged");
        poise.stagePoise(0.0F);
        assertEquals(0.0F, poise.consumeStagedPoise(), "0 is a real stage");
        assertEquals(-1.0F, poise.consumeStagedPoise(), "used once");
    }

    private static JsonElement json(String text) {
        return JsonParser.parseString(text);
    }

    @Test
    void parsingMergesFilesByNameAndReportsBadEntries() {
        List<String> warnings = new ArrayList<>();
        // Map.of has no fixed order, yet "a:early" is applied before "b:late". Files are therefore
        // merged in name order, and a later name overrides an earlier one entry by entry.
        WeaponPoiseTable table = WeaponPoiseTable.parse(Map.of(
                "b:late", json("{\"values\": {\"iron_sword\": 6, \"#deluxelibtest:heavy\": 8, \"Bad Id\": 1, \"minecraft:stick\": \"x\","
                        + " \"minecraft:trident\": -1, \"minecraft:ghost\": 2}}"),
                "a:early", json("{\"values\": {\"minecraft:iron_sword\": 1, \"minecraft:stick\": 2}}"),
                "c:broken", json("[1, 2]")),
                Set.of("minecraft:iron_sword", "minecraft:stick", "minecraft:trident")::contains, warnings::add);

        assertEquals(6.0F, table.resolve("minecraft:iron_sword", tag -> false, null, 0.0F), "the later file wins; bare ids are minecraft's");
        assertEquals(2.0F, table.resolve("minecraft:stick", tag -> false, null, 0.0F), "a bad entry leaves the earlier value");
        // The trident's -1 was rejected and no earlier file names it, so the fallback 5 is
        // returned.
        assertEquals(5.0F, table.resolve("minecraft:trident", tag -> false, null, 5.0F));
        assertEquals(8.0F, table.resolve("deluxelibtest:club", "deluxelibtest:heavy"::equals, null, 0.0F));
        assertEquals(List.of(
                "b:late: \"Bad Id\" is not a valid id, skipped",
                "b:late: \"minecraft:stick\" needs a number, skipped",
                "b:late: \"minecraft:trident\" must be 0 or more, skipped",
                "b:late: there is no item \"minecraft:ghost\", skipped",
                "c:broken: expected {\"values\": {...}}, file skipped"), warnings);
    }

    @Test
    void anItemEntryBeatsTagsTheHighestTagBeatsRegisteredAndFallback() {
        WeaponPoiseTable table = WeaponPoiseTable.parse(Map.of("a:f", json(
                "{\"values\": {\"minecraft:axe\": 1, \"#minecraft:swords\": 3, \"#minecraft:heavy\": 8, \"#minecraft:blunt\": 0}}")),
                id -> true, message -> { });
        assertEquals(1.0F, table.resolve("minecraft:axe", tag -> true, 9.0F, 2.0F));
        // The maul matches every tag, and the highest of 3, 8 and 0 wins over the registered 9.
        assertEquals(8.0F, table.resolve("minecraft:maul", tag -> true, 9.0F, 2.0F));
        assertEquals(0.0F, table.resolve("minecraft:club", "minecraft:blunt"::equals, 9.0F, 2.0F), "a 0 tag still wins");
        // With no entry and no tag the registered 9 is used. The fallback applies only when the
        // registered value is null.
        assertEquals(9.0F, table.resolve("minecraft:stick", tag -> false, 9.0F, 2.0F));
        assertEquals(2.0F, table.resolve("minecraft:stick", tag -> false, null, 2.0F));
    }
}
