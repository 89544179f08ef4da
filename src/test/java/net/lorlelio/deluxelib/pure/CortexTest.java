/*
 * Tests the Cortex state machine without a game. The "entity" is a List<String> log, and each Step
 * appends its enter, its run with the blackboard's stateAge, and its exit with both interrupted
 * flags. The shared cortex binds IDLE, CHASE and STRIKE to steps, leaves STUN unbound and denies
 * the swap from STRIKE to IDLE. Its two reflexes ask for STRIKE and then CHASE while threat[0] is
 * true. Tests set a step's next, onHurt or interruptible field and read which routines ran in one
 * tick, and in what order.
 */
package net.lorlelio.deluxelib.pure;

import static net.lorlelio.deluxelib.pure.CortexTest.Mode.CHASE;
import static net.lorlelio.deluxelib.pure.CortexTest.Mode.IDLE;
import static net.lorlelio.deluxelib.pure.CortexTest.Mode.STRIKE;
import static net.lorlelio.deluxelib.pure.CortexTest.Mode.STUN;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.List;

import net.lorlelio.deluxelib.entity.ai.cortex.Blackboard;
import net.lorlelio.deluxelib.entity.ai.cortex.BlackboardKey;
import net.lorlelio.deluxelib.entity.ai.cortex.Cortex;
import net.lorlelio.deluxelib.entity.ai.cortex.CortexState;
import net.lorlelio.deluxelib.entity.ai.cortex.routine.Routine;

import org.junit.jupiter.api.Test;

/** The cortex state machine on its own; the "entity" is the list its routines write what happens to. */
class CortexTest {

    enum Mode implements CortexState {
        IDLE(10), CHASE(11), STRIKE(12), STUN(13);

        /**
         * stateOf looks a state up by this id: 12 gives STRIKE, and 99 gives null.
         */
        private final int id;

        Mode(int id) {
            this.id = id;
        }

        @Override
        public int id() {
            return id;
        }
    }

    static final class Step implements Routine<List<String>, Mode> {
        private final String name;
        Mode next;
        Mode onHurt;
        boolean interruptible = true;

        Step(String name) {
            this.name = name;
        }

        @Override
        public Mode run(List<String> log, Blackboard bb) {
            log.add(name + " run " + bb.stateAge());
            // The requested state is returned once and then cleared, so a swap is asked for only
            // on the tick after it was set.
            Mode result = next;
            next = null;
            return result;
        }

        @Override
        public boolean allowsInterrupt(List<String> log, Blackboard bb, Mode incoming) {
            return interruptible;
        }

        @Override
        public void enter(List<String> log, Blackboard bb) {
            log.add(name + " enter");
        }

        @Override
        public void exit(List<String> log, Blackboard bb, boolean interrupted) {
            // Logs both the argument and the blackboard's interrupted flag, so the tests can check
            // that the two agree.
            log.add(name + " exit " + interrupted + "/" + bb.interrupted());
        }

        @Override
        public Mode onDamaged(List<String> log, Blackboard bb, float amount) {
            return onHurt;
        }
    }

    private final List<String> log = new ArrayList<>();
    private final Step idle = new Step("idle");
    private final Step chase = new Step("chase");
    private final Step strike = new Step("strike");
    /**
     * A one-element array that the reflex lambdas read on every tick. Tests flip threat[0] to make
     * both reflexes fire.
     */
    private final boolean[] threat = {false};
    /**
     * STUN is left unbound and the swap from STRIKE to IDLE is denied. The later tests use both to
     * show swaps being skipped.
     */
    private final Cortex<List<String>, Mode> cortex = Cortex.<List<String>, Mode>builder(IDLE)
            .bind(IDLE, idle).bind(CHASE, chase).bind(STRIKE, strike)
            .deny(STRIKE, IDLE)
            .reflex((e, bb, active) -> threat[0] ? STRIKE : null)
            .reflex((e, bb, active) -> threat[0] ? CHASE : null)
            .build();

    /** Ticks once and returns what the routines did. */
    private List<String> tick() {
        // The log is cleared before the tick and copied after it, so each result holds only that
        // tick's entries.
        log.clear();
        cortex.tick(log);
        return List.copyOf(log);
    }

    @Test
    void routinesSwapAtOnceAndReflexesAtTheEndOfTheTick() {
        // A builder whose starting state STUN has no routine bound throws IllegalStateException at
        // build.
        assertThrows(IllegalStateException.class, () -> Cortex.<List<String>, Mode>builder(STUN).bind(IDLE, idle).build());
        assertEquals(List.of(), tick(), "nothing runs before engage");

        cortex.engage(log);
        assertEquals(List.of("idle enter"), log);
        assertEquals(List.of("idle run 1"), tick());

        idle.next = CHASE;
        // The routine's returned state applies in the same tick: run, then exit with no
        // interruption, then enter. Afterwards stateAge is 0 and priorStateId is IDLE's 10.
        assertEquals(List.of("idle run 2", "idle exit false/false", "chase enter"), tick());
        assertEquals(0, cortex.stateAge());
        assertEquals(IDLE.id(), cortex.blackboard().priorStateId());

        threat[0] = true;
        // The reflexes run after the routine, and the first one asking, STRIKE, wins over CHASE.
        // The exit is marked as interrupted.
        assertEquals(List.of("chase run 1", "chase exit true/true", "strike enter"), tick(), "the first asking reflex wins");
        threat[0] = false;

        // STUN has no routine, so this request is ignored and STRIKE stays active.
        strike.next = STUN;
        tick();
        assertSame(STRIKE, cortex.activeState(), "an unbound state is skipped");

        // While STRIKE refuses interrupts, the queued CHASE is dropped, and the next tick shows it
        // was not queued again.
        strike.interruptible = false;
        cortex.queueSwitch(CHASE);
        assertEquals(List.of("strike run 2"), tick());
        strike.interruptible = true;
        assertEquals(List.of("strike run 3"), tick(), "a refused swap is dropped, not retried");

        cortex.queueSwitch(IDLE);
        assertEquals(List.of("strike run 4"), tick(), "a denied swap runs no exit or enter");
        assertSame(STRIKE, cortex.activeState());

        // The queue is read in order: STUN is unbound and skipped, IDLE is denied, and CHASE is
        // accepted. The trailing IDLE is discarded.
        cortex.queueSwitch(STUN);
        cortex.queueSwitch(IDLE);
        cortex.queueSwitch(CHASE);
        cortex.queueSwitch(IDLE);
        assertEquals(List.of("strike run 5", "strike exit true/true", "chase enter"), tick(), "past an unbound and a denied swap");
        assertEquals(List.of("chase run 1"), tick(), "the first accepted swap drops the rest");
        assertSame(STRIKE, cortex.stateOf(12));
        assertNull(cortex.stateOf(99));
    }

    @Test
    void aDamageSwapWaitsForTheNextTickAndTheBlackboardKeepsTypedValues() {
        Cortex<List<String>, Mode> stunnable = Cortex.<List<String>, Mode>builder(IDLE).bind(IDLE, idle).bind(STUN, new Step("stun")).build();
        stunnable.engage(log);
        idle.onHurt = STUN;
        // signalDamage records the amount and the onHurt answer, but the state only changes on the
        // next tick, after that tick's run.
        stunnable.signalDamage(log, null, 3.0F);
        assertSame(IDLE, stunnable.activeState());
        assertEquals(3.0F, stunnable.lastDamage());
        log.clear();
        stunnable.tick(log);
        assertEquals(List.of("idle run 1", "idle exit true/true", "stun enter"), log);

        Blackboard bb = stunnable.blackboard();
        // Keys are equal by name, so bumping by 2 and then by 1 through a new key with the same
        // name gives 3.
        BlackboardKey<Integer> combo = BlackboardKey.ofInt("combo");
        assertEquals(0, bb.get(combo));
        bb.bump(combo, 2);
        bb.bump(BlackboardKey.ofInt("combo"), 1);
        assertEquals(3, bb.get(combo), "keys are their name");
        // wipe resets stored values to their default of 0 but keeps the prior state id the cortex
        // tracks.
        bb.wipe();
        assertEquals(0, bb.get(combo));
        assertEquals(IDLE.id(), bb.priorStateId(), "wipe keeps what the cortex tracks");
    }
}
