package net.lorlelio.deluxelib.mixin.client;

import net.lorlelio.deluxelib.client.render.RiderPoseEvent;
import net.minecraft.client.model.HumanoidModel;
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
 * Posts a {@link RiderPoseEvent} once a humanoid model has been posed, so handlers
 * (RiderRenderEvents, PerchClient) can pose limbs after the normal pose.
 */
@OnlyIn(Dist.CLIENT)
@Mixin(HumanoidModel.class)
public abstract class HumanoidModelRiderPoseMixin<T extends LivingEntity> {

    /**
     * Posts the event at the end of setupAnim ({@code m_6973_}), after vanilla has set every part,
     * so whatever the handlers write is what gets drawn.
     */
    @Inject(method = "m_6973_(Lnet/minecraft/world/entity/LivingEntity;FFFFF)V", at = @At("TAIL"))
    @SuppressWarnings("unchecked")
    private void deluxelib$postRiderPose(@NotNull final T entity, final float limbSwing, final float limbSwingAmount,
                                         final float ageInTicks, final float netHeadYaw, final float headPitch,
                                         @NotNull final CallbackInfo callbackInfo) {
        // The event carries the model itself, so handlers change the parts in place.
        MinecraftForge.EVENT_BUS.post(new RiderPoseEvent<>(entity, (HumanoidModel<T>) (Object) this));
    }
}
