/*
 * Draws one fixed model with one texture as a special item model, so the stack never affects the
 * result. The argument is always Unit.INSTANCE. submit sends the base model at order 0. When the
 * item has foil, it sends the same model again at order 1, using a glint render type derived from
 * the model's own render type for the texture, so the glint is queued at a separate, later order.
 * getExtents reports the model's bounds for GUI sizing.
 */
package net.lorlelio.deluxelib.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.function.Consumer;

import net.minecraft.client.model.Model;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.feature.ItemFeatureRenderer;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Unit;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3fc;

public class HelmetInteriorRenderer implements SpecialModelRenderer<Unit> {

    private final Model.Simple model;
    private final Identifier texture;

    public HelmetInteriorRenderer(Model.Simple model, Identifier texture) {
        this.model = model;
        this.texture = texture;
    }

    @Override
    public void submit(@Nullable Unit argument, PoseStack poseStack, SubmitNodeCollector submitNodeCollector,
                       int lightCoords, int overlayCoords, boolean hasFoil, int outlineColor) {
        // The incoming argument is ignored. Unit.INSTANCE is the model state, and no crumbling
        // overlay is applied.
        submitNodeCollector.order(0).submitModel(model, Unit.INSTANCE, poseStack,
                texture, lightCoords, overlayCoords, outlineColor, (ModelFeatureRenderer.CrumblingOverlay) null);
        // The glint pass reuses the same pose, light, overlay and outline values, so it lines up
        // exactly with the base pass.
        if (hasFoil) {
            submitNodeCollector.order(1).submitModel(model, Unit.INSTANCE, poseStack,
                    ItemFeatureRenderer.getFoilRenderType(model.renderType(texture), false),
                    lightCoords, overlayCoords, outlineColor, (ModelFeatureRenderer.CrumblingOverlay) null);
        }
    }

    /**
     * Walks the model root with a fresh identity pose stack, so the extents are in model space and
     * ignore any caller transform.
     */
    public void getExtents(Consumer<Vector3fc> output) {
        model.root().getExtentsForGui(new PoseStack(), output);
    }

    @Override
    public Unit extractArgument(ItemStack stack) {
        // Every stack yields the same argument, so no per-stack data reaches submit.
        return Unit.INSTANCE;
    }
}
