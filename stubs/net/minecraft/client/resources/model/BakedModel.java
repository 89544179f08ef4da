// Stand-in for the host: BakedModel, an item's geometry and display transforms.
package net.minecraft.client.resources.model;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.block.model.ItemTransforms;
import net.minecraft.world.item.ItemDisplayContext;

public interface BakedModel {
    ItemTransforms m_7442_();

    /** The model's boxes (here a part tree, in 1/16 blocks). */
    ModelPart geometry();

    default BakedModel applyTransform(ItemDisplayContext context, PoseStack poseStack, boolean applyLeftHandTransform) {
        m_7442_().m_269404_(context).m_111763_(applyLeftHandTransform, poseStack);
        return this;
    }
}
