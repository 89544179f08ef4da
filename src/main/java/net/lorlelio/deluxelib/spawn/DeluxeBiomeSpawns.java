/*
 * Holds the global in-memory list of submitted spawn entries; builders created here add to it on
 * submit, and the data provider reads it when generating files.
 */
package net.lorlelio.deluxelib.spawn;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;

public final class DeluxeBiomeSpawns {
    private static final List<DeluxeBiomeSpawnEntry<?>> ENTRIES = new ArrayList<>();

    private DeluxeBiomeSpawns() {}

    public static <T extends Mob> DeluxeBiomeSpawnBuilder<T> builder(Supplier<EntityType<T>> entityType, MobCategory category) {
        return new DeluxeBiomeSpawnBuilder<>(entityType, category);
    }

    static <T extends Mob> void addEntry(DeluxeBiomeSpawnEntry<T> entry) {
        ENTRIES.add(entry);
    }

    public static List<DeluxeBiomeSpawnEntry<?>> getEntries() {
        // Returns a read-only view of the live list, so entries submitted later still show up
        // while callers cannot add or remove any.
        return Collections.unmodifiableList(ENTRIES);
    }
}
