package net.lorlelio.deluxelib.entity.ai.cortex.routine.impl;

import net.lorlelio.deluxelib.entity.ai.cortex.Blackboard;
import net.lorlelio.deluxelib.entity.ai.cortex.CortexState;
import net.lorlelio.deluxelib.entity.ai.cortex.routine.Routine;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Random wander with an optional transition when the entity has a live target.
 *
 * @param <E> concrete PathfinderMob type
 * @param <S> enum implementing CortexState
 */
public class WanderRoutine<E extends PathfinderMob, S extends Enum<S> & CortexState> implements Routine<E, S> {
    private final double speed;

    @Nullable
    private S targetFoundState;
    private float wanderChance = 0.01f;

    private int horizontalRange = 10;
    private int verticalRange = 7;

    public WanderRoutine(double speed) {
        this.speed = speed;
    }

    /**
     * State to jump to as soon as the entity has a live target.
     */
    public WanderRoutine<E, S> onTargetFound(S state) {
        this.targetFoundState = state;
        return this;
    }

    /**
     * Per tick probability of picking a new wander path while idle.
     */
    public WanderRoutine<E, S> wanderChance(float chance) {
        this.wanderChance = chance;
        return this;
    }

    public WanderRoutine<E, S> wanderRange(int horizontal, int vertical) {
        this.horizontalRange = horizontal;
        this.verticalRange = vertical;
        return this;
    }

    @Override
    @Nullable
    public S run(E entity, Blackboard bb) {
        // Only a living target triggers the switch; a dead one left set keeps the mob wandering.
        if (this.targetFoundState != null && entity.m_5448_() != null && entity.m_5448_().m_6084_())
            return this.targetFoundState;

        // A new wander point is tried only when navigation is done; the default 0.01 gives about
        // one try per 100 idle ticks.
        if (entity.m_21573_().m_26571_() && entity.m_217043_().m_188501_() < this.wanderChance) {
            Vec3 pos = DefaultRandomPos.m_148403_(entity, this.horizontalRange, this.verticalRange);
            // No position may be found; the mob then stays idle until a later roll succeeds.
            if (pos != null) entity.m_21573_().m_26519_(pos.f_82479_, pos.f_82480_, pos.f_82481_, this.speed);
        }

        return null;
    }

    @Override
    public void exit(E entity, Blackboard bb, boolean interrupted) {
        // Stops the wander path so the next state starts with no leftover movement.
        entity.m_21573_().m_26573_();
    }
}
