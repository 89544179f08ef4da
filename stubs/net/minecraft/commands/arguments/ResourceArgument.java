// Stand-in for the host: ResourceArgument, an id looked up in a registry as it is parsed.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.registries.IForgeRegistry;

public class ResourceArgument<T> implements ArgumentType<Holder.Reference<T>> {
    private final ResourceKey<? extends Registry<T>> registryKey;
    private final IForgeRegistry<T> registry;

    public ResourceArgument(CommandBuildContext context, ResourceKey<? extends Registry<T>> registryKey) {
        this.registryKey = registryKey;
        // Only Forge registries are found here; the game's holder lookup also covers data-driven
        // registries.
        this.registry = context.lookup(registryKey);
    }

    public static <T> ResourceArgument<T> m_247102_(CommandBuildContext context, ResourceKey<? extends Registry<T>> registryKey) {
        return new ResourceArgument<>(context, registryKey);
    }

    @SuppressWarnings("unchecked")
    public static <T> Holder.Reference<T> m_246781_(CommandContext<CommandSourceStack> context, String name,
                                                    ResourceKey<Registry<T>> registryKey) throws CommandSyntaxException {
        // registryKey is not checked here; the game throws when the holder belongs to another
        // registry.
        return (Holder.Reference<T>) context.getArgument(name, Holder.Reference.class);
    }

    public static Holder.Reference<EntityType<?>> m_246260_(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        return m_246781_(context, name, Registries.f_256939_);
    }

    public static Holder.Reference<EntityType<?>> m_247713_(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        Holder.Reference<EntityType<?>> type = m_246260_(context, name);
        if (!type.value().m_20654_()) {
            throw new CommandSyntaxException("Entity " + type.m_205785_().m_135782_() + " cannot be summoned");
        }
        return type;
    }

    @Override
    public Holder.Reference<T> parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        String text = reader.readUnquotedString();
        ResourceLocation id = ResourceLocation.m_135820_(text);
        if (id == null) throw new CommandSyntaxException("Invalid ID", reader.getString(), start);
        T value = registry.getValue(id);
        if (value == null) {
            reader.setCursor(start);
            throw new CommandSyntaxException("Can't find element '" + id + "' of type '" + registryKey.m_135782_() + "'", reader.getString(), start);
        }
        return new Holder.Reference<>(ResourceKey.m_135785_(registryKey, id), value);
    }
}
