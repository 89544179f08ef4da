// Stand-in for the host: Forge's ForgeRegistries.
package net.minecraftforge.registries;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

/**
 * Only four of Forge's registries exist here, so byKey returns null for any other key.
 */
public class ForgeRegistries {
    public static final IForgeRegistry<Block> BLOCKS = new ForgeRegistry<>(Registries.f_256747_);
    public static final IForgeRegistry<Item> ITEMS = new ForgeRegistry<>(Registries.f_256913_);
    public static final IForgeRegistry<EntityType<?>> ENTITY_TYPES = new ForgeRegistry<>(Registries.f_256939_);
    public static final IForgeRegistry<BlockEntityType<?>> BLOCK_ENTITY_TYPES = new ForgeRegistry<>(Registries.f_256922_);

    @SuppressWarnings("unchecked")
    public static <T> IForgeRegistry<T> byKey(net.minecraft.resources.ResourceKey<?> key) {
        for (IForgeRegistry<?> registry : new IForgeRegistry<?>[]{BLOCKS, ITEMS, ENTITY_TYPES, BLOCK_ENTITY_TYPES}) {
            if (registry.getRegistryKey().equals(key)) return (IForgeRegistry<T>) registry;
        }
        return null;
    }
}
