// Stand-in for Brigadier's com.mojang.brigadier.ParseResults: only what this mod calls, with plain bodies.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.Map;
import com.mojang.brigadier.tree.CommandNode;

public class ParseResults<S> {
    private final CommandContextBuilder<S> context;
    private final StringReader reader;
    /**
     * One exception, where Brigadier keeps a map of exceptions per failed node.
     */
    private final CommandSyntaxException exception;
    public ParseResults(CommandContextBuilder<S> context, StringReader reader, CommandSyntaxException exception) { this.context = context; this.reader = reader; this.exception = exception; }
    public CommandContextBuilder<S> getContext() { return context; }
    public StringReader getReader() { return reader; }
    public CommandSyntaxException getException() { return exception; }
}
