/*
 * Exposes extra fields on a living-entity render state. These are a vehicle entity, a list of
 * riders with their renderers, a perched entity id and a perched flag. Each getter returns exactly
 * what its setter last stored.
 */
package net.lorlelio.deluxelib.client.render;

import java.util.List;

import net.minecraft.world.entity.LivingEntity;

import org.jetbrains.annotations.Nullable;

public interface RiderStateAccess {
    @Nullable LivingEntity deluxelib$getVehicle();
    void deluxelib$setVehicle(@Nullable LivingEntity vehicle);
    @Nullable List<RiderRenderEntry> deluxelib$getRiders();
    void deluxelib$setRiders(@Nullable List<RiderRenderEntry> riders);
    /**
     * Defaults to -1 in the implementing mixin until an id is set.
     */
    int deluxelib$getPerchedEntityId();
    void deluxelib$setPerchedEntityId(int id);
    boolean deluxelib$isPerchedEntity();
    void deluxelib$setPerchedEntity(boolean perched);
}
