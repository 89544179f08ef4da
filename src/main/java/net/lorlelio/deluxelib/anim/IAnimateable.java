/*
 * Lets a living entity expose its MobAnimator and a hook for setting up animations.
 */
package net.lorlelio.deluxelib.anim;

import net.minecraft.world.entity.LivingEntity;

import org.jetbrains.annotations.NotNull;

public interface IAnimateable<T extends LivingEntity> {
    @NotNull MobAnimator<T> getAnimator();

    void initAnimations();
}
