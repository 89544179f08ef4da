package net.lorlelio.deluxelib.datagen;

import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.data.PackOutput;
import net.minecraft.data.loot.LootTableProvider;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;

import org.jetbrains.annotations.NotNull;

/**
 * Contenedor de loot tables de entidad para el {@link net.minecraftforge.data.event.GatherDataEvent}.
 *
 * Crear una por mod y añadirla al GatherDataEvent.
 */
public abstract class DeluxeEntityLootProvider extends LootTableProvider {
    /**
     * @param subProvider generador del sub-proveedor que rellena y vuelca las tablas de entidad.
     */
    protected DeluxeEntityLootProvider(@NotNull PackOutput output, @NotNull Supplier<? extends DeluxeEntityLootSubProvider> subProvider) {
        // There are no required tables (Set.of()), so a missing entity table never fails the run.
        // The single sub-provider is built fresh from the supplier when the generator runs.
        super(output, Set.of(), List.of(new LootTableProvider.SubProviderEntry(subProvider::get, LootContextParamSets.f_81415_)));
    }
}
