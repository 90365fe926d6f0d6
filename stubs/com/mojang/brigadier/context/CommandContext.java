// Stand-in for Brigadier's com.mojang.brigadier.context.CommandContext: only what this mod calls, with plain bodies.
package com.mojang.brigadier.context;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.CommandNode;
import java.util.List;
import java.util.Map;

public class CommandContext<S> {
    private final S source;
    private final String input;
    private final Map<String, Object> arguments;
    private final Command<S> command;
    private final List<CommandNode<S>> nodes;
    public CommandContext(S source, String input, Map<String, Object> arguments, Command<S> command, List<CommandNode<S>> nodes) { this.source = source; this.input = input; this.arguments = arguments; this.command = command; this.nodes = nodes; }
    public S getSource() { return source; }
    public String getInput() { return input; }
    public Command<S> getCommand() { return command; }
    public List<CommandNode<S>> getNodes() { return nodes; }
    @SuppressWarnings("unchecked")
    public <V> V getArgument(String name, Class<V> clazz) {
        // Values are the raw results, not Brigadier's ParsedArgument wrappers with input ranges.
        Object result = arguments.get(name);
        if (result == null) throw new IllegalArgumentException("No such argument '" + name + "' exists on this command");
        // Boxes only these five primitives; Brigadier also maps byte, short and char.
        Class<?> boxed = clazz == int.class ? Integer.class : clazz == boolean.class ? Boolean.class : clazz == long.class ? Long.class : clazz == double.class ? Double.class : clazz == float.class ? Float.class : clazz;
        if (boxed.isInstance(result)) return (V) result;
        throw new IllegalArgumentException("Argument '" + name + "' is defined as " + result.getClass().getSimpleName() + ", not " + clazz);
    }
}
