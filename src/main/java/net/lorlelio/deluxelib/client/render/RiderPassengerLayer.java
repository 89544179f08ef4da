/*
 * A render layer on vehicle renderers that redraws each living passenger inside the vehicle's pose
 * stack, so riders follow the vehicle's transform. It does nothing unless its parent renderer is a
 * RiderPoseHandler. For each passenger the handler accepts, it applies the handler's rider
 * transform, adds the tuner's live offset for the local player, flips the axes back and renders
 * the rider with its own renderer. Before each draw it marks the rider pending in
 * RiderRenderState, so the Pre listener in RiderRenderEvents lets this draw through while
 * cancelling the regular one.
 */
package net.lorlelio.deluxelib.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.logging.LogUtils;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;

@OnlyIn(Dist.CLIENT)
public final class RiderPassengerLayer<T extends LivingEntity, M extends EntityModel<T>>
        extends RenderLayer<T, M> {

    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Kept so the parent can be tested as a RiderPoseHandler, not only used as a layer parent.
     */
    private final RenderLayerParent<T, M> parent;

    public RiderPassengerLayer(@NotNull RenderLayerParent<T, M> parent) {
        super(parent);
        this.parent = parent;
    }

    @Override
    public void m_6494_(@NotNull PoseStack poseStack, @NotNull MultiBufferSource buffer, int packedLight,
                        @NotNull T vehicle, float limbSwing, float limbSwingAmount,
                        float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {

        if (!(parent instanceof RiderPoseHandler handler)) {
            return;
        }

        Minecraft mc = Minecraft.m_91087_();

        for (Entity passenger : vehicle.m_20197_()) {
            if (!(passenger instanceof LivingEntity rider)) continue;
            // Passengers the handler declines are left to the regular passenger rendering.
            if (!handler.canApplyTo(vehicle, rider)) {
                continue;
            }

            // The local player is not drawn while in first-person view
            if (rider == mc.f_91074_ && mc.f_91066_.m_92176_().m_90612_()) {
                continue;
            }

            EntityRenderDispatcher dispatcher = mc.m_91290_();
            // Looked up for each rider because each passenger can have a different renderer.
            EntityRenderer<? super LivingEntity> riderRenderer = dispatcher.m_114382_(rider);
            
            poseStack.m_85836_();
            handler.applyRiderTransform(vehicle, poseStack);

            if (rider == mc.f_91074_) {
                RiderPoseTuner.apply(poseStack);
            }

            // Flips x and y back, mirroring the negative scale living renderers apply before their
            // layers run, so the rider is drawn upright.
            poseStack.m_85841_(-1.0F, -1.0F, 1.0F);

            // Must come before the draw: the Pre listener consumes this mark and lets this render
            // through instead of cancelling it.
            RiderRenderState.markPending(rider.m_20148_());
            
            try {
                // Yaw is 0 because the rider's orientation comes from the vehicle transform
                // already on the stack.
                riderRenderer.m_7392_(rider, 0f, partialTick, poseStack, buffer, packedLight);
            } catch (Throwable t) {
                LOGGER.error("Failed to render rider {} on vehicle {}", rider, vehicle, t);
            } finally {
                poseStack.m_85849_();
            }
        }
    }
}
