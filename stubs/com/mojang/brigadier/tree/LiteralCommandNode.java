// Stand-in for Brigadier's com.mojang.brigadier.tree.LiteralCommandNode: only what this mod calls, with plain bodies.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.function.Predicate;

public class LiteralCommandNode<S> extends CommandNode<S> {
    private final String literal;
    public LiteralCommandNode(String literal, Command<S> command, Predicate<S> requirement, CommandNode<S> redirect) { super(command, requirement, redirect); this.literal = literal; }
    public String getLiteral() { return literal; }
    public String getName() { return literal; }
    public String getUsageText() { return literal; }
    public void parse(StringReader reader, CommandContextBuilder<S> contextBuilder) throws CommandSyntaxException {
        int start = reader.getCursor();
        if (reader.canRead(literal.length()) && reader.getString().startsWith(literal, start)) {
            int end = start + literal.length();
            if (end == reader.getTotalLength() || reader.getString().charAt(end) == ' ') { reader.setCursor(end); contextBuilder.withNode(this); return; }
        }
        // Builds its own message, "Incorrect argument for command, expected" plus the literal,
        // where Brigadier throws its built-in literal error reading "Expected literal" and the
        // literal.
        throw new CommandSyntaxException(new LiteralMessage("Incorrect argument for command, expected " + literal), reader.getString(), start);
    }
}
