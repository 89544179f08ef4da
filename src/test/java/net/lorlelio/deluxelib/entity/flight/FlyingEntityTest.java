/*
 * Exercises the flight cycle of an AbstractFlyingEntity subclass in a live level: ground rest,
 * take-off, climb, timed flight, landing and the next rest. It then checks the
 * SmoothFlyingMoveControl and SmartFlyingNavigation behaviour, the save and load of flight state,
 * and terrain reading at negative coordinates. Flyer overrides the timing and altitude hooks with
 * small fixed values so each phase fits in a few hundred ticks. Its two mutable fields let single
 * tests lengthen or shorten flights or pin wander targets to one column. Tests move time forward
 * only with tick and poll state through ticksUntil.
 */
package net.lorlelio.deluxelib.entity.flight;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.function.BooleanSupplier;

import net.lorlelio.deluxelib.GameTest;
import net.lorlelio.deluxelib.entity.AbstractFlyingEntity;
import net.lorlelio.deluxelib.entity.ai.navigation.SmartFlyingNavigation;
import net.lorlelio.deluxelib.entity.ai.pathing.SmoothFlyingMoveControl;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.pathfinder.Path;

import org.junit.jupiter.api.Test;

/** Job 9, in the air: AbstractFlyingEntity's flight cycle and save data, SmoothFlyingMoveControl, SmartFlyingNavigation. */
class FlyingEntityTest extends GameTest {

    /** A flying mob as a mod author writes one: the standard flight goals, shorter and lower flights, shorter rests. */
    static class Flyer extends AbstractFlyingEntity {
        /**
         * Set to 0 by the negative-coordinate test so wander targets stay in the flyer's own
         * column.
         */
        double wanderRadius = 20;
        /**
         * Returned by computeMaxFlightTicks; tests raise it to 400 so long navigation checks are
         * not cut off, or drop it to 1 to force an early descent.
         */
        int flightTicks = 40;

        Flyer(EntityType<? extends Flyer> type, Level level) {
            super(type, level);
        }

        @Override
        protected void m_8099_() {
            registerFlightGoals(1, 2, 1);
        }

        @Override
        protected int computeMaxFlightTicks() {
            return flightTicks;
        }

        @Override
        protected int computeGroundRestTicks() {
            // The first test accepts this 20 as a second rest of 18 to 24 ticks after landing.
            return 20;
        }

        @Override
        protected int computeFlightHoverTicks() {
            return 3;
        }

        @Override
        protected double getMaxFlightAltitude() {
            // The navigation test's target height of 12 equals this value.
            return 12;
        }

        @Override
        protected double getWanderHorizontalRadius() {
            return wanderRadius;
        }
    }

    static final EntityType<Flyer> FLYER = type("flyer", Flyer::new, 0.6F, 0.6F,
            Mob.m_21552_().m_22268_(Attributes.f_22279_, 0.25).m_22268_(Attributes.f_22280_, 0.5).m_22265_());

    /**
     * Ticks before each check and returns the 1-based count of ticks after which the condition
     * first held, so it never checks before the first tick, unlike GoalsTest's helper; throws
     * AssertionError once max ticks pass without success.
     */
    private static int ticksUntil(BooleanSupplier condition, int max) {
        for (int i = 1; i <= max; i++) {
            tick(1);
            if (condition.getAsBoolean()) return i;
        }
        throw new AssertionError("not within " + max + " ticks");
    }

    private static void setBlock(int x, int y, int z, boolean solid) {
        // Tests pair each placement with a finally that clears it, so the block does not linger
        // for later tests.
        level().m_46597_(new BlockPos(x, y, z), (solid ? Blocks.f_50069_ : Blocks.f_50016_).m_49966_());
    }

    @Test
    void aFlyerRestsTakesOffWandersAndLandsThenRestsAgain() {
        Flyer flyer = spawn(FLYER, 0.5, 0, 0.5);
        // The flyer spawns on the ground and must wait out the 100-tick spawn rest; 98 leaves two
        // ticks of slack.
        int rest = ticksUntil(flyer::isFlying, 130);
        assertTrue(rest >= 98, "grounded for the 100-tick spawn rest, flew after " + rest);
        assertFalse(flyer.isUsingGroundNav());
        // An array cell so the lambda can record the highest y seen while waiting for the landing.
        double[] top = {0};
        int flight = ticksUntil(() -> {
            top[0] = Math.max(top[0], flyer.m_20186_());
            return flyer.isLanding();
        }, 300);
        // Landing must not begin before the 40 flightTicks have passed.
        assertTrue(flight >= 40, "flew its 40 ticks before landing, landed after " + flight);
        assertTrue(top[0] > 3, "climbed: " + top[0]);
        ticksUntil(() -> !flyer.isFlying(), 150);
        assertTrue(flyer.isUsingGroundNav());
        assertTrue(flyer.m_20186_() < 0.1, "on the ground: " + flyer);
        int restAgain = ticksUntil(flyer::isFlying, 60);
        assertTrue(restAgain >= 18 && restAgain <= 24, "rested for computeGroundRestTicks: " + restAgain);
    }

    @Test
    void flightNavigationCutsCornersOnlyThroughClearAirAndFlightTurnsAreCapped() {
        Flyer flyer = spawn(FLYER, 0.5, 5, 0.5);
        // 400 keeps the flight from ending while the path checks below run.
        flyer.flightTicks = 400;
        flyer.startAirborne();
        PathNavigation nav = flyer.m_21573_();
        assertTrue(nav instanceof SmartFlyingNavigation && flyer.m_21566_() instanceof SmoothFlyingMoveControl);

        nav.m_26519_(0.5, 5, 10.5, 1.0);
        Path clear = nav.m_26570_();
        tick(1);
        // Per the message, one tick through unobstructed air moves the path index straight to the
        // final node, skipping the ones between.
        assertEquals(clear.m_77398_() - 1, clear.m_77399_(), "straight to the last node through clear air");

        // The same path seen from 2 blocks aside, with a block between the flyer and the far nodes.
        setBlock(1, 5, 5, true);
        try {
            // The path is built from the original spot, then the flyer is moved 2 blocks along x
            // so the stone at (1,5,5) sits between it and the far nodes; progress must stay
            // between node 1 and node 6.
            flyer.m_7678_(0.5, 5, 0.5, 0, 0);
            nav.m_26519_(0.5, 5, 10.5, 1.0);
            Path walled = nav.m_26570_();
            flyer.m_7678_(2.5, 5, 0.5, 0, 0);
            tick(1);
            assertTrue(walled.m_77399_() > 0 && walled.m_77399_() < 7, "no shortcut past the block: node " + walled.m_77399_());
        } finally {
            setBlock(1, 5, 5, false);
        }

        flyer.m_7678_(0.5, 5, 0.5, 0, 0);
        nav.m_26519_(0.5, 5, 1.5, 1.0);
        tick(1);
        // The target is one block ahead, inside the 2-block radius named in the message, so one
        // tick is enough.
        assertTrue(nav.m_26571_(), "a node within 2 blocks counts as reached");

        // A target behind and above: yaw turns at most 8 degrees a tick, and the flyer reaches it.
        flyer.m_7678_(0.5, 5, 0.5, 0, 0);
        nav.m_26519_(0.5, 12, -15.5, 1.0);
        // Each of the first ten ticks is checked; the yaw difference passes through Mth.m_14177_
        // and is compared with 8.01, a hundredth over the 8-degree cap, for float tolerance.
        for (int i = 0; i < 10; i++) {
            float yaw = flyer.m_146908_();
            tick(1);
            assertTrue(Math.abs(Mth.m_14177_(flyer.m_146908_() - yaw)) <= 8.01F, "turn " + yaw + " -> " + flyer.m_146908_());
        }
        ticksUntil(nav::m_26571_, 300);
        assertTrue(flyer.m_20275_(0.5, 12, -15.5) < 9, "reached the target: " + flyer);
        assertTrue(flyer.m_20068_(), "no gravity in flight");
    }

    private static Flyer load(CompoundTag tag) {
        // The loaded copy is never passed to spawn, so its state comes only from the tag.
        Flyer flyer = FLYER.m_20615_(level());
        flyer.m_20258_(tag);
        return flyer;
    }

    private static int saved(Flyer flyer, String key) {
        // Saves into a new tag and reads one int key, so timers can be compared before and after a
        // reload.
        return flyer.m_20240_(new CompoundTag()).m_128451_(key);
    }

    @Test
    void flightStateAndRestSurviveSaveAndLoad() {
        Flyer flyer = spawn(FLYER, 0.5, 5, 0.5);
        flyer.startAirborne();
        // Seven ticks of flight make the saved DlxFlightDuration non-zero, so equality after the
        // reload means something.
        tick(7);
        Flyer loaded = load(flyer.m_20240_(new CompoundTag()));
        assertTrue(loaded.isFlying() && !loaded.isUsingGroundNav() && loaded.m_20068_());
        assertTrue(saved(loaded, "DlxFlightDuration") > 0);
        assertEquals(saved(flyer, "DlxFlightDuration"), saved(loaded, "DlxFlightDuration"));

        Flyer grounded = spawn(FLYER, 5.5, 0, 0.5);
        // Thirty ticks into the 100-tick spawn rest, so the saved remainder differs from a fresh
        // 100.
        tick(30);
        Flyer reloaded = load(grounded.m_20240_(new CompoundTag()));
        assertFalse(reloaded.isFlying());
        assertEquals(saved(grounded, "DlxGroundRest"), saved(reloaded, "DlxGroundRest"), "the rest left, not a fresh 100");

        // Older data: no rest key keeps the spawn rest; a zero flight limit is raised to one tick.
        CompoundTag old = new CompoundTag();
        old.m_128379_("DlxFlying", true);
        Flyer legacy = load(old);
        assertEquals(1, legacy.getMaxFlightTicks());
        assertEquals(100, saved(legacy, "DlxGroundRest"));
    }

    @Test
    void atNegativeCoordinatesTheFlyerReadsItsOwnTerrainColumn() {
        // A floating block over column (-1, -1) only: the terrain the flyer at (-0.5, -0.5) stands over.
        setBlock(-1, 20, -1, true);
        try {
            Flyer flyer = spawn(FLYER, -0.5, 2, -0.5);
            flyer.wanderRadius = 0; // wander targets stay in its own column
            flyer.startAirborne();
            ticksUntil(flyer.m_21573_()::m_26572_, 20);
            int targetY = flyer.m_21573_().m_26570_().m_77406_().m_123342_();
            // The floating block's top is y 21. A target at least 8 above it shows the flyer
            // sampled column (-1,-1), which flooring -0.5 gives, rather than column (0,0), which
            // truncation toward zero would give.
            assertTrue(targetY >= 29, "at least 8 above the terrain top (21): " + targetY);
        } finally {
            setBlock(-1, 20, -1, false);
        }

        // Ground 2 blocks below over column (-1, -1): the forced descent starts the landing at once.
        setBlock(-1, 10, -1, true);
        try {
            Flyer flyer = spawn(FLYER, -0.5, 13, -0.5);
            // A one-tick flight limit ends the flight almost at once; either seeking or landing is
            // accepted, since ground this close may lead straight to landing.
            flyer.flightTicks = 1;
            flyer.startAirborne();
            ticksUntil(() -> flyer.isSeekingGround() || flyer.isLanding(), 20);
            tick(4);
            assertTrue(flyer.isLanding(), "landing within the approach altitude");
            // The ground top is y 11; being above it after 4 more ticks shows that landing began
            // from the approach altitude, not on touchdown.
            assertTrue(flyer.m_20186_() > 11, "still above its ground: " + flyer);
        } finally {
            setBlock(-1, 10, -1, false);
        }
    }
}
