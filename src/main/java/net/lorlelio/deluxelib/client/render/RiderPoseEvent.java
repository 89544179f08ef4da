/*
 * Carries a rider and its humanoid model to listeners so the vehicle's RiderPoseHandler can pose
 * that model. RiderRenderEvents answers it either by posing the model or by clearing it.
 */
package net.lorlelio.deluxelib.client.render;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.eventbus.api.Event;

import org.jetbrains.annotations.NotNull;

@OnlyIn(Dist.CLIENT)
public class RiderPoseEvent<T extends LivingEntity> extends Event {
    public final T entity;
    public final HumanoidModel<T> model;

    public RiderPoseEvent(@NotNull T entity, @NotNull HumanoidModel<T> model) {
        this.entity = entity;
        this.model = model;
    }
}
