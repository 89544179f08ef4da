// Stand-in for the host: GiveCommand, /give <targets> <item> [count]: the item goes into each player's inventory.
package net.minecraft.server.commands;

import java.util.List;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.ResourceArgument;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class GiveCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher, CommandBuildContext context) {
        // The item argument takes only a registry id, where Minecraft's item argument also parses
        // NBT.
        dispatcher.register(Commands.m_82127_("give").requires(source -> source.m_6761_(2))
                .then(Commands.m_82129_("targets", EntityArgument.m_91460_())
                        .then(Commands.m_82129_("item", ResourceArgument.m_247102_(context, Registries.f_256913_))
                                .executes(ctx -> give(ctx, 1))
                                .then(Commands.m_82129_("count", IntegerArgumentType.integer(1, Integer.MAX_VALUE))
                                        .executes(ctx -> give(ctx, IntegerArgumentType.getInteger(ctx, "count")))))));
    }

    /** Adds the stack through Inventory.add, as picking it up would; only players are given anything. */
    private static int give(CommandContext<CommandSourceStack> ctx, int count) throws CommandSyntaxException {
        Item item = ResourceArgument.m_246781_(ctx, "item", Registries.f_256913_).value();
        List<ServerPlayer> players = EntityArgument.m_91461_(ctx, "targets").stream()
                .filter(ServerPlayer.class::isInstance).map(ServerPlayer.class::cast).toList();
        // Gives one stack of the full count and drops nothing left over; Minecraft splits the
        // count by max stack size and drops what doesn't fit.
        for (ServerPlayer player : players) player.m_150109_().m_36054_(new ItemStack(item, count));
        String to = players.size() == 1 ? players.get(0).m_7755_().getString() : players.size() + " players";
        ctx.getSource().m_288197_(() -> Component.m_237113_("Gave " + count + " [" + item.m_5524_() + "] to " + to), true);
        return players.size();
    }
}
