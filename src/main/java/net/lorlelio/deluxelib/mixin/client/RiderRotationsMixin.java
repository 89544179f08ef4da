/*
 * Runs at the start of a living-entity renderer's rotation setup and hands the entity, model and
 * pose stack to Forge event listeners, which can cancel the vanilla rotations. The class extends
 * EntityRenderer and implements RenderLayerParent so the injected code can call inherited renderer
 * members.
 */
package net.lorlelio.deluxelib.mixin.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.lorlelio.deluxelib.client.render.RiderRotationEvent;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.common.MinecraftForge;

import org.jetbrains.annotations.NotNull;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mixin class for modifying the rotations of a rider entity
 * before rendering
 *
 */

@OnlyIn(Dist.CLIENT)
@Mixin(LivingEntityRenderer.class)
public abstract class RiderRotationsMixin<T extends LivingEntity, M extends EntityModel<T>> extends EntityRenderer<T> implements RenderLayerParent<T, M> {

    protected RiderRotationsMixin(@NotNull final EntityRendererProvider.Context context) {
        super(context);
    }

    /**
     * Posts a {@link RiderRotationEvent} at the start of setupRotations;
     * cancelling the event skips the vanilla rotations
     */
    @Inject(method = "setupRotations", at = @At(value = "HEAD"), cancellable = true, require = 0)
    private void deluxelib$onSetupRotations(@NotNull final T entity, @NotNull final PoseStack poseStack, final float ageInTicks, final float rotationYaw, final float partialTicks, @NotNull final CallbackInfo callbackInfo) {
        // The event carries the pose stack that the vanilla rotations would otherwise transform.
        final RiderRotationEvent<T> event = new RiderRotationEvent<>(entity, this.m_7200_(), poseStack);
        // Forge posts events synchronously, so every listener has run before the check below.
        MinecraftForge.EVENT_BUS.post(event);

        if (event.isCanceled()) {
            // Cancelling at HEAD skips all of setupRotations, so the pose stack keeps only what
            // listeners applied.
            callbackInfo.cancel();
        }
    }
}
