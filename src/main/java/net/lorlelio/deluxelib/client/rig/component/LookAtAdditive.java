/*
 * Turns one or more model parts toward the head yaw and pitch in AnimContext, splitting each angle
 * among Links by share. A State per entity, in a WeakHashMap, keeps a weight that fades toward 0
 * while the animator reports additive blocking or the enabled predicate fails, and back toward 1
 * otherwise. Rotation is added in radians, scaled by that weight, on top of the parts' current
 * values.
 */
package net.lorlelio.deluxelib.client.rig.component;

import java.util.List;
import java.util.WeakHashMap;
import java.util.function.Function;
import java.util.function.Predicate;

import net.lorlelio.deluxelib.anim.Animatable;
import net.lorlelio.deluxelib.client.rig.AnimContext;
import net.lorlelio.deluxelib.client.rig.RigComponent;
import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.jetbrains.annotations.NotNull;

@OnlyIn(Dist.CLIENT)
public final class LookAtAdditive<T extends LivingEntity, M extends HierarchicalModel<T>>
    implements RigComponent<T, M> {

    private static final float FADE_RATE = 6.0F;

    /**
     * share scales the angles this part receives; a neck at 0.4 and a head at 0.6 with a 30 degree
     * yaw get 12 and 18 degrees before weighting.
     */
    public record Link<M>(Function<M, ModelPart> part, float share) {
    }

    public static @NotNull <M> Link<M> link(@NotNull Function<M, ModelPart> part, float share) {
        return new Link<>(part, share);
    }

    private static final class State {

        /**
         * Starts at 1, unlike IdleHeadAdditive, so the look applies in full from the first frame.
         */
        float weight = 1.0F;
        long lastNanos = -1;
    }

    /**
     * Keyed by entity rather than animator, so entities that are not Animatable still get a state
     * and are only gated by enabled.
     */
    private final WeakHashMap<T, State> entityStates = new WeakHashMap<>();
    private final List<Link<M>> links;
    private final float maxYaw;
    private final float maxPitch;
    private Predicate<T> enabled = e -> true;

    /**
     * Replaces the default always-true predicate and returns this for chaining.
     */
    public @NotNull LookAtAdditive<T, M> enabledWhile(@NotNull Predicate<T> predicate) {
        this.enabled = predicate;
        return this;
    }

    public LookAtAdditive(@NotNull Function<M, ModelPart> headSelector, float maxYaw, float maxPitch) {
        this(List.of(new Link<>(headSelector, 1.0F)), maxYaw, maxPitch);
    }

    public LookAtAdditive(@NotNull List<Link<M>> links, float maxYaw, float maxPitch) {
        this.links = List.copyOf(links);
        this.maxYaw = maxYaw;
        this.maxPitch = maxPitch;
    }

    @Override
    public void apply(@NotNull T entity, @NotNull M model, @NotNull AnimContext ctx) {
        State state = entityStates.computeIfAbsent(entity, e -> new State());

        float dt = deltaSeconds(state);
        boolean blocked = (entity instanceof Animatable<?> a && a.animator().isAdditiveBlocked())
            || !enabled.test(entity);
        float target = blocked ? 0.0F : 1.0F;
        float alpha = 1.0F - (float) Math.exp(-FADE_RATE * dt);
        state.weight = Mth.m_14179_(alpha, state.weight, target);
        if (state.weight <= 0.001F) {
            return;
        }

        // Each axis goes through Mth.m_14036_ with its matching max before being split across
        // links.
        float yawDelta = Mth.m_14036_(ctx.headYaw(), -maxYaw, maxYaw);
        float pitchDelta = Mth.m_14036_(ctx.headPitch(), -maxPitch, maxPitch);

        for (Link<M> link : links) {
            ModelPart part = link.part().apply(model);
            part.f_104204_ += (float) Math.toRadians(yawDelta * link.share()) * state.weight;
            part.f_104203_ += (float) Math.toRadians(pitchDelta * link.share()) * state.weight;
        }
    }

    private static float deltaSeconds(@NotNull State state) {
        long now = System.nanoTime();
        if (state.lastNanos < 0) {
            state.lastNanos = now;
            return 0.0F;
        }
        float dt = (now - state.lastNanos) / 1_000_000_000.0F;
        state.lastNanos = now;
        return Mth.m_14036_(dt, 0.0F, 0.1F);
    }
}
