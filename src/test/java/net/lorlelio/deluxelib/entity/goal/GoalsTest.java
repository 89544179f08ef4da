/*
 * Runs the library's AI goals on Grunt mobs through their real goal and target selectors in a
 * ticking level, checking movement, navigation, animation state and callback order. Grunt
 * registers five play-once clips and a stagger clip on one MobAnimator. Goals and Spin look clips
 * up by name, so the names in registerAnimations must match the strings they pass. Spin is a
 * PhasedActivityGoal whose go and keep flags let a test start or cut the activity, and whose
 * counters and endedInterrupted record which hooks fired. The running and ticksUntil helpers let
 * assertions wait out the selector's timing.
 */
package net.lorlelio.deluxelib.entity.goal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.lorlelio.deluxelib.GameTest;
import net.lorlelio.deluxelib.anim.AnimSource;
import net.lorlelio.deluxelib.anim.Animatable;
import net.lorlelio.deluxelib.anim.BaseAnimation;
import net.lorlelio.deluxelib.anim.Loop;
import net.lorlelio.deluxelib.anim.MobAnimator;
import net.lorlelio.deluxelib.anim.StandardAnimation;
import net.lorlelio.deluxelib.entity.ai.goal.AnimatableMeleeAttackGoal;
import net.lorlelio.deluxelib.entity.ai.goal.AnimationLockGoal;
import net.lorlelio.deluxelib.entity.ai.goal.GuardedMeleeAttackGoal;
import net.lorlelio.deluxelib.entity.ai.goal.PhasedActivityGoal;
import net.lorlelio.deluxelib.entity.ai.goal.PhasedActivityGoal.Phase;
import net.lorlelio.deluxelib.entity.ai.goal.StaggerGoal;
import net.lorlelio.deluxelib.entity.ai.goal.target.FlyingNearestAttackableTargetGoal;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** Job 8: the library's goals, run by a mob's goal selector ticking in the level. */
class GoalsTest extends GameTest {

    static final EntityType<Grunt> GRUNT = type("t2_grunt", Grunt::new, 0.6F, 1.8F,
            Mob.m_21552_().m_22268_(Attributes.f_22279_, 0.25).m_22265_());

    static final class Grunt extends PathfinderMob implements Animatable<Grunt> {
        final MobAnimator<Grunt> animator = new MobAnimator<>(this);
        /**
         * All Grunt clips sit on the same first StandardAnimation index (0) and differ in the next
         * argument; attack and lock last 0.5 s, or 10 ticks.
         */
        final BaseAnimation attack = clip("attack", 1, 0.5F), lock = clip("lock", 5, 0.5F).locksMovement();
        /**
         * One second, or 20 ticks, which the stagger test waits out before the melee goal resumes.
         */
        final BaseAnimation stun = clip("stun", 0, 1.0F);

        Grunt(EntityType<Grunt> type, Level level) {
            super(type, level);
        }

        /**
         * Builds a play-once clip whose source supplies its own name as the resource; only the
         * fifth constructor argument and the length in seconds vary.
         */
        static StandardAnimation clip(String name, int priority, float seconds) {
            return new StandardAnimation(name, new AnimSource(() -> name), Loop.PLAY_ONCE, 0, priority, seconds);
        }

        @Override
        public MobAnimator<Grunt> animator() {
            return animator;
        }

        @Override
        public void registerAnimations() {
            // windup, spin and recover are the names Spin hands to PhasedActivityGoal. Each lasts
            // 0.25 s, or 5 ticks, which bounds the phased test's 6-tick wait for LOOP and its
            // 11-tick wait for two cycles.
            animator.register(attack, lock, clip("windup", 0, 0.25F), clip("spin", 0, 0.25F), clip("recover", 0, 0.25F))
                    .registerStagger(stun);
        }
    }

    /** Winds up, spins for whole cycles (twice, or until told to stop) and recovers; done means no restart until told. */
    static final class Spin extends PhasedActivityGoal<Grunt> {
        /**
         * go gates starting and is cleared by onActivityDone so the activity does not restart
         * until a test sets it again; clearing keep cuts a running activity.
         */
        boolean go = true, keep = true;
        Vec3 spot;
        int starts, cycles;
        /**
         * Boxed so that null means the activity has not ended yet, as opposed to a normal or
         * interrupted end.
         */
        Boolean endedInterrupted;

        Spin(Grunt grunt, boolean indefinitely) {
            super(grunt, "windup", "spin", "recover");
            // Equal bounds give exactly two spin cycles, and cooldown(20, 20) a fixed 20 start
            // checks, as the phased test expects.
            if (indefinitely) repeatIndefinitely();
            else repeat(2, 2);
            cooldown(20, 20);
        }

        Spin walkTo(Vec3 spot, int timeout) {
            this.spot = spot;
            approach(1.0F, 1.0);
            // The lost spin's timeout of 5 against a spot about 56 blocks away makes its approach
            // fail.
            approachTimeout(timeout);
            return this;
        }

        @Override
        protected boolean shouldStart() {
            return go;
        }

        @Override
        protected boolean shouldContinue() {
            return keep;
        }

        @Override
        protected Vec3 approachTarget() {
            // null unless walkTo was called.
            return spot;
        }

        @Override
        protected void onActivityStart() {
            starts++;
        }

        @Override
        protected void onLoopCycle() {
            cycles++;
        }

        @Override
        protected void onActivityDone(boolean interrupted) {
            endedInterrupted = interrupted;
            go = false;
        }
    }

    static boolean running(Mob mob, Goal goal) {
        // Matches by identity the goal held in each entry of the selector's m_25386_ stream, so a
        // different instance of the same goal class does not count.
        return mob.f_21345_.m_25386_().anyMatch(w -> w.m_26015_() == goal);
    }

    /**
     * Ticks until the condition holds; how many ticks that took. Goals start and stop only when the selector
     * re-evaluates, every other tick, so checks of that allow two ticks.
     */
    static int ticksUntil(BooleanSupplier condition, int max) {
        // Checks before each tick, so 0 means the condition already held; returns the ticks spent.
        // fail throws, and the return only satisfies the int type.
        for (int n = 0; n <= max; n++) {
            if (condition.getAsBoolean()) return n;
            tick(1);
        }
        return fail("not reached within " + max + " ticks");
    }

    @Test
    void theMeleeGoalClosesInAndAttacksInReachThroughOnAttackWithItsCooldown() {
        Grunt grunt = spawn(GRUNT, 6, 0, 0);
        List<Integer> attacks = new ArrayList<>();
        // The callback records the tick count f_19797_ of each attack and plays the attack clip;
        // cooldown(30) must space the records at least 30 apart.
        grunt.f_21345_.m_25352_(1, new AnimatableMeleeAttackGoal(grunt, 1.0, true).cooldown(30).onAttack((target, animator) -> {
            assertSame(player(), target);
            // 0.6 * 2 * 0.6 * 2 + 0.6 = 2.04, the default reach worked out from the Grunt's 0.6
            // width.
            assertTrue(grunt.m_20280_(target) <= 0.6 * 2 * 0.6 * 2 + 0.6, "within the default reach");
            attacks.add(grunt.f_19797_);
            animator.play(animator.getByName("attack"));
        }));
        grunt.m_6710_(player());
        // 80 ticks cover the 6-block walk in plus at least two attacks 30 ticks apart.
        tick(80);
        assertTrue(attacks.size() >= 2, "attacks: " + attacks);
        for (int i = 1; i < attacks.size(); i++) assertTrue(attacks.get(i) - attacks.get(i - 1) >= 30, "attacks: " + attacks);
        // Within 1.5 on x of the player, showing it closed the gap rather than striking from afar.
        assertEquals(player().m_20185_(), grunt.m_20185_(), 1.5);
        assertTrue(grunt.f_20911_, "swung");
    }

    @Test
    void aRefusedTargetCostsNoCooldownAndACustomReachStrikesFromWhereItStands() {
        Grunt grunt = spawn(GRUNT, 3.5, 0, 0);
        boolean[] allowed = {false};
        int[] attacks = {0};
        // reach(4.0F) puts the player, 3.5 away, already in reach, so the grunt holds its spot;
        // attackCondition refuses while allowed[0] is false.
        grunt.f_21345_.m_25352_(1, new AnimatableMeleeAttackGoal(grunt, 1.0, true).reach(4.0F).cooldown(100)
                .attackCondition(target -> allowed[0]).onAttack((target, animator) -> attacks[0]++));
        grunt.m_6710_(player());
        tick(10);
        assertEquals(0, attacks[0]);
        assertEquals(3.5, grunt.m_20185_(), 1e-6, "held at its reach rather than walking in");
        allowed[0] = true;
        tick(1);
        // An attack on the very next tick shows refused checks started no interval; then
        // cooldown(100) blocks any second attack over 40 ticks.
        assertEquals(1, attacks[0], "the refusals used up no interval or cooldown");
        tick(40);
        assertEquals(1, attacks[0]);
    }

    @Test
    void theGuardedGoalChasesGuardsForItsHoldThenStrikesInReachAndQuicklyGuardsAgain() {
        Grunt grunt = spawn(GRUNT, 12, 0, 0);
        List<Integer> strikes = new ArrayList<>();
        // Guards within 5 blocks for exactly 10 ticks and strikes from 2.5. The attack clip lasts
        // 0.5 s, or 10 ticks, which the 9 to 11 tick recovery window checks.
        GuardedMeleeAttackGoal goal = new GuardedMeleeAttackGoal(grunt, 1.0).guardDistance(5.0F).guardDuration(10, 10)
                .reach(2.5F).attackAnimations("attack").onAttack((target, animator) -> {
                    assertTrue(grunt.m_20270_(target) <= 2.5F + 1e-3);
                    strikes.add(grunt.f_19797_);
                    animator.play(animator.getByName("attack"));
                    return 30;
                });
        grunt.f_21345_.m_25352_(1, goal);
        grunt.m_6710_(player());
        tick(2);
        assertFalse(goal.isGuarding());
        assertTrue(grunt.m_21573_().m_26572_(), "chasing");
        assertTrue(grunt.m_5912_());

        // Spawned 12 away, it guards only after closing to the 5-block guard distance, checked
        // with 0.5 slack.
        ticksUntil(goal::isGuarding, 60);
        assertTrue(grunt.m_20270_(player()) <= 5.0F + 0.5F);
        assertTrue(goal.isRaisingGuard());
        int guardedAt = grunt.f_19797_;
        ticksUntil(() -> !strikes.isEmpty(), 60);
        // guardDuration(10, 10) holds the guard at least 10 ticks before the first strike.
        assertTrue(strikes.get(0) - guardedAt >= 10, "the guard is held for its 10 ticks first");

        int recovery = ticksUntil(goal::isGuarding, 40);
        assertTrue(recovery >= 9 && recovery <= 11, "back to guard when the 10-tick attack clip ends: " + recovery);
        assertFalse(goal.isRaisingGuard(), "a quick return skips raising the shield");
    }

    @Test
    void aStaggerRaisesTheGuardAtOnceAndTheGuardedGoalEndsWhenTheTargetIsLost() {
        Grunt grunt = spawn(GRUNT, 12, 0, 0);
        GuardedMeleeAttackGoal goal = new GuardedMeleeAttackGoal(grunt, 1.0);
        grunt.f_21345_.m_25352_(1, goal);
        grunt.m_6710_(player());
        tick(2);
        // A stagger while still far from the player starts guarding at once, without raising, and
        // stops the chase.
        grunt.animator().startStagger();
        tick(2);
        assertTrue(goal.isGuarding());
        assertFalse(goal.isRaisingGuard());
        assertFalse(grunt.m_21573_().m_26572_());

        // Clearing the target must end the goal within one selector pass.
        grunt.m_6710_(null);
        tick(2);
        assertFalse(running(grunt, goal));
        assertFalse(grunt.m_5912_());
    }

    @Test
    void theLockGoalFreezesTheMobOnlyWhileTheLayersCurrentClipLocks() {
        Grunt grunt = spawn(GRUNT, 0, 0, 3);
        AnimationLockGoal lock = new AnimationLockGoal(grunt);
        grunt.f_21345_.m_25352_(0, lock);
        // A far target along z keeps the grunt walking, so z stops changing only while the lock
        // goal holds it.
        grunt.m_21573_().m_26519_(0, 0, 40, 1.0);
        tick(2);
        // Both clips share layer 0; attack, played second, becomes the layer's current clip, so
        // lock's locksMovement must not apply yet.
        grunt.animator().play(grunt.lock);
        grunt.animator().play(grunt.attack);
        double z = grunt.m_20189_();
        tick(3);
        assertFalse(running(grunt, lock), "the attack, not the lock, is the layer's current clip");
        assertTrue(grunt.m_20189_() > z);

        // With attack stopped, lock is current again, and the goal starts on the next selector
        // pass.
        grunt.animator().stop(grunt.attack);
        tick(2);
        assertTrue(running(grunt, lock));
        assertFalse(grunt.m_21573_().m_26572_());
        z = grunt.m_20189_();
        tick(3);
        assertEquals(z, grunt.m_20189_(), 1e-9);
        assertEquals(0.0, grunt.m_20184_().m_165924_(), 1e-9);
        // Twelve ticks have now passed since lock was played, past its 10-tick length, leaving two
        // for the selector to drop the goal.
        tick(4);
        assertFalse(running(grunt, lock), "released with the clip");
    }

    @Test
    void theStaggerGoalTakesMoveAndLookFromTheMeleeGoalUntilTheStaggerEnds() {
        Grunt grunt = spawn(GRUNT, 6, 0, 0);
        // Stagger at priority 0 over melee at 1; the checks below show it displaces melee only
        // while the stun clip plays.
        StaggerGoal stagger = new StaggerGoal(grunt);
        AnimatableMeleeAttackGoal melee = new AnimatableMeleeAttackGoal(grunt, 1.0, true);
        grunt.f_21345_.m_25352_(0, stagger);
        grunt.f_21345_.m_25352_(1, melee);
        grunt.m_6710_(player());
        tick(2);
        assertTrue(running(grunt, melee));
        grunt.animator().startStagger();
        tick(2);
        assertTrue(running(grunt, stagger));
        assertFalse(running(grunt, melee));
        assertFalse(grunt.m_21573_().m_26572_());
        tick(10);
        assertFalse(grunt.m_21573_().m_26572_());
        // Twenty-two ticks after the stagger started, past the 20-tick stun clip, melee runs
        // again.
        tick(10);
        assertFalse(running(grunt, stagger));
        assertTrue(running(grunt, melee));
    }

    @Test
    void thePhasedGoalWalksThereWindsUpSpinsItsCyclesRecoversAndCoolsDown() {
        Grunt grunt = spawn(GRUNT, 0, 0, 4);
        // From (0,0,4) to (6.5,0,4.5): about 6.5 blocks of approach within a 100 timeout.
        Spin spin = new Spin(grunt, false).walkTo(new Vec3(6.5, 0, 4.5), 100);
        grunt.f_21345_.m_25352_(1, spin);
        tick(2);
        assertEquals(Phase.APPROACH, spin.phase());
        assertTrue(grunt.m_21573_().m_26572_());

        ticksUntil(() -> spin.phase() == Phase.ENTER, 60);
        // ENTER begins only on arrival, with the windup playing and onActivityStart counted once.
        assertTrue(grunt.m_20238_(spin.spot) <= 1.0);
        assertTrue(grunt.animator().isPlaying("windup"));
        assertEquals(1, spin.starts);
        Vec3 planted = grunt.m_20182_();
        ticksUntil(() -> spin.phase() == Phase.LOOP, 6);
        assertTrue(grunt.animator().isPlaying("spin"));
        ticksUntil(() -> spin.phase() == Phase.DONE, 11);
        assertEquals(2, spin.cycles);
        assertTrue(grunt.animator().isPlaying("recover"));
        // The same position as when ENTER began, so the grunt stays planted through windup, both
        // cycles and recover.
        assertEquals(planted, grunt.m_20182_());
        tick(2);
        assertEquals(Boolean.FALSE, spin.endedInterrupted);

        spin.go = true;
        // Start checks come every other tick, so a 20-check cooldown spans about 40 ticks and is
        // still running after 30.
        tick(30);
        assertFalse(spin.isActive(), "cooling down for 20 start checks");
        ticksUntil(spin::isActive, 20);
        assertEquals(2, spin.starts);
    }

    @Test
    void aCutActivityIsInterruptedButAnEndlessLoopEndsNormallyAndAFailedApproachStrikesNoPose() {
        Grunt g1 = spawn(GRUNT, 0, 0, 4), g2 = spawn(GRUNT, 4, 0, 0), g3 = spawn(GRUNT, -4, 0, 0);
        // cut is stopped mid-loop, endless loops until keep clears, and lost walks toward a spot
        // it cannot reach within its timeout.
        Spin cut = new Spin(g1, false), endless = new Spin(g2, true), lost = new Spin(g3, false).walkTo(new Vec3(40, 0, 40), 5);
        g1.f_21345_.m_25352_(1, cut);
        g2.f_21345_.m_25352_(1, endless);
        g3.f_21345_.m_25352_(1, lost);
        ticksUntil(() -> cut.phase() == Phase.LOOP, 10);
        cut.keep = false;
        tick(30);
        assertEquals(Phase.LOOP, endless.phase());
        // 5-tick cycles over 30 ticks give at least 5 cycles.
        assertTrue(endless.cycles >= 5);
        endless.keep = false;
        tick(3);

        assertEquals(Boolean.TRUE, cut.endedInterrupted);
        assertEquals(Boolean.FALSE, endless.endedInterrupted);
        assertEquals(Boolean.TRUE, lost.endedInterrupted);
        assertEquals(0, lost.starts);
        assertTrue(g2.animator().isPlaying("recover"));
        assertFalse(g3.animator().isPlaying("recover"), "no exit clip without a pose struck");
    }

    @Test
    void theFlyingTargetGoalFindsATargetWithinItsVerticalRangeAndNotBeyond() {
        Grunt near = spawn(GRUNT, 0, 15, 2), far = spawn(GRUNT, 0, 30, 2);
        for (Grunt grunt : new Grunt[]{near, far}) {
            grunt.m_20242_(true);
            // Vertical range of 20: near, 15 above the player, finds it, while far, at 30, never
            // does.
            grunt.f_21346_.m_25352_(1, new FlyingNearestAttackableTargetGoal<>(grunt, Player.class, false, 20.0));
        }
        ticksUntil(() -> near.m_5448_() != null, 200);
        assertSame(player(), near.m_5448_(), "15 blocks above: beyond vanilla's 4, within its 20");
        tick(100);
        assertNull(far.m_5448_());
    }
}
