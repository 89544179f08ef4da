/*
 * Holds one spawn entry's values as the builder left them, for later readers to apply. Only code
 * in this package can build one. The entity type stays a supplier, so an entry can exist before
 * its type is registered.
 */
package net.lorlelio.deluxelib.spawn;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.biome.Biome;

import org.jetbrains.annotations.Nullable;

/**
 * One submitted spawn entry, as the builder left it; the entity type is resolved only when read.
 */
public final class DeluxeBiomeSpawnEntry<T extends Mob> {
    private final Supplier<EntityType<T>> entityType;
    private final MobCategory category;
    private final int weight;
    private final int minCount;
    private final int maxCount;
    /**
     * May be null, so callers of getBiomeTag must check before use.
     */
    @Nullable
    private final TagKey<Biome> biomeTag;
    /**
     * Stored as passed in, so later changes the caller makes to that list show through
     * getBiomeIds.
     */
    private final List<ResourceKey<Biome>> biomeIds;

    DeluxeBiomeSpawnEntry(Supplier<EntityType<T>> entityType, MobCategory category, int weight, int minCount, int maxCount,
                          @Nullable TagKey<Biome> biomeTag, List<ResourceKey<Biome>> biomeIds) {
        this.entityType = entityType;
        this.category = category;
        this.weight = weight;
        this.minCount = minCount;
        this.maxCount = maxCount;
        this.biomeTag = biomeTag;
        this.biomeIds = biomeIds;
    }

    public EntityType<T> getEntityType() {
        // Calls the supplier on each read rather than caching its result.
        return entityType.get();
    }

    public int getWeight() {
        return weight;
    }

    public int getMinCount() {
        return minCount;
    }

    public int getMaxCount() {
        return maxCount;
    }

    @Nullable
    public TagKey<Biome> getBiomeTag() {
        return biomeTag;
    }

    public List<ResourceKey<Biome>> getBiomeIds() {
        return biomeIds;
    }
}
