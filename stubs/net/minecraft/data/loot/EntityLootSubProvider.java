// Stand-in for the host: EntityLootSubProvider. Collects one table per entity type and checks that every known type
// that can have a table got one.
package net.minecraft.data.loot;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraftforge.registries.ForgeRegistries;

public abstract class EntityLootSubProvider implements LootTableSubProvider {
    private final Map<EntityType<?>, LootTable.Builder> map = new HashMap<>();

    /**
     * Ignores the feature flags, while the game keeps them and skips entity types they do not
     * enable.
     */
    protected EntityLootSubProvider(FeatureFlagSet enabledFeatures) {
    }

    public abstract void m_246942_();

    protected Stream<EntityType<?>> getKnownEntityTypes() {
        return ForgeRegistries.ENTITY_TYPES.getValues().stream();
    }

    protected boolean m_245552_(EntityType<?> type) {
        return type.m_20674_() != MobCategory.MISC;
    }

    protected void m_245309_(EntityType<?> type, LootTable.Builder table) {
        // Holds one table per type here, while the game also takes extra tables per type under
        // their own ids.
        map.put(type, table);
    }

    @Override
    public void m_245126_(BiConsumer<ResourceLocation, LootTable.Builder> output) {
        m_246942_();
        getKnownEntityTypes().forEach(type -> {
            ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(type);
            LootTable.Builder table = map.remove(type);
            if (m_245552_(type) && table == null) {
                throw new IllegalStateException(String.format(java.util.Locale.ROOT, "Missing loottable '%s' for '%s'", id, id));
            }
            if (table != null) output.accept(new ResourceLocation(id.m_135827_(), "entities/" + id.m_135815_()), table);
        });
        if (!map.isEmpty()) throw new IllegalStateException("Created loot tables for entities not supported by datapack: " + map.keySet());
    }
}
