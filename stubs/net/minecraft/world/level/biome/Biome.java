// Stand-in for the host: Biome, as the type biome keys and tags name.
package net.minecraft.world.level.biome;

public class Biome {
}
