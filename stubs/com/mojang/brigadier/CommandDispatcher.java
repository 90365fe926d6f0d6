// Stand-in for Brigadier's com.mojang.brigadier.CommandDispatcher: only what this mod calls, with plain bodies.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root;
    public CommandDispatcher(RootCommandNode<S> root) { this.root = root; }
    public CommandDispatcher() { this(new RootCommandNode<>()); }
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) { LiteralCommandNode<S> build = command.build(); root.addChild(build); return (LiteralCommandNode<S>) root.getChild(build.getName()); }
    public RootCommandNode<S> getRoot() { return root; }
    public int execute(String input, S source) throws CommandSyntaxException { return execute(parse(input, source)); }
    public int execute(StringReader input, S source) throws CommandSyntaxException { return execute(parse(input, source)); }
    /**
     * Only runs the one command; Brigadier also handles forks, redirect modifiers and result
     * callbacks here.
     */
    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        if (parse.getException() != null) throw parse.getException();
        if (parse.getReader().canRead()) throw new CommandSyntaxException(new LiteralMessage("Incorrect argument for command"), parse.getReader().getString(), parse.getReader().getCursor());
        CommandContext<S> context = parse.getContext().build(parse.getReader().getString());
        if (context.getCommand() == null) throw new CommandSyntaxException(new LiteralMessage("Unknown or incomplete command"), parse.getReader().getString(), parse.getReader().getCursor());
        return context.getCommand().run(context);
    }
    public ParseResults<S> parse(String command, S source) { return parse(new StringReader(command), source); }
    public ParseResults<S> parse(StringReader command, S source) {
        CommandContextBuilder<S> context = new CommandContextBuilder<>(source);
        ParseResults<S> result = parseNodes(root, command, context);
        return result;
    }
    private ParseResults<S> parseNodes(CommandNode<S> node, StringReader originalReader, CommandContextBuilder<S> contextSoFar) {
        S source = contextSoFar.getSource();
        java.util.List<CommandSyntaxException> errors = new java.util.ArrayList<>();
        ParseResults<S> best = null;
        for (CommandNode<S> child : node.getChildren()) {
            if (!child.canUse(source)) continue;
            CommandContextBuilder<S> context = contextSoFar.copy();
            StringReader reader = new StringReader(originalReader);
            try {
                child.parse(reader, context);
                if (reader.canRead() && reader.peek() != ' ') throw new CommandSyntaxException(new LiteralMessage("Expected whitespace to end one argument, but found trailing data"), reader.getString(), reader.getCursor());
            } catch (CommandSyntaxException ex) { errors.add(ex); continue; }
            context.withCommand(child.getCommand());
            ParseResults<S> candidate;
            // A redirect keeps parsing into the same context and needs two more characters, where
            // Brigadier starts a child context and needs only one.
            CommandNode<S> next = child.getRedirect() != null ? child.getRedirect() : child;
            if (reader.canRead(2)) { reader.skip(); candidate = parseNodes(next, reader, context); }
            else candidate = new ParseResults<>(context, reader, null);
            // Returns the first fully read, error-free branch, else the first branch that parsed;
            // Brigadier gathers every branch and sorts them instead.
            if (candidate.getException() == null && !candidate.getReader().canRead()) return candidate;
            if (best == null) best = candidate;
        }
        if (best != null) return best;
        CommandSyntaxException error = errors.size() == 1 ? errors.get(0) : !originalReader.canRead() && node == root ? null
        : new CommandSyntaxException(new LiteralMessage(originalReader.getCursor() == 0 ? "Unknown command" : "Incorrect argument for command"), originalReader.getString(), originalReader.getCursor());
        return new ParseResults<>(contextSoFar, originalReader, error);
    }
}
