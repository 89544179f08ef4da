// Stand-in for the host: CommandBuildContext, the registries that command arguments look ids up in.
package net.minecraft.commands;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistry;

public class CommandBuildContext {
    public <T> IForgeRegistry<T> lookup(ResourceKey<? extends Registry<T>> key) {
        IForgeRegistry<T> registry = ForgeRegistries.byKey(key);
        if (registry == null) throw new IllegalStateException("Unknown registry: " + key);
        return registry;
    }
}
