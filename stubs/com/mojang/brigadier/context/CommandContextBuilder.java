// Stand-in for Brigadier's com.mojang.brigadier.context.CommandContextBuilder: only what this mod calls, with plain bodies.
package com.mojang.brigadier.context;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.CommandNode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CommandContextBuilder<S> {
    private final Map<String, Object> arguments = new LinkedHashMap<>();
    private final List<CommandNode<S>> nodes = new ArrayList<>();
    private S source;
    private Command<S> command;
    public CommandContextBuilder(S source) { this.source = source; }
    public S getSource() { return source; }
    public CommandContextBuilder<S> withArgument(String name, Object value) { arguments.put(name, value); return this; }
    public Map<String, Object> getArguments() { return arguments; }
    public CommandContextBuilder<S> withCommand(Command<S> command) { this.command = command; return this; }
    public Command<S> getCommand() { return command; }
    /**
     * Stores only the node; Brigadier also records its input range and widens the context's range.
     */
    public CommandContextBuilder<S> withNode(CommandNode<S> node) { nodes.add(node); return this; }
    public List<CommandNode<S>> getNodes() { return nodes; }
    public CommandContextBuilder<S> copy() { CommandContextBuilder<S> c = new CommandContextBuilder<>(source); c.arguments.putAll(arguments); c.nodes.addAll(nodes); c.command = command; return c; }
    public CommandContext<S> build(String input) { return new CommandContext<>(source, input, new LinkedHashMap<>(arguments), command, new ArrayList<>(nodes)); }
}
