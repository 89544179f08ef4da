package net.lorlelio.deluxelib.datagen;

import java.util.HashSet;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Function;

import net.minecraft.data.PackOutput;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.common.data.LanguageProvider;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

import org.jetbrains.annotations.NotNull;

/**
 * {@link LanguageProvider} con traducciones automáticas: las entradas de un registro reciben un nombre deducido de su id en snake_case, con
 * {@link #autoItemNames}, {@link #autoBlockNames} y {@link #autoEntityNames}, además de cualquier traducción propia con {@code add}.
 */
public abstract class DeluxeLangProvider extends LanguageProvider {

    /**
     * Claves de descripción ya cubiertas por un {@code add}; los nombres automáticos no las pisan.
     */
    private final Set<String> overridden = new HashSet<>();

    protected DeluxeLangProvider(@NotNull PackOutput output, @NotNull String modId, @NotNull String locale) {
        super(output, modId, locale);
    }

    @Override
    public void add(@NotNull Block key, @NotNull String name) {
        // Explicit names must be added before any autoXNames call. An explicit name added later
        // would collide with the automatic one.
        this.overridden.add(key.m_7705_());

        super.add(key, name);
    }

    @Override
    public void add(@NotNull Item key, @NotNull String name) {
        this.overridden.add(key.m_5524_());

        super.add(key, name);
    }

    @Override
    public void add(@NotNull EntityType<?> key, @NotNull String name) {
        this.overridden.add(key.m_20675_());

        super.add(key, name);
    }

    /**
     * Ítems del registro → su nombre deducido de su id.
     */
    public void autoItemNames(@NotNull DeferredRegister<Item> register) {
        this.autoNames(register, Item::m_5524_, this::add);
    }

    /**
     * Bloques del registro → su nombre deducido de su id.
     */
    public void autoBlockNames(@NotNull DeferredRegister<Block> register) {
        this.autoNames(register, Block::m_7705_, this::add);
    }

    /**
     * EntityTypes del registro → su nombre deducido de su id.
     */
    public void autoEntityNames(@NotNull DeferredRegister<EntityType<?>> register) {
        this.autoNames(register, EntityType::m_20675_, this::add);
    }

    private <T> void autoNames(@NotNull DeferredRegister<T> register, @NotNull Function<T, String> descriptionId, @NotNull BiConsumer<T, String> add) {
        for (RegistryObject<T> entry : register.getEntries()) {
            T value = entry.get();

            // Set.add returns false for a key already present. That covers both an explicit add()
            // and an earlier auto pass, so explicit names win and running auto twice adds nothing.
            if (this.overridden.add(descriptionId.apply(value))) {
                add.accept(value, humanize(entry.getId().m_135815_()));
            }
        }
    }

    /**
     * Splits on '_', drops empty pieces and capitalizes each word. Example: "iron__golem_" becomes
     * "Iron Golem". An empty path gives "".
     */
    private static @NotNull String humanize(@NotNull String path) {
        StringBuilder result = new StringBuilder(path.length());

        for (String word : path.split("_")) {
            if (word.isEmpty()) {
                continue;
            }

            if (!result.isEmpty()) {
                result.append(' ');
            }

            result.append(Character.toUpperCase(word.charAt(0)));

            if (word.length() > 1) {
                result.append(word, 1, word.length());
            }
        }

        return result.toString();
    }
}
