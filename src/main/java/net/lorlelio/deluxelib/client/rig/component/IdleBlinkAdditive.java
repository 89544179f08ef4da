/*
 * Makes eyes blink at random intervals by shrinking the f_233554_ value of each selected eye part
 * for a few ticks. A State per MobAnimator, held in a WeakHashMap, tracks when the next blink is
 * due and whether one is running, so entities without an animator are skipped. Each apply call
 * both advances that schedule from ctx.ageInTicks and writes the scale, but only while gate
 * passes.
 */
package net.lorlelio.deluxelib.client.rig.component;

import java.util.List;
import java.util.WeakHashMap;
import java.util.function.Function;
import java.util.function.Predicate;

import net.lorlelio.deluxelib.anim.Animatable;
import net.lorlelio.deluxelib.anim.MobAnimator;
import net.lorlelio.deluxelib.client.rig.AnimContext;
import net.lorlelio.deluxelib.client.rig.RigComponent;
import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;

import org.jetbrains.annotations.NotNull;

public final class IdleBlinkAdditive<T extends LivingEntity, M extends HierarchicalModel<T>>
    implements RigComponent<T, M> {

    private static final float CLOSED_SCALE = 0.1F;
    private static final float BLINK_TICKS = 3.0F;
    private static final float GAP_MIN_TICKS = 40.0F;
    private static final float GAP_MAX_TICKS = 120.0F;
    /**
     * Rolled when a blink starts, to follow it with another DOUBLE_GAP_TICKS after it ends; that
     * second start rolls again, so runs of more than two blinks can happen.
     */
    private static final float P_DOUBLE = 0.25F;
    private static final float DOUBLE_GAP_TICKS = 4.0F;

    private static final class State {

        final RandomSource random = RandomSource.m_216327_();
        boolean scheduled;
        boolean blinking;
        boolean doublePending;
        float blinkStartTicks;
        float nextBlinkTicks;
    }

    private final WeakHashMap<MobAnimator<?>, State> animatorStates = new WeakHashMap<>();
    private final List<Function<M, ModelPart>> eyeSelectors;
    private final Predicate<T> gate;

    public IdleBlinkAdditive(@NotNull List<Function<M, ModelPart>> eyeSelectors, @NotNull Predicate<T> gate) {
        this.eyeSelectors = List.copyOf(eyeSelectors);
        this.gate = gate;
    }

    @Override
    public void apply(@NotNull T entity, @NotNull M model, @NotNull AnimContext ctx) {
        MobAnimator<?> animator = entity instanceof Animatable<?> a ? a.animator() : null;
        if (animator == null) {
            return;
        }
        // While gated off nothing is written or advanced, yet age keeps moving, so a blink already
        // overdue when the gate reopens starts at once.
        if (!gate.test(entity)) {
            return;
        }

        State state = animatorStates.computeIfAbsent(animator, k -> new State());
        float age = ctx.ageInTicks();

        // The first call for a state only schedules the first blink and leaves the eyes untouched
        // that frame.
        if (!state.scheduled) {
            state.scheduled = true;
            state.nextBlinkTicks = age + gapTicks(state);
            return;
        }

        if (!state.blinking) {
            if (age < state.nextBlinkTicks) {
                return;
            }
            state.blinking = true;
            state.blinkStartTicks = age;
            if (!state.doublePending) {
                state.doublePending = state.random.m_188501_() < P_DOUBLE;
            }
        }

        // t runs from 0 to 1 over BLINK_TICKS; a blink started at age 100 gives t = 0.5 and closed
        // = 1 at age 101.5, and ends at age 103.
        float t = (age - state.blinkStartTicks) / BLINK_TICKS;
        if (t >= 1.0F) {
            state.blinking = false;
            if (state.doublePending) {
                state.doublePending = false;
                state.nextBlinkTicks = age + DOUBLE_GAP_TICKS;
            } else {
                state.nextBlinkTicks = age + gapTicks(state);
            }
            return;
        }

        // Triangle curve: 0 at start and end of the blink, 1 (fully closed) at the midpoint
        float closed = 1.0F - Math.abs(t * 2.0F - 1.0F);
        float scale = Mth.m_14179_(closed, 1.0F, CLOSED_SCALE);
        for (Function<M, ModelPart> selector : eyeSelectors) {
            // Multiplies rather than sets, so the result scales whatever the eye part already
            // holds from earlier rig components.
            selector.apply(model).f_233554_ *= scale;
        }
    }

    private static float gapTicks(@NotNull State state) {
        return Mth.m_14179_(state.random.m_188501_(), GAP_MIN_TICKS, GAP_MAX_TICKS);
    }
}
