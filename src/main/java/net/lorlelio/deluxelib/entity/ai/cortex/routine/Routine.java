package net.lorlelio.deluxelib.entity.ai.cortex.routine;

import net.lorlelio.deluxelib.entity.ai.cortex.Blackboard;
import net.lorlelio.deluxelib.entity.ai.cortex.CortexState;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

import org.jetbrains.annotations.Nullable;

@FunctionalInterface
public interface Routine<E, S extends Enum<S> & CortexState> {
    /**
     * Runs one tick of the active state.
     * @return state to swap to, or {@code null} to stay.
     */
    @Nullable S run(E entity, Blackboard bb);

    /**
     * Whether {@code incoming} may interrupt this routine.
     */
    default boolean allowsInterrupt(E entity, Blackboard bb, S incoming) {
        // By default any incoming state may interrupt; routines that play committed actions
        // override this.
        return true;
    }

    default void enter(E entity, Blackboard bb) {}

    /**
     * interrupted tells a forced swap apart from the routine returning its own next state.
     */
    default void exit(E entity, Blackboard bb, boolean interrupted) {}

    // Optional event hooks; the defaults do nothing.

    default void onDeath(E entity, Blackboard bb) {}
    default void onEffect(E entity, Blackboard bb, @Nullable MobEffectInstance effect) {}
    default void onTargetSwap(E entity, Blackboard bb, @Nullable LivingEntity previous, @Nullable LivingEntity current) {}

    /**
     * State to swap to when damaged, or {@code null} for none.
     */
    @Nullable
    default S onDamaged(E entity, Blackboard bb, float amount) { return null; }
}
