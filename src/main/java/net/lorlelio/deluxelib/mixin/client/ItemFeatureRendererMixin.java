/*
 * Recolours the enchantment glint on submitted items. At the head of renderItem, the submit's
 * glint style is copied into an instance field. The redirected getFoilBuffer call then reads that
 * field to pick the foil render type, and falls back to the vanilla foil type when no style is
 * set. The field is overwritten on every renderItem call, so the redirect sees the style of the
 * item in progress. Both injections use require = 0, so if a target is not found, vanilla foil
 * rendering continues instead of the game failing.
 */
package net.lorlelio.deluxelib.mixin.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.SheetedDecalTextureGenerator;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.lorlelio.deluxelib.client.render.GlintStyle;
import net.lorlelio.deluxelib.client.render.GlintStyleHandle;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.OutlineBufferSource;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.client.renderer.feature.ItemFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderType;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ItemFeatureRenderer.class)
public abstract class ItemFeatureRendererMixin {
    /**
     * Scale given to SheetedDecalTextureGenerator when a decal pose is present; it equals 1/128.
     */
    @Unique private static final float DELUXELIB$FOIL_TEXTURE_SCALE = 0.0078125f;
    /**
     * Style of the submit currently in renderItem. It is written at the head and read by the
     * redirect, and null means vanilla foil.
     */
    @Unique private @Nullable GlintStyle deluxelib$submitStyle;

    @Inject(method = "renderItem", at = @At("HEAD"), require = 0)
    private void deluxelib$readGlintStyle(MultiBufferSource.BufferSource bufferSource, OutlineBufferSource outlineBufferSource,
                                          SubmitNodeStorage.ItemSubmit submit, CallbackInfo ci) {
        this.deluxelib$submitStyle = ((GlintStyleHandle)(Object) submit).deluxelib$getGlintStyle();
    }

    @Redirect(
            method = "renderItem",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/client/renderer/feature/ItemFeatureRenderer;getFoilBuffer(Lnet/minecraft/client/renderer/MultiBufferSource;Lnet/minecraft/client/renderer/rendertype/RenderType;Lcom/mojang/blaze3d/vertex/PoseStack$Pose;)Lcom/mojang/blaze3d/vertex/VertexConsumer;"
            ),
            require = 0
    )
    private VertexConsumer deluxelib$colouredFoilBuffer(MultiBufferSource bufferSource, RenderType renderType,
                                                        PoseStack.@Nullable Pose foilDecalPose) {
        GlintStyle style = this.deluxelib$submitStyle;
        // A styled glint derives its type from the item's render type through the style. Otherwise
        // the vanilla foil type for that render type is used.
        RenderType foil = style != null
                ? style.renderTypeFor(renderType, true)
                : ItemFeatureRenderer.getFoilRenderType(renderType, true);
        VertexConsumer buffer = bufferSource.getBuffer(foil);
        // With a decal pose, the buffer is wrapped so foil texture coordinates come from that pose
        // at the fixed scale. Without one, the plain buffer is returned.
        return foilDecalPose != null
                ? new SheetedDecalTextureGenerator(buffer, foilDecalPose, DELUXELIB$FOIL_TEXTURE_SCALE)
                : buffer;
    }
}
