/*
 * Exercises the leap solver and its jump-path helpers on plain numbers, with lambdas answering
 * each solid or walkable query so no game level is needed. The tests cover the rise and reach
 * curves, the leaps solve picks, arc clearance, the columns a ground line crosses, the ring of
 * jump offsets with its sectors, and directed jump links.
 */
package net.lorlelio.deluxelib.pure;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import net.lorlelio.deluxelib.entity.ai.pathing.ArcClearance;
import net.lorlelio.deluxelib.entity.ai.pathing.JumpLinks;
import net.lorlelio.deluxelib.entity.ai.pathing.JumpOffsets;
import net.lorlelio.deluxelib.entity.ai.pathing.LeapSolver;
import net.lorlelio.deluxelib.entity.ai.pathing.LineColumns;

import org.junit.jupiter.api.Test;

/** The leap solver and the jump-path helpers it works with (their pathfinder is from a later version). */
class LeapPathingTest {

    @Test
    void theSolverFindsTheShortestLeapThatLandsOnTheTargetFalling() {
        // The peak is the max over all twelve per-tick heights, so the test does not depend on
        // which tick reaches it.
        assertEquals(1.2522, Arrays.stream(LeapSolver.riseTrajectory(0.42, 12, LeapSolver.GRAVITY)).max().orElseThrow(), 1e-4,
                "a vanilla jump peaks at 1.2522 blocks");
        // Three ticks give four positions, counting the start. The steps 1.0, 0.546 and 0.49686
        // show the speed scaled by 0.6 × 0.91 after the launch tick and by 0.91 alone after that.
        assertArrayEquals(new double[] {0.0, 1.0, 1.546, 2.04286}, LeapSolver.reachTrajectory(1.0, 3, 0.6), 1e-9,
                "ground friction only on the launch tick");

        LeapSolver.Leap leap = LeapSolver.solve(3, 1, 0, LeapSolver.DEFAULT_MAX_VY, LeapSolver.DEFAULT_MAX_VH);
        assertEquals(LeapSolver.MIN_AIR_TICKS, leap.airTicks());
        assertEquals(0.0, leap.vz());
        assertTrue(LeapSolver.riseAfter(leap.vy(), leap.airTicks()) >= 1.0);
        assertTrue(LeapSolver.velocityAfter(leap.vy(), leap.airTicks()) < 0.0, "coming down at the landing");
        // The horizontal reach is measured with stone friction over one tick more than the air
        // time, and it must come to exactly 3 blocks.
        assertEquals(3.0, LeapSolver.reachAfterLaunch(leap.vx(), leap.airTicks() + 1, LeapSolver.STONE_FRICTION), 1e-6);

        // This overload also takes gravity, friction 0.6 and a filter. The filter rejects every
        // leap of 8 ticks or fewer, and the result is 9.
        LeapSolver.Leap later = LeapSolver.solve(3, 1, 0, 0.8, 1.2, LeapSolver.GRAVITY, 0.6, l -> l.airTicks() > 8);
        assertEquals(9, later.airTicks(), "the next tick count the filter accepts");
        LeapSolver.Leap up = LeapSolver.solve(0, 1, 0, 0.8, 1.2);
        assertEquals(List.of(0.0, 0.0), List.of(up.vx(), up.vz()));
        assertNull(LeapSolver.solve(2, 5, 0, 0.8, 1.2), "too high for the speed limit");
        LeapSolver.Leap down = LeapSolver.solve(3, -3, 0, 0.8, 1.2);
        // The upward case only has to rise at least 1, but a drop must end at exactly -3.
        assertEquals(-3.0, LeapSolver.riseAfter(down.vy(), down.airTicks()), 1e-6, "lands on a target 3 below: " + down);
    }

    @Test
    void theArcIsClearUnlessTheFlyingBoxOverlapsASolid() {
        LeapSolver.Leap leap = LeapSolver.solve(3, 1, 0, 0.8, 1.2);
        ArcClearance.SolidProbe groundAndStep = (x, y, z) -> y < 0 || (x == 3 && y == 0);
        assertTrue(ArcClearance.isClear(0.5, 0, 0.5, leap, 0.6, 1.8, groundAndStep), "touching the floor and landing faces is fine");
        assertFalse(ArcClearance.isClear(0.5, 0, 0.5, leap, 0.6, 1.8,
                (x, y, z) -> groundAndStep.solidAt(x, y, z) || (x == 2 && y == 0)), "a block on the way");

        LeapSolver.Leap up = LeapSolver.solve(0, 1, 0, 0.8, 1.2);
        // The 1.8-tall box rising from y 0 stays under the row at y 3 but reaches into a block at
        // y 2.
        assertTrue(ArcClearance.isClear(0.5, 0, 0.5, up, 0.6, 1.8, (x, y, z) -> y < 0 || y > 2));
        assertFalse(ArcClearance.isClear(0.5, 0, 0.5, up, 0.6, 1.8, (x, y, z) -> y < 0 || y == 2), "a low ceiling");
    }

    @Test
    void aGroundLineCrossesOnlyTheColumnsBetweenItsEnds() {
        assertFalse(LineColumns.allWalkableBetween(3, 0, (x, z) -> !(x == 1 && z == 0)));
        assertTrue(LineColumns.allWalkableBetween(3, 0, (x, z) -> !(z == 0 && (x == 0 || x == 3))), "the ends are not tested");
        assertTrue(LineColumns.allWalkableBetween(3, 0, (x, z) -> z == 0));
        // The diagonal to (2, 2) only passes the corner of column (1, 0), and that alone makes the
        // result false.
        assertFalse(LineColumns.allWalkableBetween(2, 2, (x, z) -> !(x == 1 && z == 0)), "touching a corner crosses it");
        assertFalse(LineColumns.allWalkableBetween(-3, -1, (x, z) -> !(x == -2 && z == -1)));
        assertTrue(LineColumns.allWalkableBetween(-3, -1, (x, z) -> !(x == -3 && z == 0)), "in the box, off the line");
    }

    @Test
    void jumpOffsetsRingTheTakeoffNearestFirstInEightSectors() {
        List<JumpOffsets.Offset> all = JumpOffsets.candidates();
        assertTrue(all.stream().allMatch(o -> o.length() >= 2 && o.length() <= 6));
        for (int i = 1; i < all.size(); i++) assertTrue(all.get(i - 1).length() <= all.get(i).length());
        assertTrue(all.stream().anyMatch(o -> o.dx() == 6 && o.dz() == 0));
        // (6, 0) has length exactly 6 and is kept. (6, 1) has length √37 ≈ 6.08, so the band
        // includes 6 itself.
        assertFalse(all.stream().anyMatch(o -> o.dx() == 6 && o.dz() == 1), "6.08 is past the band");

        // Sectors are 45 degrees wide and numbered from +x toward +z: (1, 0) is 0, (0, 1) is 2 and
        // (1, -1) is 7.
        assertEquals(List.of(0, 1, 2, 4, 6, 7), List.of(JumpOffsets.sectorOf(1, 0), JumpOffsets.sectorOf(1, 1),
                JumpOffsets.sectorOf(0, 1), JumpOffsets.sectorOf(-1, 0), JumpOffsets.sectorOf(0, -1), JumpOffsets.sectorOf(1, -1)));
        List<List<JumpOffsets.Offset>> sectors = JumpOffsets.bySector();
        assertEquals(all.size(), sectors.stream().mapToInt(List::size).sum());
        for (int s = 0; s < JumpOffsets.SECTORS; s++) {
            // Copied into a final local because the lambda below cannot capture the changing loop
            // variable.
            int sector = s;
            assertTrue(sectors.get(s).stream().allMatch(o -> o.sector() == sector));
        }

        // (-3, 5) and (5, 3) both have sides 3 and 5 and share a key, while (5, 4) gets its own.
        assertEquals(JumpOffsets.canonicalKey(-3, 5), JumpOffsets.canonicalKey(5, 3));
        assertNotEquals(JumpOffsets.canonicalKey(5, 3), JumpOffsets.canonicalKey(5, 4));
    }

    @Test
    void jumpLinksAreDirectedEdges() {
        JumpLinks links = new JumpLinks();
        links.mark(0, 64, 0, 3, 65, -2);
        assertTrue(links.isJump(0, 64, 0, 3, 65, -2));
        assertFalse(links.isJump(3, 65, -2, 0, 64, 0), "one way");
        assertFalse(links.isJump(0, 64, 0, 3, 65, 2), "negative coordinates stay apart");
        links.clear();
        assertEquals(0, links.size());
    }
}
