// Stand-in for Brigadier's com.mojang.brigadier.arguments.ArgumentType: only what this mod calls, with plain bodies.
package com.mojang.brigadier.arguments;

public interface ArgumentType<T> {
T parse(com.mojang.brigadier.StringReader reader) throws com.mojang.brigadier.exceptions.CommandSyntaxException;
}
