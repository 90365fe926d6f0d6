// Stand-in for Brigadier's com.mojang.brigadier.tree.CommandNode: only what this mod calls, with plain bodies.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

public abstract class CommandNode<S> {
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();
    private final Predicate<S> requirement;
    private final CommandNode<S> redirect;
    private Command<S> command;
    protected CommandNode(Command<S> command, Predicate<S> requirement, CommandNode<S> redirect) { this.command = command; this.requirement = requirement; this.redirect = redirect; }
    public Command<S> getCommand() { return command; }
    public Collection<CommandNode<S>> getChildren() { return children.values(); }
    public CommandNode<S> getChild(String name) { return children.get(name); }
    public CommandNode<S> getRedirect() { return redirect; }
    public Predicate<S> getRequirement() { return requirement; }
    public boolean canUse(S source) { return requirement.test(source); }
    public abstract String getName();
    public abstract String getUsageText();
    public abstract void parse(StringReader reader, CommandContextBuilder<S> contextBuilder) throws CommandSyntaxException;
    /**
     * Keeps only this one name-keyed map, while Brigadier's addChild also files each new literal
     * and argument child in separate maps that parsing uses to pick candidate nodes.
     */
    public void addChild(CommandNode<S> node) {
        if (node instanceof RootCommandNode) throw new UnsupportedOperationException("Cannot add a RootCommandNode as a child to any other CommandNode");
        CommandNode<S> child = children.get(node.getName());
        if (child != null) { if (node.getCommand() != null) child.command = node.getCommand(); for (CommandNode<S> grandchild : node.getChildren()) child.addChild(grandchild); }
        else children.put(node.getName(), node);
    }
    public String toString() { return getClass().getSimpleName() + "{" + getName() + "}"; }
}
