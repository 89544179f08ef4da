// Stand-in for the host: ItemRenderer. Applies the display transform through Forge's handleCameraTransforms, picks a
// foil (glint) buffer the way the game does, and draws the item's model.
package net.minecraft.client.renderer.entity;

import java.util.HashMap;
import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexMultiConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.block.model.ItemTransforms;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.SimpleBakedModel;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.ForgeHooksClient;

public class ItemRenderer {
    private static final RenderType GLINT = RenderType.m_110458_(new net.minecraft.resources.ResourceLocation("textures/misc/enchanted_glint_item.png"));
    private static final RenderType ENTITY_GLINT = RenderType.m_110473_(new net.minecraft.resources.ResourceLocation("textures/misc/enchanted_glint_entity.png"));
    private final Map<Item, BakedModel> models = new HashMap<>();

    /** An item's model: the one set for it, or a plain cube without display transforms. */
    public BakedModel m_174264_(ItemStack stack) {
        // Any item without a set model gets a cached plain cube here; the game resolves models and
        // their overrides through its model shaper.
        return models.computeIfAbsent(stack.m_41720_(), item -> new SimpleBakedModel(ItemTransforms.f_111786_));
    }

    public void render(ItemStack stack, ItemDisplayContext displayContext, boolean leftHand, PoseStack poseStack,
                       MultiBufferSource buffer, int combinedLight, int combinedOverlay, BakedModel model) {
        if (stack.m_41619_()) return;
        poseStack.m_85836_();
        model = ForgeHooksClient.handleCameraTransforms(poseStack, model, displayContext, leftHand);
        poseStack.m_252880_(-0.5F, -0.5F, -0.5F);
        // Block items outside the GUI and first person always take the non-direct buffer here; the
        // game does so only for half-transparent and glass-pane blocks.
        boolean direct = displayContext == ItemDisplayContext.GUI || displayContext.m_269069_() || !(stack.m_41720_() instanceof BlockItem);
        RenderType renderType = Sheets.m_110790_();
        VertexConsumer consumer = direct
                ? getFoilBufferDirect(buffer, renderType, true, stack.m_41790_())
                : getFoilBuffer(buffer, renderType, true, stack.m_41790_());
        model.geometry().m_104301_(poseStack, consumer, combinedLight, combinedOverlay);
        poseStack.m_85849_();
    }

    public void m_269128_(ItemStack stack, ItemDisplayContext displayContext, int light, int overlay, PoseStack poseStack,
                          MultiBufferSource buffer, boolean leftHand) {
        render(stack, displayContext, leftHand, poseStack, buffer, light, overlay, m_174264_(stack));
    }

    public static VertexConsumer m_115211_(MultiBufferSource buffer, RenderType renderType, boolean isItem, boolean glint) {
        return getFoilBuffer(buffer, renderType, isItem, glint);
    }

    public static VertexConsumer m_115222_(MultiBufferSource buffer, RenderType renderType, boolean noEntity, boolean glint) {
        return getFoilBufferDirect(buffer, renderType, noEntity, glint);
    }

    public static VertexConsumer getFoilBuffer(MultiBufferSource buffer, RenderType renderType, boolean isItem, boolean glint) {
        return glint ? VertexMultiConsumer.m_86168_(buffer.m_6299_(isItem ? GLINT : ENTITY_GLINT), buffer.m_6299_(renderType))
                : buffer.m_6299_(renderType);
    }

    public static VertexConsumer getFoilBufferDirect(MultiBufferSource buffer, RenderType renderType, boolean noEntity, boolean glint) {
        // Same glint types as getFoilBuffer here; the game's direct version uses its direct glint
        // types.
        return glint ? VertexMultiConsumer.m_86168_(buffer.m_6299_(noEntity ? GLINT : ENTITY_GLINT), buffer.m_6299_(renderType))
                : buffer.m_6299_(renderType);
    }
}
