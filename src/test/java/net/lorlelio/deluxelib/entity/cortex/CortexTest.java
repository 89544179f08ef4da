/*
 * Exercises the cortex state machine on Brain, a CortexMonster whose cortex comes from the static
 * wiring supplier that each test sets before spawning. States are the Mode enum. The Listener
 * routine turns target swaps and effects into a NEXT blackboard entry, which it returns on its
 * next run, and it turns damage into HURT. Tests check that server state reaches the client copy's
 * syncedState, that the stock wander, pursue, poise and swing routines hand over as a target comes
 * and goes, that the hurt sense holds an attacker for a set number of updates, and that swaps obey
 * queueing, deny rules and reflexes.
 */
package net.lorlelio.deluxelib.entity.cortex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.lorlelio.deluxelib.GameTest;
import net.lorlelio.deluxelib.anim.AnimSource;
import net.lorlelio.deluxelib.anim.Animatable;
import net.lorlelio.deluxelib.anim.Loop;
import net.lorlelio.deluxelib.anim.MobAnimator;
import net.lorlelio.deluxelib.anim.StandardAnimation;
import net.lorlelio.deluxelib.entity.CortexMonster;
import net.lorlelio.deluxelib.entity.ai.cortex.Blackboard;
import net.lorlelio.deluxelib.entity.ai.cortex.BlackboardKey;
import net.lorlelio.deluxelib.entity.ai.cortex.Cortex;
import net.lorlelio.deluxelib.entity.ai.cortex.CortexState;
import net.lorlelio.deluxelib.entity.ai.cortex.routine.Routine;
import net.lorlelio.deluxelib.entity.ai.cortex.routine.impl.PoiseRoutine;
import net.lorlelio.deluxelib.entity.ai.cortex.routine.impl.PursueRoutine;
import net.lorlelio.deluxelib.entity.ai.cortex.routine.impl.ScriptedRoutine;
import net.lorlelio.deluxelib.entity.ai.cortex.routine.impl.SwingRoutine;
import net.lorlelio.deluxelib.entity.ai.cortex.routine.impl.WanderRoutine;
import net.lorlelio.deluxelib.entity.ai.cortex.sense.impl.CompositeSense;
import net.lorlelio.deluxelib.entity.ai.cortex.sense.impl.HurtByAttackerSense;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;

/** Job 7: the cortex state machine driving a CortexMonster through its goal, routines and senses. */
class CortexTest extends GameTest {

    /** Ids deliberately differ from ordinals: the client resolves the synced id by scanning. */
    enum Mode implements CortexState {
        IDLE, HURT, ALERT, SLOWED, WANDER, PURSUE, STANCE, SWING;

        @Override
        public int id() {
            // IDLE gets id 100 and SWING gets 107, so any code that used the ordinal in place of
            // the id would resolve the wrong state.
            return 100 + ordinal();
        }
    }

    /**
     * With a null default, Listener.run returns null when nothing has been put since its last run.
     */
    static final BlackboardKey<Mode> NEXT = BlackboardKey.of("next", null);
    /**
     * The swing routine writes this game time as its cooldown, and the stance check reads it.
     */
    static final BlackboardKey<Long> READY_AT = BlackboardKey.ofLong("readyAt");

    /** The next Brain's cortex: buildCortex runs inside the Mob constructor, before any field is set. */
    static Supplier<Cortex<Brain, Mode>> wiring;

    static final EntityType<Brain> BRAIN = type("t2_brain", Brain::new, 0.6F, 1.8F,
            Mob.m_21552_().m_22268_(Attributes.f_22279_, 0.25).m_22265_());

    static final class Brain extends CortexMonster<Brain, Mode> implements Animatable<Brain> {
        final MobAnimator<Brain> animator = new MobAnimator<>(this);

        Brain(EntityType<Brain> type, Level level) {
            super(type, level);
        }

        @Override
        protected Cortex<Brain, Mode> buildCortex() {
            return wiring.get();
        }

        @Override
        protected Mode defaultState() {
            return Mode.IDLE;
        }

        @Override
        public MobAnimator<Brain> animator() {
            return animator;
        }

        @Override
        public void registerAnimations() {
            // "flinch" is played by the scripted HURT routine and "swing" by the swing routine;
            // the tests look them up by these names.
            animator.register(clip("flinch"), clip("swing"));
        }

        static StandardAnimation clip(String name) {
            return new StandardAnimation(name, new AnimSource(() -> name), Loop.PLAY_ONCE, 0, 0, 0.5F);
        }
    }

    /** Returns on its next run what it was told (target, effect); damage sends it to HURT. */
    static final class Listener implements Routine<Brain, Mode> {
        @Override
        public Mode run(Brain brain, Blackboard bb) {
            Mode next = bb.get(NEXT);
            // Dropping the entry after reading it means each queued mode is returned only once.
            bb.drop(NEXT);
            return next;
        }

        @Override
        public Mode onDamaged(Brain brain, Blackboard bb, float amount) {
            return Mode.HURT;
        }

        @Override
        public void onTargetSwap(Brain brain, Blackboard bb, LivingEntity previous, LivingEntity current) {
            // Gaining a target queues ALERT and losing one queues IDLE, for the next run to
            // return.
            bb.put(NEXT, current != null ? Mode.ALERT : Mode.IDLE);
        }

        @Override
        public void onEffect(Brain brain, Blackboard bb, MobEffectInstance effect) {
            bb.put(NEXT, Mode.SLOWED);
        }
    }

    static Brain copyOf(Brain brain) {
        // Looks up the entity with the server Brain's m_19879_ in the client's level, giving the
        // copy whose syncedState the tests read.
        return (Brain) client().f_91073_.m_6815_(brain.m_19879_());
    }

    @Test
    void theMonsterSwitchesOnTargetEffectAndDamageAndItsClientCopyFollows() {
        Listener listener = new Listener();
        wiring = () -> Cortex.<Brain, Mode>builder(Mode.IDLE).bind(Mode.IDLE, listener).bind(Mode.ALERT, listener)
                .bind(Mode.SLOWED, listener).bind(Mode.HURT, new ScriptedRoutine<Brain, Mode>("flinch", 6, Mode.ALERT)).build();
        Brain brain = spawn(BRAIN, 0, 0, 3);
        tick(2);
        Brain copy = copyOf(brain);
        assertEquals(Mode.IDLE, copy.syncedState());

        brain.m_6710_(player());
        tick(1);
        assertEquals(Mode.ALERT, brain.serverState());
        assertEquals(Mode.ALERT, copy.syncedState());

        brain.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 100));
        tick(1);
        assertEquals(Mode.SLOWED, copy.syncedState());

        player().m_5706_(brain);
        // The hit only queues HURT; the state changes on the next cortex tick.
        assertEquals(Mode.SLOWED, brain.serverState(), "a damage swap waits for the cortex's next tick");
        tick(1);
        assertEquals(Mode.HURT, copy.syncedState());
        assertTrue(brain.animator().isPlaying("flinch"));
        tick(5);
        assertEquals(Mode.HURT, brain.serverState());
        tick(1);
        // Trace: HURT on the first tick after the hit, still HURT five ticks later, and ALERT on
        // the seventh tick.
        assertEquals(Mode.ALERT, copy.syncedState(), "the scripted flinch hands over when its time is up");
    }

    @Test
    void wanderPursueStanceAndSwingRoutinesHandOverAsTheTargetComesAndGoes() {
        wiring = () -> Cortex.<Brain, Mode>builder(Mode.WANDER)
                .bind(Mode.WANDER, new WanderRoutine<Brain, Mode>(1.0).onTargetFound(Mode.PURSUE).wanderChance(1.0F).wanderRange(3, 0))
                .bind(Mode.PURSUE, new PursueRoutine<Brain, Mode>(1.0, null).guard(Mode.STANCE, 2.5F))
                .bind(Mode.STANCE, new PoiseRoutine<Brain, Mode>((b, bb) -> b.m_9236_().m_46467_() >= bb.get(READY_AT) ? Mode.SWING : null)
                        .chase(Mode.PURSUE, 4.0F))
                .bind(Mode.SWING, new SwingRoutine<Brain, Mode>("swing", 10, Mode.STANCE).cooldown(READY_AT, 40))
                .build();
        Brain brain = spawn(BRAIN, 8, 0, 0);
        tick(3);
        assertEquals(Mode.WANDER, brain.serverState());
        assertTrue(brain.m_21573_().m_26572_(), "wandering somewhere");

        brain.m_6710_(player());
        List<Mode> seen = new ArrayList<>();
        List<Long> swingStarts = new ArrayList<>();
        // The loop stops after two swings or 200 ticks, recording only changes of state.
        for (int i = 0; i < 200 && swingStarts.size() < 2; i++) {
            tick(1);
            Mode now = brain.serverState();
            if (seen.isEmpty() || seen.get(seen.size() - 1) != now) {
                seen.add(now);
                if (now == Mode.SWING) {
                    swingStarts.add(level().m_46467_());
                    assertTrue(brain.animator().isPlaying("swing"));
                    assertTrue(brain.m_20270_(player()) <= 2.5F);
                }
            }
        }
        assertEquals(List.of(Mode.PURSUE, Mode.STANCE, Mode.SWING, Mode.STANCE, Mode.SWING), seen);
        // The second swing starts at least 10 + 40 = 50 ticks after the first: the swing's length
        // plus its cooldown.
        assertTrue(swingStarts.get(1) - swingStarts.get(0) >= 10 + 40, "the swing's cooldown held the stance");

        brain.m_6034_(7, 0, 0);
        // Waits up to 20 ticks for the stance's chase range to send it back to PURSUE.
        for (int i = 0; i < 20 && brain.serverState() != Mode.PURSUE; i++) tick(1);
        assertEquals(Mode.PURSUE, brain.serverState(), "a target beyond the stance's range is chased again");
        tick(10);
        assertTrue(brain.m_21573_().m_26572_(), "with a path at its first repath check");
    }

    @Test
    void theHurtSenseTargetsALivingAttackerForItsRetentionAndTheCompositeUpdatesEachTick() {
        int[] updates = {0};
        wiring = () -> Cortex.<Brain, Mode>builder(Mode.IDLE).bind(Mode.IDLE, (b, bb) -> null)
                .sense(new CompositeSense<Brain>(new HurtByAttackerSense<>(5), b -> updates[0]++)).build();
        Brain brain = spawn(BRAIN, 0, 0, 3);
        tick(2);
        int before = updates[0];
        tick(3);
        // Three ticks give three updates, one per tick.
        assertEquals(3, updates[0] - before);

        brain.m_6469_(level().m_269111_().m_269341_(), 1.0F);
        assertNull(brain.m_5448_(), "no living attacker");
        player().m_5706_(brain);
        assertSame(player(), brain.m_5448_());
        tick(4);
        assertSame(player(), brain.m_5448_());
        tick(1);
        // Trace: still targeted after 4 updates and cleared on the fifth, matching the retention
        // of 5.
        assertNull(brain.m_5448_(), "let go on the fifth update after the hit");
    }

    @Test
    void queuedSwapsWaitForASafeWindowDeniedOnesNeverHappenAndTheStartNeedsARoutine() {
        Listener listener = new Listener();
        wiring = () -> Cortex.<Brain, Mode>builder(Mode.IDLE).bind(Mode.IDLE, listener).bind(Mode.ALERT, listener)
                .bind(Mode.SLOWED, listener).bind(Mode.HURT, new ScriptedRoutine<Brain, Mode>(null, 8, Mode.IDLE))
                .deny(Mode.IDLE, Mode.SLOWED)
                .reflex((b, bb, active) -> b.m_21223_() < 16.0F ? Mode.ALERT : null)
                .build();
        Brain brain = spawn(BRAIN, 0, 0, 3);
        tick(2);
        brain.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 100));
        tick(2);
        // The effect queues SLOWED, but the deny rule from IDLE stops the swap.
        assertEquals(Mode.IDLE, brain.serverState(), "IDLE may not go to SLOWED");

        player().m_5706_(brain);
        tick(1);
        assertEquals(Mode.HURT, brain.serverState(), "the damage swap was queued first");
        tick(7);
        assertEquals(Mode.HURT, brain.serverState(), "the scripted routine refuses the reflex every tick");
        tick(1);
        // Trace: HURT on tick 1, still HURT after 7 more, and on tick 9 the return to IDLE and the
        // reflex's ALERT both happen; the prior state id is IDLE's 100.
        assertEquals(Mode.ALERT, brain.serverState(), "back in IDLE, the reflex's swap applies in the same tick");
        assertEquals(Mode.IDLE.id(), brain.getCortex().blackboard().priorStateId());

        // The start state IDLE has no bound routine here, so build throws.
        assertThrows(IllegalStateException.class,
                () -> Cortex.<Brain, Mode>builder(Mode.IDLE).bind(Mode.HURT, listener).build());
    }
}
