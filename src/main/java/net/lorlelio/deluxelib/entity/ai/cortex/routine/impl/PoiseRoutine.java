package net.lorlelio.deluxelib.entity.ai.cortex.routine.impl;

import net.lorlelio.deluxelib.entity.ai.cortex.Blackboard;
import net.lorlelio.deluxelib.entity.ai.cortex.CortexState;
import net.lorlelio.deluxelib.entity.ai.cortex.routine.Routine;
import net.lorlelio.deluxelib.entity.ai.cortex.routine.StrikePicker;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

import org.jetbrains.annotations.Nullable;

/**
 * A stationary stance that faces the target and hands over to a strike state
 * when the picker returns one. Switches to a pursuit state if the target gets too far.
 *
 * @param <E> concrete Mob type
 * @param <S> enum implementing CortexState
 */
public class PoiseRoutine<E extends Mob, S extends Enum<S> & CortexState> implements Routine<E, S> {
    @Nullable
    private final StrikePicker<? super E, S> strikePicker;
    @Nullable
    private S chaseState;
    private float chaseBeyondRange;

    /**
     * @param strikePicker chooses a strike state, if any
     */
    public PoiseRoutine(@Nullable StrikePicker<? super E, S> strikePicker) {
        this.strikePicker = strikePicker;
    }

    /**
     * Target beyond {@code range} triggers a transition to {@code chaseState}.
     */
    public PoiseRoutine<E, S> chase(S chaseState, float range) {
        this.chaseState = chaseState;
        this.chaseBeyondRange = range;
        return this;
    }

    @Override
    public void enter(E entity, Blackboard bb) {
        // Stops leftover navigation so the stance stays stationary.
        entity.m_21573_().m_26573_();
    }

    @Override
    @Nullable
    public S run(E entity, Blackboard bb) {
        LivingEntity target = entity.m_5448_();
        // With no target the routine stays put and neither the picker nor the chase check runs.
        if (target == null) return null;
        entity.m_21563_().m_148051_(target);

        // A strike from the picker wins over the chase check in the same tick.
        if (this.strikePicker != null) {
            S attack = this.strikePicker.pick(entity, bb);
            if (attack != null) return attack;
        }

        // Distance is compared strictly, so a target exactly at the range does not trigger the
        // chase.
        if (this.chaseState != null && entity.m_20270_(target) > this.chaseBeyondRange) {
            return this.chaseState;
        }

        return null;
    }
}
