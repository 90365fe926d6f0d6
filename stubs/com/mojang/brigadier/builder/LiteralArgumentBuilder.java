// Stand-in for Brigadier's com.mojang.brigadier.builder.LiteralArgumentBuilder: only what this mod calls, with plain bodies.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.tree.LiteralCommandNode;

public class LiteralArgumentBuilder<S> extends ArgumentBuilder<S, LiteralArgumentBuilder<S>> {
    private final String literal;
    protected LiteralArgumentBuilder(String literal) { this.literal = literal; }
    public static <S> LiteralArgumentBuilder<S> literal(String name) { return new LiteralArgumentBuilder<>(name); }
    protected LiteralArgumentBuilder<S> getThis() { return this; }
    public String getLiteral() { return literal; }
    /**
     * Passes no redirect modifier or fork flag, unlike Brigadier's builder.
     */
    public LiteralCommandNode<S> build() { LiteralCommandNode<S> node = new LiteralCommandNode<>(literal, getCommand(), getRequirement(), getRedirect()); copyInto(node); return node; }
}
