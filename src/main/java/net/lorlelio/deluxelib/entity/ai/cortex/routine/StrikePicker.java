package net.lorlelio.deluxelib.entity.ai.cortex.routine;

import net.lorlelio.deluxelib.entity.ai.cortex.Blackboard;
import net.lorlelio.deluxelib.entity.ai.cortex.CortexState;

import org.jetbrains.annotations.Nullable;

/**
 * Callback invoked by chase routines each tick while a target is present to choose a strike.
 */
@FunctionalInterface
public interface StrikePicker<E, S extends Enum<S> & CortexState> {
    /** @return the striking state to jump to, or {@code null} to keep chasing. */
    @Nullable S pick(E entity, Blackboard bb);
}
