/*
 * Adds per-item extras to the item stack render state and applies them when the state is
 * submitted. The resolver mixin fills in the tuner flag, helmet interior, statue renderer and
 * glint style. At the head of submit, this class publishes the glint style to GlintStyles and
 * clears it on return. It replaces the layers with a single helmet-interior or statue
 * special-model layer. While the display tuner applies, it overrides every layer's transform and
 * makes isAnimated report true.
 */
package net.lorlelio.deluxelib.mixin.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.lorlelio.deluxelib.block.StatueItemHandle;
import net.lorlelio.deluxelib.block.StatueItemRenderer;
import net.lorlelio.deluxelib.client.render.GlintStyle;
import net.lorlelio.deluxelib.client.render.GlintStyleHandle;
import net.lorlelio.deluxelib.client.render.GlintStyles;
import net.lorlelio.deluxelib.client.render.HelmetInteriorHandle;
import net.lorlelio.deluxelib.client.render.HelmetInteriorRenderer;
import net.lorlelio.deluxelib.client.render.ItemDisplayTuner;
import net.lorlelio.deluxelib.client.render.ItemTunerHandle;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.resources.model.cuboid.ItemTransform;
import net.minecraft.util.Unit;
import net.minecraft.world.item.ItemDisplayContext;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ItemStackRenderState.class)
public abstract class ItemStackRenderStateMixin implements ItemTunerHandle, HelmetInteriorHandle, StatueItemHandle, GlintStyleHandle {

    @Shadow ItemDisplayContext displayContext;
    /**
     * Layer pool; only the first activeLayerCount entries are live.
     */
    @Shadow private ItemStackRenderState.LayerRenderState[] layers;
    @Shadow private int activeLayerCount;

    @Shadow public abstract ItemStackRenderState.LayerRenderState newLayer();

    /**
     * Set by the resolver mixin when the display tuner's target matches this stack.
     */
    @Unique private boolean deluxelib$tuned;

    @Override
    public void deluxelib$setTuned(boolean tuned) {
        this.deluxelib$tuned = tuned;
    }

    @Override
    public boolean deluxelib$isTuned() {
        return this.deluxelib$tuned;
    }

    /**
     * Non-null only when HelmetInteriors maps the item; it is applied only in hand contexts.
     */
    @Unique private @Nullable HelmetInteriorRenderer deluxelib$helmetInterior;

    @Override
    public void deluxelib$setHelmetInterior(@Nullable HelmetInteriorRenderer renderer) {
        this.deluxelib$helmetInterior = renderer;
    }

    @Override
    public @Nullable HelmetInteriorRenderer deluxelib$getHelmetInterior() {
        return this.deluxelib$helmetInterior;
    }

    /**
     * Published to GlintStyles for the duration of submit, and also added to the model identity by
     * the resolver mixin.
     */
    @Unique private @Nullable GlintStyle deluxelib$glintStyle;

    @Override
    public void deluxelib$setGlintStyle(@Nullable GlintStyle style) {
        this.deluxelib$glintStyle = style;
    }

    @Override
    public @Nullable GlintStyle deluxelib$getGlintStyle() {
        return this.deluxelib$glintStyle;
    }

    @Inject(method = "submit", at = @At("HEAD"), require = 0)
    private void deluxelib$openGlintSubmit(PoseStack poseStack, SubmitNodeCollector submitNodeCollector,
                                           int lightCoords, int overlayCoords, int outlineColor, CallbackInfo ci) {
        // Makes this state's style, or null, the one GlintStyles tracks while this submit runs.
        GlintStyles.beginSubmit(this.deluxelib$glintStyle);
    }

    @Inject(method = "submit", at = @At("RETURN"), require = 0)
    private void deluxelib$closeGlintSubmit(PoseStack poseStack, SubmitNodeCollector submitNodeCollector,
                                            int lightCoords, int overlayCoords, int outlineColor, CallbackInfo ci) {
        // Resets the tracked style at return, so a later submit without a style does not inherit
        // this one.
        GlintStyles.beginSubmit(null);
    }

    /**
     * Set from StatueItems by the resolver mixin. When present, it replaces the layers in every
     * display context.
     */
    @Unique private @Nullable StatueItemRenderer deluxelib$statueItem;

    @Override
    public void deluxelib$setStatueItem(@Nullable StatueItemRenderer renderer) {
        this.deluxelib$statueItem = renderer;
    }

    @Override
    public @Nullable StatueItemRenderer deluxelib$getStatueItem() {
        return this.deluxelib$statueItem;
    }

    // Held helmets are drawn with their interior model instead of the regular item layers.
    @Inject(method = "submit", at = @At("HEAD"), require = 0)
    private void deluxelib$applyHelmetInterior(PoseStack poseStack, SubmitNodeCollector submitNodeCollector,
                                               int lightCoords, int overlayCoords, int outlineColor, CallbackInfo ci) {
        // Items without an interior keep the layers the resolver produced.
        if (this.deluxelib$helmetInterior == null) return;
        // GUI, ground, head and fixed contexts keep the regular layers; only the four hand
        // contexts are swapped.
        if (!deluxelib$isHandContext(this.displayContext)) return;

        // Zeroing the count discards the resolved layers, so the special-model layer added next is
        // the only one drawn.
        this.activeLayerCount = 0;
        this.newLayer().setupSpecialModel(this.deluxelib$helmetInterior, Unit.INSTANCE);
    }

    @Unique
    private static boolean deluxelib$isHandContext(ItemDisplayContext ctx) {
        return ctx == ItemDisplayContext.FIRST_PERSON_LEFT_HAND
                || ctx == ItemDisplayContext.FIRST_PERSON_RIGHT_HAND
                || ctx == ItemDisplayContext.THIRD_PERSON_LEFT_HAND
                || ctx == ItemDisplayContext.THIRD_PERSON_RIGHT_HAND;
    }

    /**
     * Statue items get one special-model layer in every context, plus the renderer's transform for
     * that context when it has one. This injection and the helmet one both reset the layers, so if
     * both are set, whichever head injection runs later decides the layer.
     */
    @Inject(method = "submit", at = @At("HEAD"), require = 0)
    private void deluxelib$applyStatueItem(PoseStack poseStack, SubmitNodeCollector submitNodeCollector,
                                           int lightCoords, int overlayCoords, int outlineColor, CallbackInfo ci) {
        StatueItemRenderer renderer = this.deluxelib$statueItem;
        if (renderer == null) return;

        this.activeLayerCount = 0;
        ItemStackRenderState.LayerRenderState layer = this.newLayer();
        layer.setupSpecialModel(renderer, Unit.INSTANCE);
        ItemTransform transform = renderer.transformFor(this.displayContext);
        // A null transform leaves whatever transform newLayer gave the layer.
        if (transform != null) {
            layer.setItemTransform(transform);
        }
    }

    @Inject(method = "isAnimated", at = @At("HEAD"), cancellable = true, require = 0)
    private void deluxelib$forceRedrawWhenTuning(CallbackInfoReturnable<Boolean> cir) {
        // Reports the item as animated only while the tuner applies to this context and stack; in
        // every other case the original method runs.
        if (ItemDisplayTuner.shouldApply(this.displayContext, this.deluxelib$tuned)) {
            cir.setReturnValue(true);
        }
    }

    // Replaces every layer's transform with the one currently built by the display tuner.
    @Inject(method = "submit", at = @At("HEAD"), require = 0)
    private void deluxelib$applyTuner(PoseStack poseStack, SubmitNodeCollector submitNodeCollector,
                                      int lightCoords, int overlayCoords, int outlineColor, CallbackInfo ci) {
        // Skips states with no layers, since there is nothing to seed from or retarget. This reads
        // layers[0] after the other head injections may have replaced it, so their run order
        // decides which transform seeds the tuner.
        if (this.activeLayerCount <= 0) return;
        if (!ItemDisplayTuner.shouldApply(this.displayContext, this.deluxelib$tuned)) return;

        // The first layer's current transform is the candidate seed; seedIfNeeded decides whether
        // to take it for this context.
        ItemTransform base = ((LayerRenderStateAccessor) (Object) this.layers[0]).deluxelib$getItemTransform();
        ItemDisplayTuner.seedIfNeeded(this.displayContext, base);
        // One transform is built per submit and shared by all active layers, so the parts of a
        // multi-layer item stay aligned.
        ItemTransform tuned = ItemDisplayTuner.buildTransform(this.displayContext);
        for (int i = 0; i < this.activeLayerCount; i++) {
            this.layers[i].setItemTransform(tuned);
        }
    }
}
