package net.lorlelio.deluxelib.entity.ai.cortex;

import org.jetbrains.annotations.Nullable;

/**
 * Comportamiento condicional global, evaluado EN ORDEN cada tick antes de
 * la rutina activa. El primer reflejo que devuelve un estado distinto al
 * activo encola el swap (interrumpe la rutina).
 */
@FunctionalInterface
public interface Reflex<E, S extends Enum<S> & CortexState> {

    /**
     * Evaluá la condición; devolvé el estado objetivo o {@code null} si no
     * hay que interrumpir.
     */
    @Nullable
    S check(E entity, Blackboard blackboard, S activeState);
}
