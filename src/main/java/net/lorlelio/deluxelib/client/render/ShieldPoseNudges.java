/*
 * A set of items opted in to shield pose nudges, matched by object identity. register resolves the
 * supplier at once, so the item must already exist, and isRegistered checks the item of a given
 * stack.
 */
package net.lorlelio.deluxelib.client.render;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class ShieldPoseNudges {

    /**
     * An identity-backed set, so membership is by reference and each Item instance counts once.
     */
    private static final Set<Item> OPTED_IN =
            Collections.newSetFromMap(new IdentityHashMap<>());

    private ShieldPoseNudges() {
    }

    public static synchronized void register(Supplier<? extends Item> item) {
        OPTED_IN.add(item.get());
    }

    public static boolean isRegistered(ItemStack stack) {
        // When nothing has opted in, the empty check skips the lookup.
        return !OPTED_IN.isEmpty() && OPTED_IN.contains(stack.m_41720_());
    }
}
