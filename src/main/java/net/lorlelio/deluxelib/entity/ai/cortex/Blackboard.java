package net.lorlelio.deluxelib.entity.ai.cortex;

import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap;

import java.util.Map;

/**
 * Memoria tipada compartida por las rutinas de un Cortex, más los datos
 * del estado activo que mantiene el propio Cortex.
 */
public class Blackboard {

    /**
     * Entries are keyed by the key string only, so two keys with the same string share one slot
     * whatever their type.
     */
    private final Map<String, Object> values = new Object2ObjectOpenHashMap<>();
    private int stateAge;
    private int priorStateId = -1;
    private boolean interrupted;

    public <T> T get(BlackboardKey<T> key) {
        // An absent key yields the key's own default, never a stored value.
        return (T) values.getOrDefault(key.key(), key.defaultValue());
    }

    public <T> void put(BlackboardKey<T> key, T value) {
        values.put(key.key(), value);
    }

    /** Atajo para llevar contadores. */
    public void bump(BlackboardKey<Integer> key, int amount) {
        // Starts from the default when the key is absent; with ofInt, a bump by 1 on an empty
        // board gives 1.
        put(key, get(key) + amount);
    }

    public void drop(BlackboardKey<?> key) {
        values.remove(key.key());
    }

    public void wipe() {
        // Clears the routine values only; state age, prior state and the interrupted flag are left
        // as they are.
        values.clear();
    }

    /** Ticks que lleva la rutina activa. */
    public int stateAge() {
        return stateAge;
    }

    /** Id del estado anterior, o -1 si todavía no hubo ningún cambio. */
    public int priorStateId() {
        return priorStateId;
    }

    /** true durante el exit de un cambio de estado forzado. */
    public boolean interrupted() {
        return interrupted;
    }

    void setStateAge(int stateAge) {
        this.stateAge = stateAge;
    }

    void setPriorState(int priorStateId) {
        this.priorStateId = priorStateId;
    }

    void setInterrupted(boolean interrupted) {
        this.interrupted = interrupted;
    }
}
