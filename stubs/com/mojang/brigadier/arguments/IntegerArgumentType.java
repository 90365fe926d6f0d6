// Stand-in for Brigadier's com.mojang.brigadier.arguments.IntegerArgumentType: only what this mod calls, with plain bodies.
package com.mojang.brigadier.arguments;

public class IntegerArgumentType implements ArgumentType<Integer> {
    private final int minimum, maximum;
    private IntegerArgumentType(int minimum, int maximum) { this.minimum = minimum; this.maximum = maximum; }
    public static IntegerArgumentType integer() { return integer(Integer.MIN_VALUE); }
    public static IntegerArgumentType integer(int min) { return integer(min, Integer.MAX_VALUE); }
    public static IntegerArgumentType integer(int min, int max) { return new IntegerArgumentType(min, max); }
    public static int getInteger(com.mojang.brigadier.context.CommandContext<?> context, String name) { return context.getArgument(name, int.class); }
    public Integer parse(com.mojang.brigadier.StringReader reader) throws com.mojang.brigadier.exceptions.CommandSyntaxException {
        int start = reader.getCursor(); int v = reader.readInt();
        // Uses one combined message, where Brigadier throws separate too-low and too-high errors
        // naming only the crossed bound.
        if (v < minimum || v > maximum) { reader.setCursor(start); throw new com.mojang.brigadier.exceptions.CommandSyntaxException(new com.mojang.brigadier.LiteralMessage("Integer must be between " + minimum + " and " + maximum + ", found " + v), reader.getString(), start); }
        return v;
    }
}
