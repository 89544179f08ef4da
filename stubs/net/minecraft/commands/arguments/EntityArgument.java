// Stand-in for the host: EntityArgument, an entity selector argument.
package net.minecraft.commands.arguments;

import java.util.Collection;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.world.entity.Entity;

public class EntityArgument implements ArgumentType<EntitySelector> {
    /**
     * No single-entity or players-only variants exist here, unlike the game.
     */
    public static EntityArgument m_91460_() {
        return new EntityArgument();
    }

    public static Collection<? extends Entity> m_91461_(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        Collection<? extends Entity> found = context.getArgument(name, EntitySelector.class).m_121160_(context.getSource());
        if (found.isEmpty()) throw new CommandSyntaxException("No entity was found");
        return found;
    }

    @Override
    public EntitySelector parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        // Bracketed options such as [type=...] are not parsed here, unlike the game.
        String text = reader.readUnquotedString();
        if (text.startsWith("@") && !text.matches("@[eaps]")) {
            throw new CommandSyntaxException("Unknown selector type '" + text + "'", reader.getString(), start);
        }
        if (text.isEmpty()) throw new CommandSyntaxException("Invalid name or UUID", reader.getString(), start);
        return new EntitySelector(text);
    }
}
