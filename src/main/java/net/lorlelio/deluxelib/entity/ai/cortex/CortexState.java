package net.lorlelio.deluxelib.entity.ai.cortex;

/**
 * Un estado de comportamiento del mob. Cada mob define su propio
 * {@code enum} implementando esta interfaz; la state machine es genérica
 * sobre él.
 */
public interface CortexState {

    /** Id del estado; permite resolverlo con {@link Cortex#stateOf}. */
    int id();

    /** Nombre del estado. */
    String name();
}
