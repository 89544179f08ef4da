package net.lorlelio.deluxelib.block;

import net.lorlelio.deluxelib.client.model.ModelUtils;
import net.minecraft.client.animation.AnimationDefinition;
import net.minecraft.client.animation.KeyframeAnimations;
import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.jetbrains.annotations.NotNull;
import org.joml.Vector3f;

/**
 * A statue's model, baked from its layer: a still part tree held in its resting pose, with no
 * entity to animate it.
 */
@OnlyIn(Dist.CLIENT)
public class StatueModel extends HierarchicalModel<Entity> {

    /** Scratch vector for the keyframe sampler; renders run on one thread. */
    private static final Vector3f CACHE = new Vector3f();

    private final ModelPart root;

    public StatueModel(@NotNull ModelPart root) {
        super(RenderType::m_110458_);
        this.root = root;
    }

    @Override
    public @NotNull ModelPart m_142109_() {
        return root;
    }

    /** Puts every part back to its baked pose, then applies the resting clip at time 0. */
    public void applyRestingPose(@NotNull AnimationDefinition restingPose) {
        ModelUtils.resetPoses(this);
        KeyframeAnimations.m_232319_(this, restingPose, 0L, 1f, CACHE);
    }

    /** A statue never moves with an entity; its pose comes only from {@link #applyRestingPose}. */
    @Override
    public void m_6973_(@NotNull Entity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw,
                        float headPitch) {
    }
}
