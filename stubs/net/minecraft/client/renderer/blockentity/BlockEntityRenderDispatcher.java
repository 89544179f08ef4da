// Stand-in for the host: BlockEntityRenderDispatcher, the renderer of each block entity type.
package net.minecraft.client.renderer.blockentity;

import java.util.HashMap;
import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

public class BlockEntityRenderDispatcher {
    private Map<BlockEntityType<?>, BlockEntityRenderer<?>> renderers = new HashMap<>();

    /** Makes every registered type's renderer from its provider. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void bake(Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> providers, BlockEntityRendererProvider.Context context) {
        Map<BlockEntityType<?>, BlockEntityRenderer<?>> baked = new HashMap<>();
        providers.forEach((type, provider) -> baked.put(type, ((BlockEntityRendererProvider) provider).m_173570_(context)));
        this.renderers = baked;
    }

    /** Draws a block entity with its block's corner at (x, y, z) relative to the camera. */
    @SuppressWarnings("unchecked")
    public <E extends BlockEntity> void render(E blockEntity, double x, double y, double z, float partialTick, PoseStack poseStack,
                                               MultiBufferSource buffer, int packedLight) {
        BlockEntityRenderer<E> renderer = (BlockEntityRenderer<E>) renderers.get(blockEntity.getType());
        if (renderer == null) return;
        poseStack.m_85836_();
        poseStack.m_85837_(x, y, z);
        renderer.m_6922_(blockEntity, partialTick, poseStack, buffer, packedLight, OverlayTexture.f_118083_);
        poseStack.m_85849_();
    }
}
