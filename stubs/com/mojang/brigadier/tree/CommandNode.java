// Stand-in for the host: brigadier's CommandNode, a literal or an argument with children, a requirement and a command.
package com.mojang.brigadier.tree;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.ArgumentType;

public class CommandNode<S> {
    private final String name;
    private final ArgumentType<?> type;
    private final List<CommandNode<S>> children = new ArrayList<>();
    private Command<S> command;
    private Predicate<S> requirement;

    public CommandNode(String name, ArgumentType<?> type, Command<S> command, Predicate<S> requirement) {
        this.name = name;
        this.type = type;
        this.command = command;
        this.requirement = requirement;
    }

    public String getName() {
        return name;
    }

    /** Null for a literal. */
    public ArgumentType<?> getType() {
        return type;
    }

    public Command<S> getCommand() {
        return command;
    }

    public boolean canUse(S source) {
        return requirement.test(source);
    }

    public List<CommandNode<S>> getChildren() {
        return children;
    }

    /** A child of the same name and kind is merged into, as brigadier does. */
    public void addChild(CommandNode<S> node) {
        for (CommandNode<S> child : children) {
            if (child.name.equals(node.name) && (child.type == null) == (node.type == null)) {
                if (node.command != null) child.command = node.command;
                if (node.requirement != null) child.requirement = node.requirement;
                node.children.forEach(child::addChild);
                return;
            }
        }
        children.add(node);
    }
}
