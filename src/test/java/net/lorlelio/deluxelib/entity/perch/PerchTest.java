/*
 * Tests perching on a mob. A Roost records the perching player's m_19879_ value and reserves
 * inventory slot 1 through PerchManager.begin. Its tryStopPerching clears that record and calls
 * PerchManager.end. The dismount tests send DismountPerchServerPacket from the client, tick once
 * so the server handles it, and then check that the roost and the manager agree. The free-slot
 * test checks that Inventory.getFreeSlot skips the reserved slot for the server player but not for
 * the client's copy. clearPerchAndInventory runs after each test, so no perch or slot contents
 * reach the next test.
 */
package net.lorlelio.deluxelib.entity.perch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.lorlelio.deluxelib.DeluxeLib;
import net.lorlelio.deluxelib.GameTest;
import net.lorlelio.deluxelib.network.packet.DismountPerchServerPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Job 13: perching, the dismount packet and the free-slot mixin. */
class PerchTest extends GameTest {

    /** A mob a player perches on, holding the player's inventory slot 1 while perched. */
    static class Roost extends PathfinderMob implements Perchable {
        /**
         * The value -1 means nobody is perched. Any other value is compared against the sender's
         * m_19879_ value, and the second test uses 999 to stand for another player's perch.
         */
        int perchedId = -1;

        Roost(EntityType<? extends Roost> type, Level level) {
            super(type, level);
        }

        /**
         * The id is recorded before slot 1 is handed to PerchManager, so getPerchTargetId and
         * PerchManager.perchedOn both name this roost once the call returns.
         */
        void perch(ServerPlayer player) {
            perchedId = player.m_19879_();
            PerchManager.begin(player, this, 1);
        }

        @Override
        public int getPerchTargetId() {
            return perchedId;
        }

        /**
         * The dismount handling calls this method. It resets the id and ends the manager's perch
         * together, so perchedOn becomes null and occupiedSlot becomes -1, as the first test
         * checks.
         */
        @Override
        public void tryStopPerching(ServerPlayer player) {
            perchedId = -1;
            PerchManager.end(player);
        }

        @Override
        public PerchPlacement perchPlacement() {
            return new PerchPlacement(0.4F, 1.2F, 0F, 0F, 0F, 0F, 0F, 0F, 0F, 0F, 0F, 0F, 1F, 1F);
        }
    }

    static final EntityType<Roost> ROOST = type("roost", Roost::new, 0.9F, 1.2F, Mob.m_21552_().m_22265_());

    @AfterEach
    void clearPerchAndInventory() {
        // The perch is ended before the slots are refilled, so slot 1 is released and the next
        // test sees getFreeSlot start at 1.
        PerchManager.end(player());
        Inventory inventory = player().m_150109_();
        // All 36 slots are emptied, and then only slot 0 gets a f_42383_ stack, which makes the
        // first empty slot 1.
        for (int slot = 0; slot < 36; slot++) inventory.m_6836_(slot, ItemStack.f_41583_);
        inventory.m_6836_(0, new ItemStack(Items.f_42383_));
    }

    @Test
    void theDismountPacketEndsThePerch() {
        Roost roost = spawn(ROOST, 1.5, 0, 0.5);
        roost.perch(player());
        assertSame(roost, PerchManager.perchedOn(player()));

        DeluxeLib.NETWORK.sendToServer(new DismountPerchServerPacket());
        tick(1);
        assertEquals(-1, roost.getPerchTargetId());
        assertNull(PerchManager.perchedOn(player()));
        assertEquals(-1, PerchManager.occupiedSlot(player()));
    }

    @Test
    void theDismountPacketOnlyReachesAPerchNearTheSender() {
        // This roost stands at x 10.5, outside the 4-block search, while the near roost holds id
        // 999. The packet therefore finds no perch that belongs to the sender, and slot 1 stays
        // reserved.
        Roost far = spawn(ROOST, 10.5, 0, 0.5);
        far.perch(player());
        Roost other = spawn(ROOST, 1.5, 0, 0.5);
        other.perchedId = 999;
        DeluxeLib.NETWORK.sendToServer(new DismountPerchServerPacket());
        tick(1);
        assertEquals(player().m_19879_(), far.getPerchTargetId(), "beyond the 4-block search");
        assertEquals(999, other.getPerchTargetId(), "someone else's perch");
        assertEquals(1, PerchManager.occupiedSlot(player()));
    }

    @Test
    void thePerchSlotIsNeverHandedOutOnTheServer() {
        Inventory inventory = player().m_150109_();
        // Slot 0 is filled, so without a perch the first free slot is 1. After perching, slot 1 is
        // reserved and the answer moves to 2.
        assertEquals(1, inventory.getFreeSlot());
        spawn(ROOST, 1.5, 0, 0.5).perch(player());
        assertEquals(2, inventory.getFreeSlot());
        // Adding a stack through m_36054_ lands it in slot 2. Slot 1 stays empty (m_41619_), so
        // adding items also skips the reserved slot.
        inventory.m_36054_(new ItemStack(Items.f_42383_));
        assertEquals(Items.f_42383_, inventory.m_8020_(2).m_41720_(), "added past the perch slot");
        assertTrue(inventory.m_8020_(1).m_41619_());

        // Filling slots 3 to 35 leaves slot 1 as the only empty slot, and getFreeSlot must still
        // return -1.
        for (int slot = 3; slot < 36; slot++) inventory.m_6836_(slot, new ItemStack(Items.f_42383_));
        assertEquals(-1, inventory.getFreeSlot(), "only the perch slot is empty");

        // The client's copy of the same player (same UUID, sword in slot 0) keeps the vanilla answer.
        assertEquals(1, client().f_91074_.m_150109_().getFreeSlot());
    }
}
