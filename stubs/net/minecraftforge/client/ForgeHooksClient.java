// Stand-in for the host: Forge's ForgeHooksClient.
package net.minecraftforge.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.item.ItemDisplayContext;

public class ForgeHooksClient {
    public static BakedModel handleCameraTransforms(PoseStack poseStack, BakedModel model, ItemDisplayContext cameraTransformType,
                                                    boolean applyLeftHandTransform) {
        return model.applyTransform(cameraTransformType, poseStack, applyLeftHandTransform);
    }
}
