package net.lorlelio.deluxelib.entity.ai.cortex.routine.impl;

import java.util.ArrayList;
import java.util.List;

import net.lorlelio.deluxelib.anim.Animatable;
import net.lorlelio.deluxelib.entity.ai.cortex.Blackboard;
import net.lorlelio.deluxelib.entity.ai.cortex.BlackboardKey;
import net.lorlelio.deluxelib.entity.ai.cortex.CortexState;
import net.lorlelio.deluxelib.entity.ai.cortex.routine.Routine;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

import org.jetbrains.annotations.Nullable;

/**
 * One-shot attack that can chain into a combo branch or cool down on the blackboard.
 * @param <E> concrete Mob type implementing Animatable
 * @param <S> enum implementing CortexState
 */
public class SwingRoutine<E extends Mob & Animatable<E>, S extends Enum<S> & CortexState> implements Routine<E, S> {
    private final String animationName;
    private final int durationTicks;
    private final S recoveryState;
    /**
     * Defaults to 0, so facing is locked only on the tick at age 0 unless set.
     */
    private int faceTargetUntilTick;

    private record ComboBranch<S>(S state, float chance, float range) {}
    /**
     * Branches are tried in order and the first that passes wins, so an earlier branch's chance
     * shadows later ones.
     */
    private final List<ComboBranch<S>> comboBranches = new ArrayList<>(2);

    @Nullable private BlackboardKey<Long> cooldownKey;
    private int cooldownTicks;

    private boolean interruptible;

    public SwingRoutine(String animationName, int durationTicks, S recoveryState) {
        this.animationName = animationName;
        this.durationTicks = durationTicks;
        this.recoveryState = recoveryState;
    }

    /**
     * Keeps facing the target during the first ticks of the swing.
     * @param tick tick within the animation up to which facing is locked
     */
    public SwingRoutine<E, S> faceTargetUntil(int tick) {
        this.faceTargetUntilTick = tick;
        return this;
    }

    /**
     * Registers a follow up combo branch. Evaluated in insertion order at swing end.
     */
    public SwingRoutine<E, S> combo(S followup, float chance, float range) {
        this.comboBranches.add(new ComboBranch<>(followup, chance, range));
        return this;
    }

    /**
     * On exit, stores the game time at which the cooldown of {@code ticks} ends.
     */
    public SwingRoutine<E, S> cooldown(BlackboardKey<Long> key, int ticks) {
        this.cooldownKey = key;
        this.cooldownTicks = ticks;
        return this;
    }

    public SwingRoutine<E, S> interruptible() {
        this.interruptible = true;
        return this;
    }

    @Override
    public void enter(E entity, Blackboard bb) {
        entity.m_21573_().m_26573_();
        entity.animator().play(entity.animator().getByName(this.animationName));
    }

    @Override
    @Nullable
    public S run(E entity, Blackboard bb) {
        LivingEntity target = entity.m_5448_();
        // Facing lasts through age faceTargetUntilTick inclusive; with 5, ages 0 to 5 track the
        // target.
        if (target != null && bb.stateAge() <= this.faceTargetUntilTick) entity.m_21563_().m_148051_(target);

        // Combo and recovery are decided only once the swing duration has elapsed.
        if (bb.stateAge() < this.durationTicks) return null;

        if (target != null) {
            float distance = entity.m_20270_(target);
            for (ComboBranch<S> branch : this.comboBranches) {
                // Each branch needs both the range and its own random roll. A chance of 0.3 gives
                // about 30% when in range, but only for the share the earlier branches left over.
                if (distance <= branch.range() && entity.m_217043_().m_188501_() < branch.chance())
                    return branch.state();
            }
        }

        // Without a target, or when no branch passes, control always goes to recovery.
        return this.recoveryState;
    }

    @Override
    public boolean allowsInterrupt(E entity, Blackboard bb, S incoming) {
        return this.interruptible;
    }

    @Override
    public void exit(E entity, Blackboard bb, boolean interrupted) {
        // The cooldown is stored on every exit, interrupted or not, as game time plus
        // cooldownTicks; at time 1000 with 40 ticks it stores 1040.
        if (interrupted) entity.animator().stop(entity.animator().getByName(this.animationName));
        if (this.cooldownKey != null)
            bb.put(this.cooldownKey, entity.m_9236_().m_46467_() + this.cooldownTicks);
    }
}
