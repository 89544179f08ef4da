// Stand-in for the host: brigadier's CommandDispatcher. Parses a command against the registered tree
// (literals before arguments, backtracking on failure) and runs the command of the node it ends on.
package com.mojang.brigadier;

import java.util.HashMap;
import java.util.Map;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, null, s -> true);

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    /** The parsed node and arguments of a whole command, or the error that stopped the parse. */
    public record ParseResults<S>(CommandNode<S> node, Map<String, Object> arguments, String input, CommandSyntaxException error) {
    }

    public ParseResults<S> parse(String input, S source) {
        StringReader reader = new StringReader(input);
        Map<String, Object> arguments = new HashMap<>();
        try {
            CommandNode<S> node = parseChildren(root, reader, source, arguments);
            return new ParseResults<>(node, arguments, input, null);
        } catch (CommandSyntaxException e) {
            return new ParseResults<>(null, arguments, input, e);
        }
    }

    private CommandNode<S> parseChildren(CommandNode<S> node, StringReader reader, S source, Map<String, Object> arguments)
            throws CommandSyntaxException {
        if (!reader.canRead()) return node;
        if (node != root) {
            if (reader.peek() != ' ') {
                throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data", reader.getString(), reader.getCursor());
            }
            reader.skip();
        }
        int start = reader.getCursor();
        CommandSyntaxException error = null;
        for (CommandNode<S> child : node.getChildren()) {
            if (child.getType() != null || !child.canUse(source)) continue;
            reader.setCursor(start);
            if (!reader.readUnquotedString().equals(child.getName())) continue;
            try {
                return parseChildren(child, reader, source, arguments);
            } catch (CommandSyntaxException e) {
                error = e;
            }
        }
        // Argument children are still tried after a literal whose name matched has failed. The
        // host's brigadier tries only that literal when one matches the next word.
        for (CommandNode<S> child : node.getChildren()) {
            if (child.getType() == null || !child.canUse(source)) continue;
            reader.setCursor(start);
            try {
                arguments.put(child.getName(), child.getType().parse(reader));
                if (reader.canRead() && reader.peek() != ' ') {
                    throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data", reader.getString(), reader.getCursor());
                }
                return parseChildren(child, reader, source, arguments);
            } catch (CommandSyntaxException e) {
                arguments.remove(child.getName());
                if (error == null) error = e;
            }
        }
        reader.setCursor(start);
        throw error != null ? error : new CommandSyntaxException(node == root ? "Unknown command" : "Incorrect argument for command", reader.getString(), start);
    }

    public int execute(ParseResults<S> parse, S source) throws CommandSyntaxException {
        if (parse.error() != null) throw parse.error();
        if (parse.node().getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command", parse.input(), parse.input().length());
        }
        return parse.node().getCommand().run(new CommandContext<>(source, parse.input(), parse.arguments()));
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        return execute(parse(input, source), source);
    }
}
