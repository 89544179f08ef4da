/*
 * Checks two motion helpers without a running game. MovementHysteresis keeps a moving flag for a
 * few still ticks and is fed either a flag or an entity. FlightTilt springs roll, pitch and look
 * toward targets taken from a flier's motion, and lets them settle back to zero.
 */
package net.lorlelio.deluxelib.pure;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.lorlelio.deluxelib.entity.FlightTilt;
import net.lorlelio.deluxelib.entity.MovementHysteresis;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;

import org.junit.jupiter.api.Test;

class MotionRulesTest {

    @Test
    void movingHoldsForSixStillTicksAndTheFirstPositionOnlyPrimes() {
        MovementHysteresis hysteresis = new MovementHysteresis();
        // One moving tick raises the flag. The next six still ticks keep it, and the seventh drops
        // it.
        assertTrue(hysteresis.tick(true));
        for (int i = 0; i < 6; i++) assertTrue(hysteresis.tick(false), "held, still tick " + (i + 1));
        assertFalse(hysteresis.tick(false));

        // A bare entity with a null level and a factory that returns null, just enough for the
        // position-based tick below. The three overrides are left empty because nothing here saves
        // or syncs data.
        Entity entity = new Entity(new EntityType<>((type, level) -> null, MobCategory.MISC, 0.6F, 1.8F, false), null) {
            @Override
            protected void m_8097_() {
            }

            @Override
            protected void m_7378_(CompoundTag tag) {
            }

            @Override
            protected void m_7380_(CompoundTag tag) {
            }
        };
        MovementHysteresis byPosition = new MovementHysteresis();
        entity.m_6034_(100.0, 0.0, 100.0);
        assertFalse(byPosition.tick(entity, 1.0E-4), "far from the origin, but the first call only primes");
        entity.m_6034_(100.1, 0.0, 100.0);
        // A 0.1 step is far above the 1.0E-4 threshold, so this counts as moving.
        assertTrue(byPosition.tick(entity, 1.0E-4));
        byPosition.reset();
        entity.m_6034_(105.0, 0.0, 100.0);
        assertFalse(byPosition.tick(entity, 1.0E-4), "a reset primes again");
        assertFalse(byPosition.tick(entity, 1.0E-4), "and drops the hold");
    }

    @Test
    void flightTiltRollsIntoTurnsPitchesWithTheClimbAndSettlesOnLanding() {
        FlightTilt tilt = new FlightTilt();
        for (int i = 0; i < 100; i++) tilt.tick(0.3, 0.0, 0.0, 10.0F, true, 1.0F, 35.0F, 0.0F);
        float target = tilt.lastTargetRoll();
        // Here 10 × 0.3 × 26 = 78 is passed through tanh scaled by MAX_ROLL, so the target
        // approaches MAX_ROLL but stays below it.
        assertEquals(-FlightTilt.MAX_ROLL * (float) Math.tanh(10.0 * 0.3 * 26.0 / FlightTilt.MAX_ROLL), target, 1e-3F,
                "a right turn at speed rolls left, saturating below the max");
        assertEquals(target, tilt.roll(1.0F), 0.01F, "the spring settles on it");

        FlightTilt hard = new FlightTilt();
        float most = 0.0F;
        for (int i = 0; i < 100; i++) {
            hard.tick(0.5, 0.0, 0.0, 40.0F, true, 1.0F, 35.0F, 0.0F);
            most = Math.max(most, Math.abs(hard.roll(1.0F)));
        }
        // The spring overshoots a target near MAX_ROLL. The roll itself, not only its target, is
        // clamped, so the largest roll seen in 100 ticks is exactly 1.15 × MAX_ROLL.
        assertEquals(FlightTilt.MAX_ROLL * 1.15F, most, 1e-3F, "the overshoot stops at the ceiling");

        FlightTilt flat = new FlightTilt();
        flat.tick(0.3, 0.0, 0.0, 10.0F, true, 1.0F, 35.0F, 0.0F, 0.0F, 0.0F);
        assertEquals(0.0F, flat.lastTargetRoll(), "max roll 0: no turn roll");

        FlightTilt climb = new FlightTilt();
        for (int i = 0; i < 100; i++) climb.tick(0.3, 0.3, 0.0, 0.0F, true, 1.0F, 35.0F, 0.0F);
        assertEquals(35.0F, climb.lastTargetPitch(), 1e-3F, "a 45 degree climb is held to the max pitch");
        float before = climb.pitch(1.0F);
        climb.tick(0.02, 0.3, 0.0, 0.0F, true, 1.0F, 35.0F, 0.0F);
        // pitch(partial) blends the previous and the current tick's values, so 0 gives the value
        // from before this tick.
        assertEquals(before, climb.pitch(0.0F), "partial tick 0 is the previous pitch");
        for (int i = 0; i < 100; i++) climb.tick(0.02, 0.3, 0.0, 0.0F, true, 1.0F, 35.0F, 0.0F);
        assertEquals(0.0F, climb.lastPathWeight(), "too slow for path pitch");
        assertEquals(0.0F, climb.pitch(1.0F), 0.01F);

        for (int i = 0; i < 100; i++) tilt.tick(0.0, 0.0, 0.0, 0.0F, false, 1.0F, 35.0F, 0.0F);
        assertEquals(0.0F, tilt.roll(1.0F), 0.01F, "landed");
        assertEquals(0.0F, tilt.look(1.0F), 0.01F);
    }
}
