// Stand-in for the host: SetBlockCommand, /setblock <x> <y> <z> <block>: the block's default state at that position.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.ResourceArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.Block;

public class SetBlockCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher, CommandBuildContext context) {
        // Absolute integers only; the game's command also accepts relative ~ and local ^
        // coordinates.
        IntegerArgumentType coordinate = IntegerArgumentType.integer(Integer.MIN_VALUE, Integer.MAX_VALUE);
        dispatcher.register(Commands.m_82127_("setblock").requires(source -> source.m_6761_(2))
                .then(Commands.m_82129_("x", coordinate).then(Commands.m_82129_("y", coordinate).then(Commands.m_82129_("z", coordinate)
                        .then(Commands.m_82129_("block", ResourceArgument.m_247102_(context, Registries.f_256747_))
                                .executes(SetBlockCommand::setBlock))))));
    }

    private static int setBlock(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        BlockPos pos = new BlockPos(IntegerArgumentType.getInteger(ctx, "x"), IntegerArgumentType.getInteger(ctx, "y"),
                IntegerArgumentType.getInteger(ctx, "z"));
        Block block = ResourceArgument.m_246781_(ctx, "block", Registries.f_256747_).value();
        // Sets the default state with no mode or unchanged-block failure, unlike the game's
        // command.
        ctx.getSource().m_81372_().m_46597_(pos, block.m_49966_());
        ctx.getSource().m_288197_(() -> Component.m_237113_("Changed the block at " + pos.m_123341_() + ", " + pos.m_123342_() + ", "
                + pos.m_123343_()), true);
        return 1;
    }
}
