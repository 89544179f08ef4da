// Stand-in for the host: Property, a named block state value.
package net.minecraft.world.level.block.state.properties;

public record Property<T>(String name) {
}
