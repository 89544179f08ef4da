package net.lorlelio.deluxelib.client.rig.component;

import java.util.function.Function;

import net.lorlelio.deluxelib.anim.Animatable;
import net.lorlelio.deluxelib.client.rig.AnimContext;
import net.lorlelio.deluxelib.client.rig.RigComponent;
import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.jetbrains.annotations.NotNull;

/**
 * Resets one bone's position to its rest pose for as long as the entity's animator is playing a
 * given animation. Only the translation is reset; the bone's rotation is left untouched.
 *
 * Requires an {@link Animatable}; against any other subject it leaves the bone alone.
 */
@OnlyIn(Dist.CLIENT)
public final class SuppressBonePosition<T extends LivingEntity, M extends HierarchicalModel<T>>
        implements RigComponent<T, M> {

    private final String animation;
    private final Function<M, ModelPart> bone;

    private SuppressBonePosition(String animation, Function<M, ModelPart> bone) {
        this.animation = animation;
        this.bone = bone;
    }

    /**
     * @param animation the name of the animation that triggers the reset
     * @param bone      the bone whose position is held at rest while the animation plays
     */
    public static <T extends LivingEntity, M extends HierarchicalModel<T>> SuppressBonePosition<T, M> whilePlaying(
            @NotNull String animation, @NotNull Function<M, ModelPart> bone) {
        return new SuppressBonePosition<>(animation, bone);
    }

    @Override
    public void apply(T entity, M model, AnimContext ctx) {
        // Any subject that is not an Animatable, or whose animator is not playing this animation,
        // returns before the bone is looked up, so the pose the other components set is kept.
        if (!(entity instanceof Animatable<?> animated) || !animated.animator().isPlaying(animation)) return;
        // The bone is resolved per call, so the component holds no reference to a model part and
        // can be shared across models.
        ModelPart part = bone.apply(model);
        PartPose rest = part.m_233566_();
        // Only x, y and z are copied from the initial pose; xRot, yRot and zRot keep whatever the
        // animation set this frame.
        part.f_104200_ = rest.f_171405_;
        part.f_104201_ = rest.f_171406_;
        part.f_104202_ = rest.f_171407_;
    }
}
