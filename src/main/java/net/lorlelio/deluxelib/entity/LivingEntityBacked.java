package net.lorlelio.deluxelib.entity;

import net.minecraft.world.entity.LivingEntity;

/**
 * Marca un tipo que implementa una LivingEntity (o una subclase suya);
 * {@code asEntity()} devuelve la referencia tipada con un único cast.
 */
public interface LivingEntityBacked {

    default LivingEntity asEntity() {
        // Throws ClassCastException if the implementer is not a LivingEntity.
        return (LivingEntity) this;
    }
}
