/*
 * Spawns Walker mobs fitted with DirectionalMoveControl and SmoothBodyRotationControl, ticks the
 * game, and measures how they turn, walk, climb and hold their body. turned gives the size of a
 * yaw change, used both for steps per tick and for the body's lag behind the yaw. The tests cover
 * a gradual turn towards a point behind the mob, tighter turn caps in combat, steering at a close
 * target instead of the path, stepping up a block, strafing while facing another mob, and a body
 * that stays still versus one that is ridden.
 */
package net.lorlelio.deluxelib.entity.control;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.lorlelio.deluxelib.GameTest;
import net.lorlelio.deluxelib.entity.ai.pathing.DirectionalMoveControl;
import net.lorlelio.deluxelib.entity.ai.rotation.SmoothBodyRotationControl;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.BodyRotationControl;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/** Job 9, on the ground: DirectionalMoveControl (with its PathCarrot) and SmoothBodyRotationControl. */
class GroundControlsTest extends GameTest {

    /** A walking mob on the library's move and body controls, as a mod author would set it up. */
    static class Walker extends PathfinderMob {
        Walker(EntityType<? extends Walker> type, Level level) {
            super(type, level);
            // Assigned after super returns, so it replaces whatever the superclass constructor
            // stored in this field.
            this.f_21342_ = new DirectionalMoveControl<>(this);
        }

        @Override
        protected BodyRotationControl m_7560_() {
            // Overriding this factory is how the smooth body control is put in place.
            return new SmoothBodyRotationControl<>(this);
        }

        @Override
        public LivingEntity m_6688_() {
            // Gives the first passenger as a LivingEntity, or null when there are none; the cast
            // assumes the first passenger is living.
            return m_20197_().isEmpty() ? null : (LivingEntity) m_20197_().get(0);
        }

        @SuppressWarnings("unchecked")
        DirectionalMoveControl<Walker> control() {
            // The cast holds because the constructor always stores a DirectionalMoveControl.
            return (DirectionalMoveControl<Walker>) this.f_21342_;
        }
    }

    static final EntityType<Walker> WALKER = type("walker", Walker::new, 0.6F, 1.8F,
            Mob.m_21552_().m_22268_(Attributes.f_22279_, 0.25).m_22265_());

    private static float turned(float from, float to) {
        return Math.abs(Mth.m_14177_(to - from));
    }

    @Test
    void aWalkerTurnsGraduallyToATargetBehindItAndStopsThere() {
        Walker walker = spawn(WALKER, 0.5, 0, 0.5);
        // The walker starts at yaw 0, which faces +Z, so a target on −Z lies straight behind it.
        walker.m_21573_().m_26519_(0.5, 0, -8.5, 1.0);
        float maxStep = 0, maxBodyLag = 0;
        // Samples are taken until navigation stops or after 200 ticks, whichever comes first; each
        // pass records the yaw step and the body's lag for one tick.
        for (int i = 0; i < 200 && walker.m_21573_().m_26572_(); i++) {
            float yaw = walker.m_146908_();
            tick(1);
            maxStep = Math.max(maxStep, turned(yaw, walker.m_146908_()));
            maxBodyLag = Math.max(maxBodyLag, turned(walker.f_20883_, walker.m_146908_()));
        }
        // Two extra ticks after the path ends let the arrival checks run.
        tick(2);
        assertTrue(walker.m_21573_().m_26571_(), "the path was followed to its end");
        assertTrue(Math.abs(walker.m_20189_() + 8.0) < 1.0 && Math.abs(walker.m_20185_() - 0.5) < 1.0, walker.toString());
        // A step under 15 degrees per tick rules out snapping the 180-degree turn in one tick.
        assertTrue(maxStep < 15, "turned at most a few degrees a tick, not at once: " + maxStep);
        assertTrue(maxBodyLag > 2, "the body followed the yaw with a lag: " + maxBodyLag);
        assertFalse(walker.m_21566_().m_24995_(), "no longer steering");
        assertEquals(0.0F, walker.m_6113_(), "speed zeroed on arrival");
        // Once the mob is still again the body closes to within 5 degrees of the yaw.
        assertTrue(turned(walker.f_20883_, walker.m_146908_()) < 5, "the body caught up with the yaw");
    }

    @Test
    void turnCapsTightenInCombatAndACloseTargetIsSteeredAtDirectly() {
        Walker calm = spawn(WALKER, 0.5, 0, 0.5);
        Walker angry = spawn(WALKER, 10.5, 0, 0.5);
        // The turn speed is 20 normally and 2 in combat, so after one tick the calm walker has
        // turned more than 10 degrees and the angry one at most 2.
        calm.control().setTurnSpeed(20).setCombatTurnSpeed(2);
        angry.control().setTurnSpeed(20).setCombatTurnSpeed(2);
        // This call on angry puts it in the state where the combat cap applies; calm is left
        // without it.
        angry.m_21561_(true);
        calm.m_21573_().m_26519_(0.5, 0, -9.5, 1.0);
        angry.m_21573_().m_26519_(10.5, 0, -9.5, 1.0);
        tick(1);
        assertTrue(turned(0, calm.m_146908_()) > 10, "the normal cap: " + calm.m_146908_());
        // The 0.001 margin covers float rounding of a 2-degree step.
        assertTrue(turned(0, angry.m_146908_()) <= 2.001F, "the combat cap: " + angry.m_146908_());

        // A living target within the lock radius, in sight: steered at instead of the path (which leads +Z).
        Walker locked = spawn(WALKER, 20.5, 0, 0.5);
        Walker foe = spawn(WALKER, 23.5, 0, 0.5);
        locked.m_6710_(foe);
        // The path leads +Z while the foe stands 3 blocks away on +X. A yaw below −60 means the
        // walker swung towards +X, where yaw −90 lies, so it followed the foe rather than the
        // path.
        locked.m_21573_().m_26519_(20.5, 0, 12.5, 1.0);
        tick(12);
        assertTrue(Mth.m_14177_(locked.m_146908_()) < -60, "turned towards the target (+X), yaw " + locked.m_146908_());
    }

    @Test
    void aWalkerJumpsOntoABlockItsPathStepsUpTo() {
        BlockPos step = new BlockPos(40, 0, 3);
        // The block is removed in the finally below so later tests on the same level walk on flat
        // ground.
        level().m_46597_(step, Blocks.f_50069_.m_49966_());
        try {
            Walker walker = spawn(WALKER, 40.5, 0, 0.5);
            walker.m_21573_().m_26519_(40.5, 1, 3.5, 1.0);
            tick(40);
            // y = 1.0 means the walker stands on top of the one-block step.
            assertEquals(1.0, walker.m_20186_(), 1.0E-6, "climbed onto the step: " + walker);
            assertTrue(walker.m_21573_().m_26571_(), "and followed the path to its end");
        } finally {
            level().m_46597_(step, Blocks.f_50016_.m_49966_());
        }
    }

    @Test
    void strafingMovesToThePathWhileFacingTheTarget() {
        Walker walker = spawn(WALKER, 0.5, 0, 0.5);
        Walker watched = spawn(WALKER, -5.5, 0, 0.5);
        // The watched mob is on −X while the path runs +Z, so the walker must move sideways to its
        // heading.
        walker.control().setStrafeFacing(watched);
        walker.m_21573_().m_26519_(0.5, 0, 8.5, 1.0);
        tick(30);
        assertTrue(walker.m_20189_() > 3, "moved along the path: " + walker);
        assertTrue(walker.control().isFacing(watched, 10), "kept facing the watched mob: " + walker.m_146908_());

        // Facing compares wrapped yaw: 179 and -179 are 2 degrees apart.
        walker.control().setStrafeFacing(null);
        walker.m_21573_().m_26573_();
        walker.m_7678_(0.5, 0, 0.5, 179, 0);
        // Places watched 3 blocks along the direction of yaw −179 while the walker faces 179. The
        // gap is 2 degrees across the wrap, which passes a 3-degree check and fails a 1-degree
        // one.
        watched.m_7678_(0.5 - 3 * Math.sin(Math.toRadians(-179)), 0, 0.5 + 3 * Math.cos(Math.toRadians(-179)), 0, 0);
        assertTrue(walker.control().isFacing(watched, 3));
        assertFalse(walker.control().isFacing(watched, 1));
    }

    @Test
    void aStillBodyWaitsForTheHeadToSettleAndARiddenOneFollowsTheYaw() {
        Walker walker = spawn(WALKER, 0.5, 0, 0.5);
        tick(3);
        float[] body = new float[30];
        for (int i = 0; i < body.length; i++) {
            // The look point is set again each tick, 10 blocks away at 60 degrees, so the head
            // keeps aiming at the same spot.
            walker.m_21563_().m_24946_(0.5 - 10 * Math.sin(Math.toRadians(60)), 1.5, 0.5 + 10 * Math.cos(Math.toRadians(60)));
            tick(1);
            body[i] = walker.f_20883_;
        }
        // The body is still at 0 on the ninth tick, although the head was told to turn 60 degrees.
        assertEquals(0.0F, body[8], 0.01F, "body held while the head was still turning and settling");
        assertTrue(body[29] > 5, "then eased towards the head: " + body[29]);
        // Each step between ticks must stay under 5 degrees.
        for (int i = 1; i < body.length; i++) assertTrue(body[i] - body[i - 1] < 5, "in small steps");

        player().m_20329_(walker);
        try {
            // In the ridden case, a yaw of 150 must carry both the body and the head to 150 within
            // one tick. The finally block ends the ride for later tests.
            walker.m_146922_(150);
            tick(1);
            assertEquals(150, walker.f_20883_, 0.01F);
            assertEquals(150, walker.f_20885_, 0.01F);
        } finally {
            player().m_8127_();
        }
    }
}
