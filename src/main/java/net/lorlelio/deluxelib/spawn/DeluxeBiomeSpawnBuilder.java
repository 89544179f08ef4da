/*
 * Collects spawn settings for one mob type through chained calls and, on submit, turns them into
 * an entry added to the shared list in DeluxeBiomeSpawns, which the data provider later reads to
 * write biome modifier files.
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

public final class DeluxeBiomeSpawnBuilder<T extends Mob> {
    private final Supplier<EntityType<T>> entityType;
    private final MobCategory category;
    /**
     * Defaults used when spawnRate is never called are weight 10 and groups of exactly one.
     */
    private int weight = 10;
    private int minCount = 1;
    private int maxCount = 1;
    @Nullable
    private TagKey<Biome> biomeTag;
    private List<ResourceKey<Biome>> biomeIds = List.of();

    DeluxeBiomeSpawnBuilder(Supplier<EntityType<T>> entityType, MobCategory category) {
        this.entityType = entityType;
        this.category = category;
    }

    /**
     * Stores the three values as given with no range check, so they reach the generated file
     * unchanged.
     */
    public DeluxeBiomeSpawnBuilder<T> spawnRate(int weight, int minCount, int maxCount) {
        this.weight = weight;
        this.minCount = minCount;
        this.maxCount = maxCount;
        return this;
    }

    /**
     * The tag and the explicit biomes exclude each other: each setter clears the other, so
     * whichever is called last decides the target.
     */
    public DeluxeBiomeSpawnBuilder<T> biomeTag(TagKey<Biome> tag) {
        this.biomeTag = tag;
        this.biomeIds = List.of();
        return this;
    }

    @SafeVarargs
    public final DeluxeBiomeSpawnBuilder<T> biomes(ResourceKey<Biome>... biomes) {
        // Called with no arguments, this leaves both targets empty, and submit then throws.
        this.biomeIds = List.of(biomes);
        this.biomeTag = null;
        return this;
    }

    /**
     * Each call registers a new entry, so submitting twice gives the provider two files for the
     * same entity.
     */
    public DeluxeBiomeSpawnEntry<T> submit() {
        if (biomeTag == null && biomeIds.isEmpty()) {
            throw new IllegalStateException("[DeluxeLib] DeluxeBiomeSpawnBuilder requires biomeTag(...) or biomes(...)");
        }
        DeluxeBiomeSpawnEntry<T> entry = new DeluxeBiomeSpawnEntry<>(entityType, category, weight, minCount, maxCount, biomeTag, biomeIds);
        DeluxeBiomeSpawns.addEntry(entry);
        return entry;
    }
}
