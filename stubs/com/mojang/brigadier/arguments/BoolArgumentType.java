// Stand-in for Brigadier's com.mojang.brigadier.arguments.BoolArgumentType: only what this mod calls, with plain bodies.
package com.mojang.brigadier.arguments;

public class BoolArgumentType implements ArgumentType<Boolean> {
    public static BoolArgumentType bool() { return new BoolArgumentType(); }
    public static boolean getBool(com.mojang.brigadier.context.CommandContext<?> context, String name) { return context.getArgument(name, Boolean.class); }
    public Boolean parse(com.mojang.brigadier.StringReader reader) throws com.mojang.brigadier.exceptions.CommandSyntaxException { return reader.readBoolean(); }
}
