// Stand-in for Brigadier's com.mojang.brigadier.Command: only what this mod calls, with plain bodies.
package com.mojang.brigadier;

public interface Command<S> {
int SINGLE_SUCCESS = 1;
int run(com.mojang.brigadier.context.CommandContext<S> context) throws com.mojang.brigadier.exceptions.CommandSyntaxException;
}
