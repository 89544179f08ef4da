package net.lorlelio.deluxelib.mixin;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes vanilla's jump-input flag ({@code jumping}) on {@link LivingEntity}.
 */
@Mixin(LivingEntity.class)
public interface LivingEntityJumpingAccessor {

        /**
         * Read-only view of the jump input flag, usable where the field itself is not accessible.
         */
        @Accessor("jumping")
        boolean deluxelib$isJumping();
}
