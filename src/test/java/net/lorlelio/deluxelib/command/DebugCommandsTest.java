/*
 * Sends /deluxelib debug commands through GAME.execute and compares the text of the newest chat
 * line with the expected reply. The hitbox and poise-bar switches are static and shared, so the
 * first test derives its expected replies from their starting values and puts them back in a
 * finally block. The second test covers the refusals, and it covers which mob a probe picks when a
 * type is or is not named.
 */
package net.lorlelio.deluxelib.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.lorlelio.deluxelib.DeluxeLib;
import net.lorlelio.deluxelib.GameTest;
import net.lorlelio.deluxelib.combat.AttackHitbox;
import net.lorlelio.deluxelib.combat.PoiseEvents;
import net.lorlelio.deluxelib.combat.data.PoisedTestMob;
import net.lorlelio.deluxelib.debug.MotionLog;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class DebugCommandsTest extends GameTest {

    private static final EntityType<PoisedTestMob> POISED =
            type(PoisedTestMob.ID, PoisedTestMob::new, 0.6F, 1.8F, PoisedTestMob.attributes());

    @AfterEach
    void stopProbe() {
        // Runs after every test, including a failed one, so a probe started by a test does not
        // outlive it.
        MotionLog.stop();
    }

    private static String reply(String command) {
        // The reply is read from the last chat entry, so each command must add a line; an empty
        // chat list would make get(-1) throw.
        GAME.execute(command);
        List<Component> chat = client().f_91065_.chat();
        return chat.get(chat.size() - 1).getString();
    }

    private static String probeOn(Entity mob) {
        // The tick count is fixed at 100, so this matches only probe commands that ask for 100
        // ticks.
        return "Motion probe on for #" + mob.m_19879_() + " for 100 ticks. Look for DLPROBE lines in the console.";
    }

    @Test
    void debugCommandsToggleReportAndProbe() {
        boolean hitboxes = AttackHitbox.isDebugEnabled();
        boolean bars = PoiseEvents.isDebugBars();
        try {
            // For example, if hitbox debug starts off, the first call reports "ON" and the second
            // reports "OFF" again.
            assertEquals("Hitbox debug: " + (hitboxes ? "OFF" : "ON"), reply("/deluxelib debug hitboxes"));
            assertEquals("Hitbox debug: " + (hitboxes ? "ON" : "OFF"), reply("/deluxelib debug hitboxes"));
            assertEquals("Poise bars: " + (bars ? "OFF" : "ON"), reply("/deluxelib debug poise"));
            assertEquals("Poise bars: " + (bars ? "ON" : "OFF"), reply("/deluxelib debug poise"));
        } finally {
            AttackHitbox.setDebug(hitboxes);
            // Poise bars offer only a toggle, so they are restored by toggling once when the state
            // differs.
            if (PoiseEvents.isDebugBars() != bars) PoiseEvents.toggleDebugBars();
        }

        PoisedTestMob mob = spawn(POISED, 3, 0, 0);
        mob.applyPoiseDamage(4.5F, null);
        // 4.5 poise damage on a full 20.0 pool leaves 20.0 − 4.5 = 15.5.
        assertEquals(mob.m_7755_().getString() + ": 15.5 / 20.0", reply("/deluxelib debug poise get @e"));

        assertEquals(probeOn(mob), reply("/deluxelib debug probe 100"));
        assertEquals("Motion probe off.", reply("/deluxelib debug probe stop"));
    }

    @Test
    void poiseAndProbeRefuseWhatTheyCannotDo() {
        assertEquals("None of the selected entities has poise.", reply("/deluxelib debug poise get @a"));
        assertEquals("No motion probe running.", reply("/deluxelib debug probe stop"));
        // 19 is one below the command's minimum of 20, so Brigadier rejects the argument before
        // the command runs.
        assertTrue(reply("/deluxelib debug probe 19").startsWith("Integer must not be less than 20, found 19"));

        spawn(POISED, 60, 0, 0);
        assertEquals("No matching mob within 48 blocks.", reply("/deluxelib debug probe 100"));

        // The nearest mob wins, unless a type is named: then the nearest of that type.
        spawn(POISED, 6, 0, 0);
        PoisedTestMob near = spawn(POISED, 4, 0, 0);
        Mob arpy = spawn(DeluxeLib.ARPY.get(), 2, 0, 0);
        // The arpy at x = 2 is nearer than the poised mobs at 4 and 6, so it wins when no type is
        // named.
        assertEquals(probeOn(arpy), reply("/deluxelib debug probe 100"));
        assertEquals(probeOn(near), reply("/deluxelib debug probe 100 deluxelibtest:" + PoisedTestMob.ID));
        assertEquals("Motion probe off.", reply("/deluxelib debug probe stop"));
        // A second stop must find nothing, which shows the first one cleared the run.
        assertEquals("No motion probe running.", reply("/deluxelib debug probe stop"));
    }
}
