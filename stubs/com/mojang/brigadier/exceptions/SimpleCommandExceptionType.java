// Stand-in for Brigadier's com.mojang.brigadier.exceptions.SimpleCommandExceptionType: only what this mod calls, with plain bodies.
package com.mojang.brigadier.exceptions;

public class SimpleCommandExceptionType {
    private final com.mojang.brigadier.Message message;
    public SimpleCommandExceptionType(com.mojang.brigadier.Message message) { this.message = message; }
    public CommandSyntaxException create() { return new CommandSyntaxException(message); }
}
