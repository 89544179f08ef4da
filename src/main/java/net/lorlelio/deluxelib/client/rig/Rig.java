/*
 * Builds and runs an ordered pipeline of RigComponent steps that pose a HierarchicalModel for a
 * LivingEntity each frame. Builder gathers components, either raw through add or through shortcuts
 * that wrap the stock components, and build freezes them into a Rig. Rig.apply then runs every
 * step against the same entity, model and AnimContext. Registration order matters: the additive
 * components add to or multiply part values, so whatever runs before them, such as resetPoses or
 * keyframeBlend, sets the base they build on.
 */
package net.lorlelio.deluxelib.client.rig;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

import net.lorlelio.deluxelib.client.model.ModelUtils;
import net.lorlelio.deluxelib.client.rig.component.IdleBlinkAdditive;
import net.lorlelio.deluxelib.client.rig.component.IdleHeadAdditive;
import net.lorlelio.deluxelib.client.rig.component.KeyframeBlend;
import net.lorlelio.deluxelib.client.rig.component.LookAtAdditive;
import net.lorlelio.deluxelib.client.rig.component.TurnLeanAdditive;
import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.jetbrains.annotations.NotNull;

@OnlyIn(Dist.CLIENT)
public final class Rig<T extends LivingEntity, M extends HierarchicalModel<T>> {

    /**
     * Immutable snapshot taken by Builder.build; list order is run order.
     */
    private final List<RigComponent<T, M>> components;

    private Rig(List<RigComponent<T, M>> components) {
        this.components = components;
    }

    /**
     * Runs components in insertion order on shared arguments, so each sees the part values left by
     * earlier ones; an empty rig leaves the model as it was.
     */
    public void apply(@NotNull T entity, @NotNull M model, @NotNull AnimContext ctx) {
        for (RigComponent<T, M> component : components) {
            component.apply(entity, model, ctx);
        }
    }

    public static @NotNull <T extends LivingEntity, M extends HierarchicalModel<T>>
    Builder<T, M> builder() {
        return new Builder<>();
    }

    public static final class Builder<T extends LivingEntity, M extends HierarchicalModel<T>> {

        /**
         * Stays mutable; build copies it, so adding after build never changes a rig already built,
         * and each build call returns its own snapshot.
         */
        private final List<RigComponent<T, M>> components = new ArrayList<>();

        public @NotNull Builder<T, M> add(@NotNull RigComponent<T, M> component) {
            components.add(component);
            return this;
        }

        /**
         * Wraps ModelUtils.resetPoses in a lambda component; registering it first gives every
         * later component a known base to add onto.
         */
        public @NotNull Builder<T, M> resetPoses() {
            return add((entity, model, ctx) -> ModelUtils.resetPoses(model));
        }

        public @NotNull Builder<T, M> keyframeBlend(long blendDurationMs, int layer) {
            return add(new KeyframeBlend<>(blendDurationMs, layer));
        }

        /**
         * Defaults to a 200 ms blend on layer 0.
         */
        public @NotNull Builder<T, M> keyframeBlend() {
            return keyframeBlend(200L, 0);
        }

        public @NotNull Builder<T, M> lookAt(@NotNull Function<M, ModelPart> headSelector,
                                             float maxYaw, float maxPitch) {
            return add(new LookAtAdditive<>(headSelector, maxYaw, maxPitch));
        }

        /**
         * Each Link pairs a part with its share of the look angle; List.of rejects a null link.
         */
        @SafeVarargs
        public final @NotNull Builder<T, M> lookAtChain(float maxYaw, float maxPitch,
                                                        @NotNull LookAtAdditive.Link<M>... links) {
            return add(new LookAtAdditive<>(List.of(links), maxYaw, maxPitch));
        }

        public @NotNull Builder<T, M> turnLean(@NotNull TurnLeanAdditive<T, M> lean) {
            return add(lean);
        }

        public @NotNull Builder<T, M> idleHead(@NotNull Function<M, ModelPart> headSelector,
                                               @NotNull Predicate<T> gate) {
            return add(new IdleHeadAdditive<>(headSelector, gate));
        }

        /**
         * All selected eye parts are scaled by the same amount each frame.
         */
        @SafeVarargs
        public final @NotNull Builder<T, M> idleBlink(@NotNull Predicate<T> gate,
                                                      @NotNull Function<M, ModelPart>... eyeSelectors) {
            return add(new IdleBlinkAdditive<>(List.of(eyeSelectors), gate));
        }

        public @NotNull Rig<T, M> build() {
            return new Rig<>(List.copyOf(components));
        }
    }
}
