package net.lorlelio.deluxelib.datagen;

import java.util.HashSet;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.data.loot.EntityLootSubProvider;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

import org.jetbrains.annotations.NotNull;

/**
 * Rellena, además de las tablas declaradas en {@code #addLootTables()}, una tabla vacía para cada EntityType del registro que pueda tener loot
 * table y no tenga una declarada.
 */
public abstract class DeluxeEntityLootSubProvider extends EntityLootSubProvider {
    /**
     * Registro del que salen los tipos a volcar.
     */
    private final DeferredRegister<EntityType<?>> register;

    /**
     * Tipos que ya tienen una tabla volcada. Se rellena desde {@link #m_245309_}, y evita redeclararlos en el barrido.
     */
    private final Set<EntityType<?>> populated = new HashSet<>();

    /**
     * @param register registro del que salen los tipos a volcar.
     */
    protected DeluxeEntityLootSubProvider(@NotNull DeferredRegister<EntityType<?>> register) {
        super(FeatureFlags.f_244377_);

        this.register = register;
    }

    /**
     * Declara las loot tables específicas del contenedor, con {@link #m_245309_(EntityType, LootTable.Builder) m_245309_} para que el barrido
     * posterior no las sustituya por una tabla vacía.
     */
    protected abstract void addLootTables();

    /**
     * Rellena las tablas declaradas por el contenedor y vuelca, para cada EntityType registrado que pueda tener tabla pero no tenga una declarada,
     * una tabla vacía.
     */
    public final void m_246942_() {
        // This must run before the sweep. Otherwise populated is still empty and every type gets
        // an empty table.
        addLootTables();

        for (RegistryObject<EntityType<?>> entry : this.register.getEntries()) {
            EntityType<?> type = entry.get();

            // This skips types the base class rules out of loot tables, and types already written
            // through m_245309_. Writing a second table for the same type would overwrite the
            // declared one with an empty table.
            if (!this.m_245552_(type) || this.populated.contains(type)) {
                continue;
            }

            this.m_245309_(type, LootTable.m_79147_());
        }
    }

    /**
     * Vuelca la tabla de un tipo y lo marca como cubierto; el barrido de {@link #m_246942_()} saltea lo marcado.
     */
    @Override
    protected void m_245309_(@NotNull EntityType<?> type, @NotNull LootTable.Builder table) {
        // The type is recorded before delegating, so the sweep sees it even if a subclass declares
        // its table some other way than through this method.
        this.populated.add(type);

        super.m_245309_(type, table);
    }

    /**
     * Tipos que el contenedor conoce: todos los del registro.
     */
    @Override
    protected Stream<EntityType<?>> getKnownEntityTypes() {
        // The base class checks these types against the generated tables. Returning the whole
        // register means every registered type must end up with a table, which the sweep
        // guarantees.
        return this.register.getEntries().stream().map(RegistryObject::get);
    }
}
