/*
 * Runs Minecraft's data generator Main for a test mod "deluxelibtest" and checks the JSON written
 * by the library's loot, lang and biome-spawn providers. Three mob types are registered on a
 * DeferredRegister. gatherData is added to the mod event bus just before the run, and it attaches
 * the providers. Spawn entries go into the static DeluxeBiomeSpawns list before the run. After
 * each test the list is cut back to the size it had when the test instance was built, so entries
 * do not carry over. The second test calls the loot sub-provider directly and checks that a spawn
 * with no biome is refused.
 */
package net.lorlelio.deluxelib.datagen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.lorlelio.deluxelib.DeluxeLib;
import net.lorlelio.deluxelib.GameTest;
import net.lorlelio.deluxelib.combat.data.PoisedTestMob;
import net.lorlelio.deluxelib.spawn.DeluxeBiomeSpawnProvider;
import net.lorlelio.deluxelib.spawn.DeluxeBiomeSpawns;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.Main;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraftforge.data.event.GatherDataEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A mod "deluxelibtest" with three mobs adds the library's data generators in its GatherDataEvent handler. */
class DataGeneratorsTest extends GameTest {

    /**
     * The loot sub-provider and the lang provider both take this register and work on its entries.
     */
    private static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "deluxelibtest");
    private static final EntityType<PoisedTestMob> GOLEM = mob("loot_golem");
    /**
     * The doubled and trailing underscores test name splitting: the expected lang value is "Ember
     * Wisp", so empty words are dropped.
     */
    private static final EntityType<PoisedTestMob> WISP = mob("ember__wisp_");
    private static final EntityType<PoisedTestMob> IMP = mob("ash_imp");
    /**
     * This one builder is shared so the second test can check by identity that the golem's
     * declared table is the one handed out.
     */
    private static final LootTable.Builder GOLEM_LOOT = LootTable.m_79147_();

    private static EntityType<PoisedTestMob> mob(String path) {
        // Attributes are null because these types are only registered and read by the generators
        // here, never spawned.
        EntityType<PoisedTestMob> type = type(path, PoisedTestMob::new, 0.6F, 1.8F, null);
        ENTITIES.register(path, () -> type);
        return type;
    }

    private static ResourceKey<Biome> biome(String id) {
        return ResourceKey.m_135785_(Registries.f_256952_, new ResourceLocation(id));
    }

    @TempDir
    Path out;

    /**
     * JUnit builds a new instance for each test by default, so this records the list size at the
     * start of each test.
     */
    private final int spawnEntriesBefore = DeluxeBiomeSpawns.getEntries().size();

    @AfterEach
    void dropSpawnEntries() throws ReflectiveOperationException {
        // ENTRIES is a private static field, so it is reached by reflection.
        Field entries = DeluxeBiomeSpawns.class.getDeclaredField("ENTRIES");
        entries.setAccessible(true);
        List<?> list = (List<?>) entries.get(null);
        // Clearing the tail sublist removes only the entries that this test submitted.
        list.subList(spawnEntriesBefore, list.size()).clear();
    }

    static final class Loot extends DeluxeEntityLootSubProvider {
        Loot() {
            super(ENTITIES);
        }

        @Override
        protected void addLootTables() {
            // Only the golem gets a table here; the checks below show that the other two mobs
            // still receive generated tables.
            m_245309_(GOLEM, GOLEM_LOOT);
        }
    }

    static final class Lang extends DeluxeLangProvider {
        Lang(PackOutput output) {
            super(output, "deluxelibtest", "en_us");
        }

        @Override
        protected void addTranslations() {
            add(GOLEM, "Stone Guardian");
            // Runs after the explicit golem name, and runs twice. The expected file keeps "Stone
            // Guardian" and has a single key per mob, so auto naming skips keys that already
            // exist.
            autoEntityNames(ENTITIES);
            autoEntityNames(ENTITIES);
        }
    }

    private JsonObject read(String file) throws IOException {
        return JsonParser.parseString(Files.readString(out.resolve(file))).getAsJsonObject();
    }

    /** The mod's GatherDataEvent handler on its mod bus. */
    private static void gatherData(GatherDataEvent event) {
        PackOutput output = event.getGenerator().getPackOutput();
        // Loot tables are server data and go under data/; the lang file is a client asset and goes
        // under assets/.
        event.getGenerator().addProvider(event.includeServer(), new DeluxeEntityLootProvider(output, Loot::new) {
        });
        event.getGenerator().addProvider(event.includeClient(), new Lang(output));
        event.getGenerator().addProvider(event.includeServer(), new DeluxeBiomeSpawnProvider(output, "deluxelibtest"));
    }

    @Test
    void eachGeneratorWritesItsFiles() throws IOException {
        DeluxeBiomeSpawns.builder(() -> GOLEM, MobCategory.MONSTER).spawnRate(5, 1, 3).biomes(biome("minecraft:plains")).submit();
        DeluxeBiomeSpawns.builder(() -> WISP, MobCategory.MONSTER).biomes(biome("minecraft:desert"), biome("minecraft:badlands")).submit();
        DeluxeBiomeSpawns.builder(() -> IMP, MobCategory.MONSTER)
                .biomeTag(TagKey.m_203882_(Registries.f_256952_, new ResourceLocation("minecraft:is_nether"))).submit();
        DeluxeBiomeSpawns.builder(() -> GOLEM, MobCategory.MONSTER)
                .biomeTag(TagKey.m_203882_(Registries.f_256952_, new ResourceLocation("minecraft:is_hill"))).submit();
        DeluxeBiomeSpawns.builder(DeluxeLib.ARPY, MobCategory.CREATURE).biomes(biome("minecraft:plains")).submit();
        // The listener must be on the bus before Main.main runs. --all turns on both the client
        // and the server providers for the mod named by --mod.
        FMLJavaModLoadingContext.get().getModEventBus().addListener(DataGeneratorsTest::gatherData);
        Main.main(new String[] {"--mod", "deluxelibtest", "--all", "--output", out.toString()});

        for (String mob : List.of("loot_golem", "ember__wisp_", "ash_imp")) {
            // Gson's toString is compact and keeps key order, so the whole file is compared as one
            // exact string.
            assertEquals("{\"type\":\"minecraft:entity\",\"pools\":[]}", read("data/deluxelibtest/loot_tables/entities/" + mob + ".json").toString());
        }

        // The keys appear in alphabetical order, not in the order they were added.
        assertEquals("{\"entity.deluxelibtest.ash_imp\":\"Ash Imp\",\"entity.deluxelibtest.ember__wisp_\":\"Ember Wisp\","
                + "\"entity.deluxelibtest.loot_golem\":\"Stone Guardian\"}", read("assets/deluxelibtest/lang/en_us.json").toString());

        String dir = "data/deluxelibtest/forge/biome_modifier/";
        // spawnRate(5, 1, 3) becomes weight 5, minCount 1 and maxCount 3.
        assertEquals("{\"type\":\"forge:add_spawns\",\"biomes\":\"minecraft:plains\",\"spawners\":[{\"type\":\"deluxelibtest:loot_golem\","
                + "\"weight\":5,\"minCount\":1,\"maxCount\":3}]}", read(dir + "loot_golem.json").toString());
        // The golem's second entry gets a "_2" suffix. Its tag is written as a "#"-prefixed
        // string.
        assertEquals("\"#minecraft:is_hill\"", read(dir + "loot_golem_2.json").get("biomes").toString(), "a second golem entry");
        // Two biomes are written as an array, while a single biome is written as a plain string.
        assertEquals("[\"minecraft:desert\",\"minecraft:badlands\"]", read(dir + "ember__wisp_.json").get("biomes").toString());
        assertEquals("\"#minecraft:is_nether\"", read(dir + "ash_imp.json").get("biomes").toString());
        // ARPY is registered by DeluxeLib under its own namespace, so the "deluxelibtest" provider
        // skips its entry.
        assertFalse(Files.exists(out.resolve(dir + "arpy.json")), "another mod's entry is left to that mod");
    }

    @Test
    void declaredTablesSurviveTheSweepAndSpawnsNeedABiome() {
        Map<ResourceLocation, LootTable.Builder> tables = new HashMap<>();
        new Loot().m_245126_(tables::put);
        // One table per registered mob: the golem's declared table plus one each for the other
        // two.
        assertEquals(3, tables.size());
        assertSame(GOLEM_LOOT, tables.get(new ResourceLocation("deluxelibtest", "entities/loot_golem")));
        assertNotSame(GOLEM_LOOT, tables.get(new ResourceLocation("deluxelibtest", "entities/ash_imp")));

        int entries = DeluxeBiomeSpawns.getEntries().size();
        // Submitting with no biome and no tag throws, and the list size is unchanged.
        assertThrows(IllegalStateException.class, () -> DeluxeBiomeSpawns.builder(() -> GOLEM, MobCategory.MONSTER).submit());
        assertEquals(entries, DeluxeBiomeSpawns.getEntries().size());
    }
}
