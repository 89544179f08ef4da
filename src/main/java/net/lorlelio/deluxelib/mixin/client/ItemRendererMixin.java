package net.lorlelio.deluxelib.mixin.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexMultiConsumer;
import com.mojang.logging.LogUtils;

import net.lorlelio.deluxelib.client.render.GlintStyle;
import net.lorlelio.deluxelib.client.render.GlintStyles;
import net.lorlelio.deluxelib.client.render.HelmetInteriors;
import net.lorlelio.deluxelib.client.render.ItemDisplayTuner;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.ItemTransform;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.ForgeHooksClient;

import org.slf4j.Logger;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ItemRenderer.class)
public abstract class ItemRendererMixin {

	private static final Logger LOGGER = LogUtils.getLogger();

	// Report a swap/miss only once rather than every frame.
	private static boolean deluxelib$loggedSwap;
	private static boolean deluxelib$loggedMiss;

	// The stack passed to render, kept for the redirects below, which only see their own call's arguments.
	private ItemStack deluxelib$renderingStack = ItemStack.f_41583_;

	/**
	 * Helmet interior: when an item with a registered interior renders in a hand context, draw the
	 * interior mesh with the model's hand transform (or the tuned one) instead of the regular model.
	 * Other contexts are untouched.
	 *
	 * <p>require = 0 + null-safe: with nothing registered this is a no-op and the item renders
	 * normally. Logs once on the first swap and once on the first miss.
	 */
	@Inject(method = "render", at = @At("HEAD"), cancellable = true, require = 0)
	private void deluxelib$swapHelmetInterior(final ItemStack itemStack,
											  final ItemDisplayContext displayContext,
											  final boolean leftHand,
											  final PoseStack poseStack,
											  final MultiBufferSource buffer,
											  final int combinedLight,
											  final int combinedOverlay,
											  final BakedModel model,
											  final CallbackInfo ci) {
		// Always refreshed, even out of a hand context: the redirects below read it later in the same render() call.
		this.deluxelib$renderingStack = itemStack;

		// Empty stacks and non-hand contexts fall through to the normal render.
		if (itemStack.m_41619_() || !deluxelib$isHandContext(displayContext)) {
			return;
		}

		final ModelPart interior = HelmetInteriors.modelFor(itemStack.m_41720_());
		if (interior == null) {
			if (!deluxelib$loggedMiss) {
				deluxelib$loggedMiss = true;
				LOGGER.info("[DLXITEM] no registered helmet interior for {} in a hand context (this logs once; if you "
								+ "expected {} to have one, HelmetInteriors.register for it never ran or "
								+ "resolved a different Item instance)",
						itemStack.m_41720_(), itemStack.m_41720_());
			}
			return; // renders normally
		}

		if (!deluxelib$loggedSwap) {
			deluxelib$loggedSwap = true;
			LOGGER.info("[DLXITEM] swapping to the registered helmet interior for {} ({})",
					itemStack.m_41720_(), displayContext);
		}

		final ResourceLocation texture = HelmetInteriors.textureFor(itemStack.m_41720_());

		// The push is matched by the pop below, so the interior transform does not leak into later
		// draws.
		poseStack.m_85836_();
		// Tuned transform when the tuner applies, otherwise the model's own transform for this context.
		final ItemTransform transform;
		// The same tuner check is used in the camera-transform redirect, so a tuned item is placed
		// the same way whether or not it has an interior.
		if (ItemDisplayTuner.shouldApply(displayContext,
				ItemDisplayTuner.matchesTarget(itemStack))) {
			// Seeding with the model's own transform gives the tuner a starting point before the
			// first build.
			ItemDisplayTuner.seedIfNeeded(displayContext, model.m_7442_().m_269404_(displayContext));
			transform = ItemDisplayTuner.buildTransform(displayContext);
		} else {
			transform = model.m_7442_().m_269404_(displayContext);
		}
		transform.m_111763_(leftHand, poseStack);
		// The interior is drawn with an entity-solid render type for its registered texture.
		final VertexConsumer consumer = buffer.m_6299_(RenderType.m_110458_(texture));
		interior.m_104301_(poseStack, consumer, combinedLight, combinedOverlay);
		poseStack.m_85849_();
		// Cancelling skips the whole vanilla render, including the camera-transform and foil
		// redirects.
		ci.cancel(); // replace the regular draw with the interior draw
	}

	/**
	 * Only first- and third-person hand contexts count; GUI, ground and fixed do not.
	 */
	private static boolean deluxelib$isHandContext(final ItemDisplayContext ctx) {
		return ctx == ItemDisplayContext.FIRST_PERSON_LEFT_HAND
				|| ctx == ItemDisplayContext.FIRST_PERSON_RIGHT_HAND
				|| ctx == ItemDisplayContext.THIRD_PERSON_LEFT_HAND
				|| ctx == ItemDisplayContext.THIRD_PERSON_RIGHT_HAND;
	}

	// When the display tuner applies to the stack being rendered, apply its transform in place of
	// Forge's camera transform and keep the model as is; otherwise call Forge as usual.
	@Redirect(
			method = "render",
			at = @At(value = "INVOKE",
					target = "Lnet/minecraftforge/client/ForgeHooksClient;handleCameraTransforms(Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/resources/model/BakedModel;Lnet/minecraft/world/item/ItemDisplayContext;Z)Lnet/minecraft/client/resources/model/BakedModel;"),
			require = 0
	)
	private BakedModel deluxelib$applyTunedTransform(final PoseStack matrices,
													 final BakedModel model,
													 final ItemDisplayContext cameraTransformType,
													 final boolean applyLeftHandTransform) {
		// The stack comes from the head injection, since this redirect only receives the call's
		// own arguments.
		final boolean isTarget = ItemDisplayTuner.matchesTarget(this.deluxelib$renderingStack);
		if (ItemDisplayTuner.shouldApply(cameraTransformType, isTarget)) {
			final ItemTransform base = model.m_7442_().m_269404_(cameraTransformType);
			ItemDisplayTuner.seedIfNeeded(cameraTransformType, base);
			ItemDisplayTuner.buildTransform(cameraTransformType)
					.m_111763_(applyLeftHandTransform, matrices);
			// The model is returned unchanged, because the tuned transform has already been
			// applied to the pose stack.
			return model;
		}
		// Untuned items take the regular Forge path.
		return ForgeHooksClient.handleCameraTransforms(matrices, model, cameraTransformType, applyLeftHandTransform);
	}

	// Uses the stack's GlintStyle for the foil layer when one resolves; otherwise the vanilla foil buffer.
	@Redirect(
			method = "render",
			at = @At(value = "INVOKE",
					target = "Lnet/minecraft/client/renderer/entity/ItemRenderer;getFoilBuffer(Lnet/minecraft/client/renderer/MultiBufferSource;Lnet/minecraft/client/renderer/RenderType;ZZ)Lcom/mojang/blaze3d/vertex/VertexConsumer;"),
			require = 0
	)
	private VertexConsumer deluxelib$styledFoilBuffer(final MultiBufferSource buffer,
													  final RenderType renderType,
													  final boolean isItem,
													  final boolean glint) {
		// Styles are only looked up when vanilla asked for glint, so items without glint never get
		// a styled foil.
		final GlintStyle style = glint ? GlintStyles.forStack(this.deluxelib$renderingStack) : null;
		if (style == null) {
			return ItemRenderer.m_115211_(buffer, renderType, isItem, glint); // vanilla
		}
		// The styled foil layer is combined with the base buffer so the item is drawn with both.
		return VertexMultiConsumer.m_86168_(buffer.m_6299_(style.forFoilBuffer(renderType, isItem)), buffer.m_6299_(renderType));
	}

	@Redirect(
			method = "render",
			at = @At(value = "INVOKE",
					target = "Lnet/minecraft/client/renderer/entity/ItemRenderer;getFoilBufferDirect(Lnet/minecraft/client/renderer/MultiBufferSource;Lnet/minecraft/client/renderer/RenderType;ZZ)Lcom/mojang/blaze3d/vertex/VertexConsumer;"),
			require = 0
	)
	private VertexConsumer deluxelib$styledFoilBufferDirect(final MultiBufferSource buffer,
															final RenderType renderType,
															final boolean noEntity,
															final boolean glint) {
		// Same as above, for the direct foil buffer.
		final GlintStyle style = glint ? GlintStyles.forStack(this.deluxelib$renderingStack) : null;
		if (style == null) {
			return ItemRenderer.m_115222_(buffer, renderType, noEntity, glint); // vanilla
		}
		// The direct variant asks the style for its buffer by the noEntity flag alone, not by
		// render type.
		return VertexMultiConsumer.m_86168_(buffer.m_6299_(style.forFoilBufferDirect(noEntity)), buffer.m_6299_(renderType));
	}
}
