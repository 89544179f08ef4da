/*
 * Turns every JSON file under the deluxelib/weapon_poise data folder into a fresh WeaponPoiseTable
 * on each resource reload, then swaps it into one shared static field that WeaponPoise reads on
 * every hit. The listener joins the reload pipeline through the Forge reload-listener event. Until
 * that first reload finishes, readers see the EMPTY table.
 */
package net.lorlelio.deluxelib.combat;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.mojang.logging.LogUtils;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;

/**
 * {@link WeaponPoise}'s declarative data layer: a reload listener turning the JSON files
 * at {@code data/<namespace>/deluxelib/weapon_poise/*.json} into the resolution snapshot.
 */
@Mod.EventBusSubscriber(modid = "deluxelib")
public final class WeaponPoiseData extends SimpleJsonResourceReloadListener {

    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Volatile so a reader on any thread sees either the old or the new snapshot; this class only
     * ever replaces the field as a whole.
     */
    private static volatile WeaponPoiseTable table = WeaponPoiseTable.EMPTY;

    private WeaponPoiseData() {
        super(new Gson(), "deluxelib/weapon_poise");
    }

    /** Current snapshot — {@link WeaponPoiseTable#EMPTY} until the first resource reload completes. */
    public static WeaponPoiseTable table() {
        return table;
    }

    @Override
    protected void apply(@NotNull Map<ResourceLocation, JsonElement> files, @NotNull ResourceManager manager,
                         @NotNull ProfilerFiller profiler) {
        // Keys become plain strings so the table parser needs no ResourceLocation.
        Map<String, JsonElement> byName = new HashMap<>();
        files.forEach((file, json) -> byName.put(file.toString(), json));
        // The parser receives a registry check for item ids and a sink for its warnings, so
        // unknown items can be reported without failing the reload.
        table = WeaponPoiseTable.parse(byName,
                id -> ForgeRegistries.ITEMS.containsKey(new ResourceLocation(id)),
                message -> LOGGER.warn("[deluxelib] weapon_poise {}", message));
    }

    @SubscribeEvent
    public static void onAddReloadListeners(@NotNull AddReloadListenerEvent event) {
        event.addListener(new WeaponPoiseData());
    }
}
