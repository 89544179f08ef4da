package net.lorlelio.deluxelib.client.render;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.world.entity.LivingEntity;

import org.jetbrains.annotations.NotNull;

/**
 * Applies a host entity's pose onto a humanoid model.
 */
public interface PerchPoseHandler {
    <T extends LivingEntity> void applyHostPose(@NotNull LivingEntity host, @NotNull HumanoidModel<T> model, @NotNull T entity);
}
