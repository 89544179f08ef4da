/*
 * Collects everything a Cortex needs before it runs: routines keyed by state, transitions denied
 * per source state, reflexes in registration order and an optional sense. Each setter returns the
 * same builder, so calls chain, and build hands the builder itself to the Cortex constructor,
 * which reads these fields directly.
 */
package net.lorlelio.deluxelib.entity.ai.cortex;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;

import net.lorlelio.deluxelib.entity.ai.cortex.routine.Routine;
import net.lorlelio.deluxelib.entity.ai.cortex.sense.Sense;

import org.jetbrains.annotations.Nullable;

/**
 * Builder de un {@link Cortex}. El estado inicial es argumento de
 * {@link Cortex#builder} y su rutina se valida en `build`.
 */
public class CortexBuilder<E, S extends Enum<S> & CortexState> {

    final S initialState;
    final EnumMap<S, Routine<E, S>> routines;
    final EnumMap<S, EnumSet<S>> denied;
    final List<Reflex<E, S>> reflexes = new ArrayList<>();
    @Nullable
    Sense<? super E> sense;

    CortexBuilder(S initialState) {
        this.initialState = initialState;
        // getDeclaringClass yields the enum type even for constants with their own bodies, so both
        // maps key by the whole enum.
        Class<S> type = initialState.getDeclaringClass();
        this.routines = new EnumMap<>(type);
        this.denied = new EnumMap<>(type);
    }

    public CortexBuilder<E, S> bind(S state, Routine<E, S> routine) {
        // Binding a state twice replaces the earlier routine.
        routines.put(state, routine);
        return this;
    }

    /** Prohíbe entrar a {@code to} desde {@code from}. */
    public CortexBuilder<E, S> deny(S from, S to) {
        // The set for a source state is created once; repeated denials of the same target change
        // nothing.
        denied.computeIfAbsent(from, k -> EnumSet.noneOf(initialState.getDeclaringClass())).add(to);
        return this;
    }

    /** Prohíbe entrar a varios estados desde {@code from} a la vez. */
    @SafeVarargs
    public final CortexBuilder<E, S> denyAll(S from, S... to) {
        EnumSet<S> set = denied.computeIfAbsent(from, k -> EnumSet.noneOf(initialState.getDeclaringClass()));
        for (S state : to) set.add(state);
        return this;
    }

    public CortexBuilder<E, S> reflex(Reflex<E, S> reflex) {
        // Registration order is check order: the first reflex returning a different state wins.
        reflexes.add(reflex);
        return this;
    }

    public CortexBuilder<E, S> sense(@Nullable Sense<? super E> sense) {
        // Null leaves the Cortex without sensing; a later call replaces an earlier sense.
        this.sense = sense;
        return this;
    }

    public Cortex<E, S> build() {
        // Failing here stops a Cortex from being built whose engage would have no routine to
        // enter.
        if (!routines.containsKey(initialState))
            throw new IllegalStateException(String.format(
                    "[DeluxeLib] El estado inicial '%s' no tiene rutina asociada",
                    initialState.name()));
        return new Cortex<>(this);
    }
}
