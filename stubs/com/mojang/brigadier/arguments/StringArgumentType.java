// Stand-in for Brigadier's com.mojang.brigadier.arguments.StringArgumentType: only what this mod calls, with plain bodies.
package com.mojang.brigadier.arguments;

public class StringArgumentType implements ArgumentType<String> {
    public enum StringType { SINGLE_WORD, QUOTABLE_PHRASE, GREEDY_PHRASE }
    private final StringType type;
    private StringArgumentType(StringType type) { this.type = type; }
    public static StringArgumentType word() { return new StringArgumentType(StringType.SINGLE_WORD); }
    public static StringArgumentType string() { return new StringArgumentType(StringType.QUOTABLE_PHRASE); }
    public static StringArgumentType greedyString() { return new StringArgumentType(StringType.GREEDY_PHRASE); }
    public static String getString(com.mojang.brigadier.context.CommandContext<?> context, String name) { return context.getArgument(name, String.class); }
    public StringType getType() { return type; }
    public String parse(com.mojang.brigadier.StringReader reader) throws com.mojang.brigadier.exceptions.CommandSyntaxException {
        if (type == StringType.GREEDY_PHRASE) { String s = reader.getRemaining(); reader.setCursor(reader.getTotalLength()); return s; }
        return type == StringType.SINGLE_WORD ? reader.readUnquotedString() : reader.readString();
    }
}
