package net.lorlelio.deluxelib.mixin;

import net.lorlelio.deluxelib.entity.perch.PerchManager;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Keeps the inventory's free-slot lookup from handing out the slot the perch currently occupies.
 *
 * <p>On the server, if the chosen free slot is the perch-occupied one, the next empty main
 * inventory slot is returned instead, or -1 if there is none. A null player is left untouched.
 *
 * <p>{@code require = 0}: the injection is optional and may find no site to attach to.
 */
@Mixin(Inventory.class)
public abstract class InventoryFreeSlotMixin {

    @Shadow
    @Final
    public Player f_35978_;

    @Inject(method = "getFreeSlot", at = @At("RETURN"), cancellable = true, require = 0)
    private void deluxelib$skipPerchOccupiedSlot(final CallbackInfoReturnable<Integer> cir) {
        // A negative value means vanilla found no free slot, and that result is kept as is.
        final int chosen = cir.getReturnValue();

        // The redirect is server-only; the client keeps vanilla's choice.
        if (chosen < 0 || this.f_35978_ == null || this.f_35978_.m_9236_().m_5776_()) {
            return;
        }

        final int occupied = PerchManager.occupiedSlot(this.f_35978_);

        // Any slot other than the perch-occupied one is accepted unchanged.
        if (chosen != occupied) {
            return;
        }

        final Inventory inventory = (Inventory) (Object) this;

        // 36 = main inventory slots (hotbar plus storage)
        for (int slot = chosen + 1; slot < 36; slot++) {
            ItemStack stack = inventory.m_8020_(slot);
            if (stack.m_41619_()) {
                cir.setReturnValue(slot);
                return;
            }
        }

        // No other empty main slot exists, so the lookup reports that the inventory is full.
        cir.setReturnValue(-1);
    }
}
