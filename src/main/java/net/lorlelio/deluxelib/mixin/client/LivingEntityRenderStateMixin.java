/*
 * Backs RiderStateAccess with four extra fields on every living-entity render state, each behind a
 * plain getter and setter with no other logic. The vehicle and rider list start null and the
 * perched flag starts false. The perched entity id starts at -1, so -1 reads as unset.
 */
package net.lorlelio.deluxelib.mixin.client;

import java.util.List;

import net.lorlelio.deluxelib.client.render.RiderRenderEntry;
import net.lorlelio.deluxelib.client.render.RiderStateAccess;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.world.entity.LivingEntity;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(LivingEntityRenderState.class)
public abstract class LivingEntityRenderStateMixin implements RiderStateAccess {
    /**
     * Holds the vehicle as a live entity, not as a render state.
     */
    @Unique private @Nullable LivingEntity deluxelib$vehicle;
    /**
     * Null when nothing was set, which callers can tell apart from an empty list.
     */
    @Unique private @Nullable List<RiderRenderEntry> deluxelib$riders;
    /**
     * Starts at -1 until a setter writes an id.
     */
    @Unique private int deluxelib$perchedEntityId = -1;
    /**
     * Independent of the id; nothing here keeps the two consistent.
     */
    @Unique private boolean deluxelib$perchedEntity;

    @Override public @Nullable LivingEntity deluxelib$getVehicle() { return this.deluxelib$vehicle; }
    @Override public void deluxelib$setVehicle(@Nullable LivingEntity vehicle) { this.deluxelib$vehicle = vehicle; }
    @Override public @Nullable List<RiderRenderEntry> deluxelib$getRiders() { return this.deluxelib$riders; }
    @Override public void deluxelib$setRiders(@Nullable List<RiderRenderEntry> riders) { this.deluxelib$riders = riders; }
    @Override public int deluxelib$getPerchedEntityId() { return this.deluxelib$perchedEntityId; }
    @Override public void deluxelib$setPerchedEntityId(int id) { this.deluxelib$perchedEntityId = id; }
    @Override public boolean deluxelib$isPerchedEntity() { return this.deluxelib$perchedEntity; }
    @Override public void deluxelib$setPerchedEntity(boolean perched) { this.deluxelib$perchedEntity = perched; }
}
