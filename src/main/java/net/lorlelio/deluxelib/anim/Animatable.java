/*
 * Lets a living entity type expose its animator and a hook that registers its animations.
 */
package net.lorlelio.deluxelib.anim;

import net.minecraft.world.entity.LivingEntity;

import org.jetbrains.annotations.NotNull;

public interface Animatable<T extends LivingEntity> {

    @NotNull
    MobAnimator<T> animator();

    void registerAnimations();
}
