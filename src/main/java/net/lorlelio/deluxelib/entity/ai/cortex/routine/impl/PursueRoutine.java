package net.lorlelio.deluxelib.entity.ai.cortex.routine.impl;

import net.lorlelio.deluxelib.entity.ai.cortex.Blackboard;
import net.lorlelio.deluxelib.entity.ai.cortex.CortexState;
import net.lorlelio.deluxelib.entity.ai.cortex.routine.Routine;
import net.lorlelio.deluxelib.entity.ai.cortex.routine.StrikePicker;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.pathfinder.Path;

import org.jetbrains.annotations.Nullable;

/**
 * Navigates to the current target and yields to a strike state when the
 * picker hands back a transition. Falls back to a "guard" state when the
 * target is within the guard range.
 * @param <E> concrete Mob type
 * @param <S> enum implementing CortexState
 */
public class PursueRoutine<E extends Mob, S extends Enum<S> & CortexState> implements Routine<E, S> {
    private final double speed;
    @Nullable
    private final StrikePicker<? super E, S> strikePicker;
    /**
     * With the default 10, repathing is checked at ages 0, 10, 20 and so on. An interval of 0
     * throws on the modulo.
     */
    private int repathInterval = 10;

    @Nullable private S guardState;
    private float guardRange;

    public PursueRoutine(double speed, @Nullable StrikePicker<? super E, S> strikePicker) {
        this.speed = speed;
        this.strikePicker = strikePicker;
    }

    /**
     * Stops pursuit and hands back to another state at close range.
     */
    public PursueRoutine<E, S> guard(S guardState, float range) {
        this.guardState = guardState;
        this.guardRange = range;
        return this;
    }

    public PursueRoutine<E, S> repathEvery(int ticks) {
        this.repathInterval = ticks;
        return this;
    }

    @Override
    @Nullable
    public S run(E entity, Blackboard bb) {
        LivingEntity target = entity.m_5448_();
        if (target == null) return null;
        entity.m_21563_().m_148051_(target);

        // The path is rebuilt only on interval ticks and only when stale, to avoid pathfinding
        // every tick.
        if (bb.stateAge() % this.repathInterval == 0 && isPathStale(entity, target)) {
            entity.m_21573_().m_5624_(target, this.speed);
        }

        // Runs after navigation so the move order is issued even on the tick a strike is picked.
        if (this.strikePicker != null) {
            S attack = this.strikePicker.pick(entity, bb);
            if (attack != null) return attack;
        }

        // A target exactly at the guard range counts as inside it and ends pursuit.
        if (this.guardState != null && entity.m_20270_(target) <= this.guardRange) {
            return this.guardState;
        }

        return null;
    }

    private boolean isPathStale(E entity, LivingEntity target) {
        // A finished or absent path is always stale.
        if (entity.m_21573_().m_26571_()) return true;
        Path path = entity.m_21573_().m_26570_();
        if (path == null) return true;
        BlockPos end = path.m_77406_();
        // path ends more than 1.5 blocks from the current target
        return target.m_20275_(end.m_123341_() + 0.5D, end.m_123342_(), end.m_123343_() + 0.5D) > 2.25D;
    }

    @Override
    public void exit(E entity, Blackboard bb, boolean interrupted) {
        // Clears the path on every exit so the mob does not keep walking in the next state.
        entity.m_21573_().m_26573_();
    }
}
