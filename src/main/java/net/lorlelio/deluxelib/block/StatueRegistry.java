package net.lorlelio.deluxelib.block;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.world.item.Item;

import org.jetbrains.annotations.Nullable;

/**
 * The statue manifest: a statue is the pair (inventory item, block) plus one
 * {@link StatueConfig}, keyed by its {@link StatueType}.
 */
public final class StatueRegistry {

    /** One statue's ingredients: its block-entity key, its item, and its config. */
    public record Entry(StatueType type, Supplier<? extends Item> blockItem, StatueConfig config) {}

    private static final List<Entry> ENTRIES = new ArrayList<>();
    /**
     * Linked order keeps configs() in registration order.
     */
    private static final Map<StatueType, StatueConfig> BY_TYPE = new LinkedHashMap<>();

    /**
     * Registers a statue; a type may only be registered once.
     */
    public static synchronized void register(StatueType type, Supplier<? extends Item> blockItem, StatueConfig config) {
        // putIfAbsent checks and inserts in one step. StatueType is a record, so two instances
        // with the same id collide, and the first config stays.
        if (BY_TYPE.putIfAbsent(type, config) != null) {
            throw new IllegalArgumentException("Statue already registered for type: " + type.id());
        }
        // Added only after the map accepts the type, so ENTRIES and BY_TYPE always hold the same
        // statues.
        ENTRIES.add(new Entry(type, blockItem, config));
    }

    /** The config for a statue type, or null. */
    @Nullable
    public static StatueConfig configFor(StatueType type) {
        return BY_TYPE.get(type);
    }

    /** All statue entries in registration order. */
    public static Collection<Entry> entries() {
        // These are live read-only views, so they show later registrations. The reads are not
        // synchronized with register.
        return Collections.unmodifiableList(ENTRIES);
    }

    /** All statue configs. */
    public static Collection<StatueConfig> configs() {
        return Collections.unmodifiableCollection(BY_TYPE.values());
    }

    private StatueRegistry() {}
}
