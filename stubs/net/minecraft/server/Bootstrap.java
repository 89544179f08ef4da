// Stand-in for the host: Bootstrap, registers the game's own blocks and items (the few this stand-in has).
package net.minecraft.server;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.registries.ForgeRegistries;

public class Bootstrap {
    private static boolean isBootstrapped;

    /**
     * Only fills the Forge block and item registries; Minecraft's bootstrap also sets up dispenser
     * behaviours, argument types and more.
     */
    public static synchronized void m_135870_() {
        if (isBootstrapped) return;
        isBootstrapped = true;
        ForgeRegistries.BLOCKS.register(new ResourceLocation("air"), Blocks.f_50016_);
        ForgeRegistries.BLOCKS.register(new ResourceLocation("stone"), Blocks.f_50069_);
        ForgeRegistries.ITEMS.register(new ResourceLocation("air"), Items.f_41852_);
        ForgeRegistries.ITEMS.register(new ResourceLocation("iron_sword"), Items.f_42383_);
        ForgeRegistries.ITEMS.register(new ResourceLocation("diamond_axe"), Items.f_42386_);
        ForgeRegistries.ITEMS.register(new ResourceLocation("trident"), Items.f_42713_);
        ForgeRegistries.ITEMS.register(new ResourceLocation("stick"), Items.f_42398_);
    }
}
