package net.lorlelio.deluxelib.entity.ai.cortex;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;

import net.lorlelio.deluxelib.entity.ai.cortex.routine.Routine;
import net.lorlelio.deluxelib.entity.ai.cortex.sense.Sense;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

import org.jetbrains.annotations.Nullable;

/**
 * La máquina de estados de rutinas, genérica sobre el mob {@code E} y su
 * enum de estados {@code S}. Los reflejos pueden forzar cambios de estado;
 * las rutinas manejan el comportamiento. Un swap de estado pasa sí o sí por
 * {@link Routine#exit}/{@link Routine#enter}, y los swaps por daño quedan
 * pendientes hasta el final del próximo tick.
 */
public class Cortex<E, S extends Enum<S> & CortexState> {

    private final EnumMap<S, Routine<E, S>> routines;
    private final EnumMap<S, EnumSet<S>> denied;
    private final List<Reflex<E, S>> reflexes;
    private final S[] states;
    @Nullable
    private final Sense<? super E> sense;
    private final Blackboard blackboard = new Blackboard();

    private final Deque<S> pending = new ArrayDeque<>();
    private S activeState;
    private Routine<E, S> activeRoutine;
    private int stateAge;
    private float lastDamage;

    Cortex(CortexBuilder<E, S> builder) {
        // These are the builder's own map and list instances, so later bind, deny or reflex calls
        // on the builder still change this Cortex.
        this.routines = builder.routines;
        this.denied = builder.denied;
        this.reflexes = builder.reflexes;
        this.sense = builder.sense;
        this.activeState = builder.initialState;
        // Holds every constant of the enum for the id scan in stateOf.
        this.states = builder.initialState.getDeclaringClass().getEnumConstants();
        this.stateAge = 0;
    }

    public static <E, S extends Enum<S> & CortexState> CortexBuilder<E, S> builder(S initialState) {
        return new CortexBuilder<>(initialState);
    }

    /** Entra al estado inicial. */
    public void engage(E entity) {
        this.activeRoutine = routines.get(activeState);
        if (activeRoutine == null)
            throw new IllegalStateException(String.format(
                    "[DeluxeLib] El estado inicial '%s' no tiene rutina asociada. Registrados: %s",
                    activeState.name(), routines.keySet()));
        this.stateAge = 0;
        blackboard.setStateAge(0);
        blackboard.setInterrupted(false);
        // The sense attaches before the first routine's enter runs.
        if (sense != null) sense.attach(entity);
        activeRoutine.enter(entity, blackboard);
    }

    /** Sale del estado activo. */
    public void disengage(E entity) {
        if (activeRoutine != null) activeRoutine.exit(entity, blackboard, false);
        if (sense != null) sense.detach(entity);
    }

    /** Tick completo: sensado, reflejos, rutina activa y swaps pendientes. */
    public void tick(E entity) {
        // Does nothing until engage has set a routine.
        if (activeRoutine == null) return;
        if (sense != null) sense.update(entity);
        // The age grows before anything runs, so a routine sees age 1 on its first tick after
        // enter.
        stateAge++;
        blackboard.setStateAge(stateAge);

        runReflexes(entity);
        S next = activeRoutine.run(entity, blackboard);
        // A swap returned by the routine itself bypasses allowsInterrupt and applies at once; a
        // non-null result equal to the active state does nothing.
        if (next != null && next != activeState) switchTo(entity, next, false);
        // Pending swaps are checked against the routine active now, which is the new one if run
        // just switched.
        applyPending(entity);
    }

    /** Notifica un daño recibido; el swap que pida la rutina queda pendiente. */
    public void signalDamage(E entity, @Nullable DamageSource source, float amount) {
        if (activeRoutine == null) return;
        lastDamage = amount;
        if (sense != null) sense.onDamaged(entity, source, amount);
        S next = activeRoutine.onDamaged(entity, blackboard, amount);
        // Only queued here; it is applied at the end of the next tick call, subject to
        // allowsInterrupt.
        if (next != null && next != activeState) pending.add(next);
    }

    public void signalDeath(E entity) {
        if (activeRoutine != null) activeRoutine.onDeath(entity, blackboard);
    }

    public void signalTargetChange(E entity, @Nullable LivingEntity previous, @Nullable LivingEntity current) {
        if (activeRoutine != null) activeRoutine.onTargetSwap(entity, blackboard, previous, current);
    }

    public void signalEffect(E entity, @Nullable MobEffectInstance effect) {
        if (activeRoutine != null) activeRoutine.onEffect(entity, blackboard, effect);
    }

    /** Cuelga un swap para el próximo tick (útil en listeners de eventos). */
    public void queueSwitch(S target) {
        pending.add(target);
    }

    private void runReflexes(E entity) {
        for (Reflex<E, S> reflex : reflexes) {
            S target = reflex.check(entity, blackboard, activeState);
            if (target != null && target != activeState) {
                pending.add(target);
                // Only the first reflex that asks for a different state queues a swap; later
                // reflexes are skipped this tick.
                return;
            }
        }
    }

    private void applyPending(E entity) {
        S target;
        while ((target = pending.poll()) != null) {
            // Stops at the first target the active routine accepts.
            if (tryApply(entity, target)) break;
        }
        // Anything left over, including rejected targets, is discarded, so a refused swap is not
        // retried on later ticks.
        pending.clear();
    }

    /**
     * Intenta el swap respetando las safe windows: si la rutina activa no
     * permite interrumpir ahora, el swap no se aplica.
     */
    private boolean tryApply(E entity, S target) {
        // Already active, e.g. the routine's own run just switched there: nothing to re-enter.
        if (target == activeState) return true;
        if (!activeRoutine.allowsInterrupt(entity, blackboard, target)) return false;
        switchTo(entity, target, true);
        // switchTo skips an unbound or denied target, which then counts as not applied.
        return activeState == target;
    }

    private void switchTo(E entity, S target, boolean interrupt) {
        Routine<E, S> targetRoutine = routines.get(target);
        // An unbound or denied target is skipped without exit or enter.
        if (targetRoutine == null) return;
        if (isDenied(activeState, target)) return;

        // interrupted is true only while exit runs and is reset before enter.
        blackboard.setInterrupted(interrupt);
        // Exit runs before the fields change, so it still sees the old state and the old age on
        // the blackboard.
        activeRoutine.exit(entity, blackboard, interrupt);
        S previous = activeState;
        activeState = target;
        activeRoutine = targetRoutine;
        stateAge = 0;
        blackboard.setStateAge(0);
        blackboard.setPriorState(previous.id());
        blackboard.setInterrupted(false);
        activeRoutine.enter(entity, blackboard);
    }

    private boolean isDenied(S from, S to) {
        EnumSet<S> blocked = denied.get(from);
        // A state with no deny entry may move to any bound state.
        return blocked != null && blocked.contains(to);
    }

    // --- Consulta de estados por id ---

    @Nullable
    public S stateOf(int stateId) {
        // A linear scan by id, independent of ordinal; with duplicate ids the first declared
        // constant wins, and no match gives null.
        for (S state : states) if (state.id() == stateId) return state;
        return null;
    }

    public S activeState() {
        return activeState;
    }

    public int activeStateId() {
        return activeState.id();
    }

    public int stateAge() {
        return stateAge;
    }

    public Blackboard blackboard() {
        return blackboard;
    }

    public boolean isActive(S state) {
        return activeState == state;
    }

    public float lastDamage() {
        return lastDamage;
    }
}
