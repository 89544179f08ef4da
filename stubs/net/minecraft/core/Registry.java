// Stand-in for the host: Registry, as the type that registry keys name (Forge's registries hold the entries).
package net.minecraft.core;

public interface Registry<T> {
}
