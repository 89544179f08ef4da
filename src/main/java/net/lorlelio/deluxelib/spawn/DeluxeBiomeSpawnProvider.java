/*
 * Writes one Forge add_spawns biome modifier JSON under the data pack's forge/biome_modifier
 * folder for each registered spawn entry whose entity belongs to the given mod namespace. The run
 * method walks DeluxeBiomeSpawns in registration order, picks a unique file id per entry, builds
 * the JSON through toJson and biomesToJson, and returns one future joined over all file writes.
 * Entries must therefore be submitted before data generation runs, or they are not written.
 */
package net.lorlelio.deluxelib.spawn;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.biome.Biome;
import net.minecraftforge.registries.ForgeRegistries;

public class DeluxeBiomeSpawnProvider implements DataProvider {
    private static final String ADD_SPAWNS_TYPE = "forge:add_spawns";

    private final PackOutput.PathProvider pathProvider;
    private final String modId;

    public DeluxeBiomeSpawnProvider(PackOutput output, String modId) {
        this.pathProvider = output.m_245269_(PackOutput.Target.DATA_PACK, "forge/biome_modifier");
        this.modId = modId;
    }

    @Override
    public CompletableFuture<?> m_213708_(CachedOutput cache) {
        List<CompletableFuture<?>> futures = new ArrayList<>();
        // Tracks the ids already used in this run so that repeats get a suffix; for example, three
        // entries for "foo" give foo, foo_2 and foo_3, numbered in submit order.
        Set<ResourceLocation> fileIds = new HashSet<>();
        for (DeluxeBiomeSpawnEntry<?> entry : DeluxeBiomeSpawns.getEntries()) {
            ResourceLocation entityId = ForgeRegistries.ENTITY_TYPES.getKey(entry.getEntityType());
            // Only entities registered under this mod's namespace get a biome modifier file
            if (entityId == null || !entityId.m_135827_().equals(this.modId)) continue;
            // The file is named after the entity path; a further entry for the same entity gets a
            // numbered file of its own.
            ResourceLocation fileId = new ResourceLocation(this.modId, entityId.m_135815_());
            for (int n = 2; !fileIds.add(fileId); n++) fileId = new ResourceLocation(this.modId, entityId.m_135815_() + "_" + n);
            futures.add(DataProvider.m_253162_(cache, toJson(entry, entityId), this.pathProvider.m_245731_(fileId)));
        }
        // Completes once every write finishes, and with no matching entries it completes at once.
        return CompletableFuture.allOf(futures.toArray(CompletableFuture[]::new));
    }

    /**
     * Each file holds exactly one spawner, carrying the entity id, the weight and the group sizes
     * from the entry.
     */
    private static JsonObject toJson(DeluxeBiomeSpawnEntry<?> entry, ResourceLocation entityId) {
        JsonObject json = new JsonObject();
        json.addProperty("type", ADD_SPAWNS_TYPE);
        json.add("biomes", biomesToJson(entry));
        JsonObject spawner = new JsonObject();
        spawner.addProperty("type", entityId.toString());
        spawner.addProperty("weight", entry.getWeight());
        spawner.addProperty("minCount", entry.getMinCount());
        spawner.addProperty("maxCount", entry.getMaxCount());
        JsonArray spawners = new JsonArray();
        spawners.add(spawner);
        json.add("spawners", spawners);
        return json;
    }

    private static JsonElement biomesToJson(DeluxeBiomeSpawnEntry<?> entry) {
        // A tag takes precedence and is written as its id prefixed with "#"; otherwise a single
        // biome is written as a plain string and several biomes as an array.
        if (entry.getBiomeTag() != null) {
            return new JsonPrimitive("#" + entry.getBiomeTag().f_203868_());
        }
        List<ResourceKey<Biome>> ids = entry.getBiomeIds();
        if (ids.size() == 1) {
            return new JsonPrimitive(ids.get(0).m_135782_().toString());
        }
        JsonArray array = new JsonArray();
        for (ResourceKey<Biome> id : ids) {
            array.add(id.m_135782_().toString());
        }
        return array;
    }

    @Override
    public String m_6055_() {
        // Including the mod id keeps the names distinct when several mods register this provider.
        return "Deluxe Biome Spawns: " + this.modId;
    }
}
