/*
 * Wraps a Cortex as a vanilla Goal: the constructor claims the MOVE and LOOK flags, and three
 * overridden hooks pass the stored entity to the cortex's engage, tick and disengage.
 */
package net.lorlelio.deluxelib.entity.ai.cortex.goal;

import java.util.EnumSet;

import net.lorlelio.deluxelib.entity.ai.cortex.Cortex;
import net.lorlelio.deluxelib.entity.ai.cortex.CortexState;
import net.minecraft.world.entity.ai.goal.Goal;

/**
 * Bridges a Cortex to vanilla goal selection.
 *
 * <pre>{@code
 * goalSelector.addGoal(1, new CortexGoal<>(this, this.cortex));
 * }</pre>
 */
public class CortexGoal<E, S extends Enum<S> & CortexState> extends Goal {
    private final E entity;
    private final Cortex<E, S> cortex;

    public CortexGoal(E entity, Cortex<E, S> cortex) {
        this.entity = entity;
        this.cortex = cortex;
        m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        // Returns true with no check on the entity or the cortex.
        return true;
    }

    @Override
    public void m_8056_() {
        this.cortex.engage(this.entity);
    }

    @Override
    public void m_8041_() {
        this.cortex.disengage(this.entity);
    }

    @Override
    public void m_8037_() {
        this.cortex.tick(this.entity);
    }

    @Override
    public boolean m_183429_() {
        // Also true with no check, whatever the cortex state.
        return true;
    }
}
