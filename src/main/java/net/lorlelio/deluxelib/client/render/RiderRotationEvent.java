/*
 * A cancelable event carrying a rider, its model and the current pose stack. RiderRenderEvents
 * cancels it when the vehicle's RiderPoseHandler claims the rider, which signals that the handler
 * owns that rider's rotation.
 */
package net.lorlelio.deluxelib.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.EntityModel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

import org.jetbrains.annotations.NotNull;

@OnlyIn(Dist.CLIENT)
@Cancelable
public class RiderRotationEvent<T extends LivingEntity> extends Event {
    public final T entity;
    public final EntityModel<T> model;
    public final PoseStack poseStack;

    public RiderRotationEvent(@NotNull T entity, @NotNull EntityModel<T> model, @NotNull PoseStack poseStack) {
        this.entity = entity;
        this.model = model;
        this.poseStack = poseStack;
    }
}
