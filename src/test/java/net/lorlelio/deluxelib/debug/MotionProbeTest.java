/*
 * Captures standard output into a byte buffer for each test so the DLPROBE lines that the motion
 * probe logs can be read back. The first test probes a walking mob and checks its
 * semicolon-separated rows column by column. The second test checks the ways a run ends: its tick
 * budget runs out, a new run starts, the watched mob is removed, or the server stops. probeLines
 * clears the buffer on each call, so each check sees only the output since the previous one.
 */
package net.lorlelio.deluxelib.debug;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;

import net.lorlelio.deluxelib.GameTest;
import net.lorlelio.deluxelib.combat.data.PoisedTestMob;
import net.minecraft.world.entity.EntityType;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The probe's rows go to the log (slf4j-simple, on standard output), which these tests read. */
class MotionProbeTest extends GameTest {

    private static final EntityType<PoisedTestMob> POISED =
            type(PoisedTestMob.ID, PoisedTestMob::new, 0.6F, 1.8F, PoisedTestMob.attributes());

    private final ByteArrayOutputStream log = new ByteArrayOutputStream();
    private PrintStream stdout;

    @BeforeEach
    void captureLog() {
        stdout = System.out;
        // Autoflush pushes each printed line into the buffer before probeLines reads it.
        System.setOut(new PrintStream(log, true));
    }

    @AfterEach
    void releaseLog() {
        MotionLog.stop();
        // Restored after stopping the probe, so any closing output from the stop still goes to the
        // discarded buffer.
        System.setOut(stdout);
    }

    /** The DLPROBE lines logged since the last call, without the logger's prefix. */
    private List<String> probeLines() {
        List<String> lines = log.toString().lines().filter(l -> l.contains("DLPROBE"))
                .map(l -> l.substring(l.indexOf("DLPROBE"))).toList();
        log.reset();
        return lines;
    }

    @Test
    void aProbeLogsTheWatchedMobsSteeringAndBody() {
        PoisedTestMob watched = spawn(POISED, 3, 0, 0);
        PoisedTestMob other = spawn(POISED, 8, 0, 0);
        tick(3);
        // With no type named, the probe takes the nearest mob, which is watched at x = 3.
        GAME.execute("/deluxelib debug probe 200");
        watched.m_21573_().m_26519_(10, 0, 10, 1.0);
        // The second mob also moves, so any row it produced would fail the id check below.
        other.m_21573_().m_26519_(-10, 0, 10, 1.0);
        tick(20);
        GAME.execute("/deluxelib debug probe stop");

        List<String> lines = probeLines();
        assertTrue(lines.get(0).startsWith("DLPROBEHEAD;tick;id;phase;"));
        assertEquals("DLPROBEEND", lines.get(lines.size() - 1));
        List<String[]> rows = lines.stream().filter(l -> l.startsWith("DLPROBE;")).map(l -> l.split(";")).toList();
        assertTrue(rows.size() >= 10, "a moving mob writes a row a tick: " + lines);
        // Column 2 is the id and column 1 is the tick, following the head line
        // "tick;id;phase;...".
        for (String[] row : rows) assertEquals(String.valueOf(watched.m_19879_()), row[2], "only the watched mob, server side");
        // Equal counts of rows and distinct tick values mean that no tick produced two rows.
        assertEquals(rows.size(), rows.stream().map(r -> r[1]).distinct().count(), "one row a tick");
        assertTrue(rows.stream().anyMatch(r -> r[3].equals("MOVE_TO") && r[23].equals("MOVING")),
                "the move control's steering joins the body control's sample: " + Arrays.toString(rows.get(rows.size() - 1)));
    }

    @Test
    void aRunEndsByBudgetWhenTheMobLeavesAndAtServerStop() {
        PoisedTestMob mob = spawn(POISED, 3, 0, 0);
        tick(3);
        GAME.execute("/deluxelib debug probe 20");
        tick(20);
        // With a budget of 20, nothing has closed after 20 ticks; the run ends on the 21st.
        assertFalse(probeLines().stream().anyMatch(l -> l.startsWith("DLPROBEEND")));
        tick(1);
        List<String> lines = probeLines();
        // A still mob writes no row: its still ticks are summed up in one IDLE line before the END.
        String[] idle = lines.get(0).split(";");
        assertEquals("DLPROBEIDLE", idle[0]);
        assertEquals(21, Integer.parseInt(idle[3]));
        // Columns 1 and 2 are the first and last still tick and column 3 is the count, so the
        // count is last − first + 1, here 21.
        assertEquals(Integer.parseInt(idle[2]) - Integer.parseInt(idle[1]) + 1, Integer.parseInt(idle[3]));
        assertEquals("DLPROBEEND", lines.get(1), "its samples were received: no note of unused controls");

        GAME.execute("/deluxelib debug probe 100");
        GAME.execute("/deluxelib debug probe 100");
        // Starting a run while one is active writes END for the old run before the new HEAD.
        assertEquals(List.of("DLPROBEHEAD", "DLPROBEEND", "DLPROBEHEAD"),
                probeLines().stream().map(l -> l.split(";")[0]).toList(), "a new run closes the running one first");
        mob.m_146870_();
        tick(1);
        assertTrue(probeLines().stream().anyMatch(l -> l.startsWith("DLPROBEEND")), "the watched mob left");
        assertFalse(MotionProbe.active());

        spawn(POISED, 3, 0, 0);
        tick(1);
        GAME.execute("/deluxelib debug probe 100");
        assertTrue(MotionProbe.active());
        GAME.server().stop();
        // Stopping the server closes the run and leaves MotionProbe inactive.
        assertTrue(probeLines().stream().anyMatch(l -> l.startsWith("DLPROBEEND")), "the server stopped");
        assertFalse(MotionProbe.active());
    }
}
