// Stand-in for the host: LootContextParamSet, the kind of loot table.
package net.minecraft.world.level.storage.loot.parameters;

public record LootContextParamSet(String name) {
}
