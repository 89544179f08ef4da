/*
 * The contract a vehicle renderer implements to control its riders. canApplyTo decides, per
 * vehicle and rider, whether the other two are used. applyRiderTransform places the rider in the
 * vehicle's pose stack, and applyRiderPose bends the rider's humanoid model. RiderRenderEvents
 * adds the passenger layer only to living renderers that implement it.
 */
package net.lorlelio.deluxelib.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.jetbrains.annotations.NotNull;

@OnlyIn(Dist.CLIENT)
public interface RiderPoseHandler {
    <T extends LivingEntity> void applyRiderPose(@NotNull LivingEntity vehicle,
                                                 @NotNull HumanoidModel<T> model,
                                                 @NotNull T rider);

    <T extends LivingEntity> void applyRiderTransform(@NotNull T vehicle, @NotNull PoseStack poseStack);

    <T extends LivingEntity> boolean canApplyTo(@NotNull T vehicle, @NotNull T rider);
}
