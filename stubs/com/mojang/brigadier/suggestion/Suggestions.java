// Stand-in for Brigadier's com.mojang.brigadier.suggestion.Suggestions: only what this mod calls, with plain bodies.
package com.mojang.brigadier.suggestion;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

public class Suggestions {
    private final List<String> list;
    /**
     * Holds plain strings without a text range, unlike Brigadier's Suggestion objects.
     */
    public Suggestions(List<String> list) { this.list = list; }
    public List<String> getList() { return list; }
    public boolean isEmpty() { return list.isEmpty(); }
    public static CompletableFuture<Suggestions> empty() { return CompletableFuture.completedFuture(new Suggestions(new ArrayList<>())); }
}
