/*
 * Runs a timed state with no branching: enter stops navigation and plays the named animation if
 * one is set, run can face the target and returns nextState once the blackboard's state age
 * reaches durationTicks, and exit stops the animation only on interruption. Interruption is
 * refused unless interruptible() was called, since allowsInterrupt returns just that flag.
 */
package net.lorlelio.deluxelib.entity.ai.cortex.routine.impl;

import net.lorlelio.deluxelib.anim.Animatable;
import net.lorlelio.deluxelib.entity.ai.cortex.Blackboard;
import net.lorlelio.deluxelib.entity.ai.cortex.CortexState;
import net.lorlelio.deluxelib.entity.ai.cortex.routine.Routine;
import net.minecraft.world.entity.Mob;

import org.jetbrains.annotations.Nullable;

/**
 * Plays a named animation and waits a fixed number of ticks before yielding
 * to {@code nextState}. Optionally keeps facing the target while playing.
 * @param <E> concrete Mob type implementing Animatable
 * @param <S> enum implementing CortexState
 */
public class ScriptedRoutine<E extends Mob & Animatable<E>, S extends Enum<S> & CortexState> implements Routine<E, S> {
    /**
     * A null name skips both play and stop, but the timing still runs.
     */
    @Nullable
    private final String animationName;
    private final int durationTicks;
    private final S nextState;

    private boolean faceTarget;
    private boolean interruptible;

    public ScriptedRoutine(@Nullable String animationName, int durationTicks, S nextState) {
        this.animationName = animationName;
        this.durationTicks = durationTicks;
        this.nextState = nextState;
    }

    public ScriptedRoutine<E, S> faceTarget() {
        this.faceTarget = true;
        return this;
    }

    public ScriptedRoutine<E, S> interruptible() {
        this.interruptible = true;
        return this;
    }

    @Override
    public void enter(E entity, Blackboard bb) {
        entity.m_21573_().m_26573_();
        if (this.animationName != null) entity.animator().play(entity.animator().getByName(this.animationName));
    }

    @Override
    @Nullable
    public S run(E entity, Blackboard bb) {
        if (this.faceTarget && entity.m_5448_() != null) entity.m_21563_().m_148051_(entity.m_5448_());

        // With durationTicks 20, ages below 20 return null and ages of 20 or more return
        // nextState; a duration of zero or less yields on the first run call.
        if (bb.stateAge() >= this.durationTicks) return this.nextState;
        return null;
    }

    @Override
    public boolean allowsInterrupt(E entity, Blackboard bb, S incoming) {
        return this.interruptible;
    }

    @Override
    public void exit(E entity, Blackboard bb, boolean interrupted) {
        // A normal finish, where interrupted is false, does not call stop.
        if (interrupted && this.animationName != null)
            entity.animator().stop(entity.animator().getByName(this.animationName));
    }
}
