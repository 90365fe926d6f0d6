// Stand-in for Brigadier's com.mojang.brigadier.LiteralMessage: only what this mod calls, with plain bodies.
package com.mojang.brigadier;

public class LiteralMessage implements Message {
    private final String string;
    public LiteralMessage(String string) { this.string = string; }
    public String getString() { return string; }
    public String toString() { return string; }
}
