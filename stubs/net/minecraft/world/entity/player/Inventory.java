// Stand-in for the host: Inventory, a player's 36 main slots (hotbar first) and the selected hotbar slot.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;

public class Inventory {
    public final List<ItemStack> f_35974_ = new ArrayList<>();
    public int f_35977_;
    public final Player f_35978_;

    public Inventory(Player player) {
        this.f_35978_ = player;
        for (int i = 0; i < 36; i++) f_35974_.add(ItemStack.f_41583_);
    }

    public ItemStack m_8020_(int slot) {
        return slot >= 0 && slot < f_35974_.size() ? f_35974_.get(slot) : ItemStack.f_41583_;
    }

    public void m_6836_(int slot, ItemStack stack) {
        f_35974_.set(slot, stack);
    }

    public ItemStack m_36056_() {
        return m_8020_(f_35977_);
    }

    /** The first empty main slot, or -1 when all are taken. */
    public int getFreeSlot() {
        for (int i = 0; i < f_35974_.size(); i++) {
            if (f_35974_.get(i).m_41619_()) return i;
        }
        return -1;
    }

    /** Puts a stack into the free slot, as picking an item up does; false when there is none. */
    public boolean m_36054_(ItemStack stack) {
        int slot = getFreeSlot();
        if (slot < 0) return false;
        f_35974_.set(slot, stack);
        return true;
    }
}
