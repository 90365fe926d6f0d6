// Stand-in for Brigadier's com.mojang.brigadier.suggestion.SuggestionsBuilder: only what this mod calls, with plain bodies.
package com.mojang.brigadier.suggestion;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

public class SuggestionsBuilder {
    private final String input;
    private final int start;
    private final List<String> result = new ArrayList<>();
    public SuggestionsBuilder(String input, int start) { this.input = input; this.start = start; }
    public String getInput() { return input; }
    public String getRemaining() { return input.substring(start); }
    public String getRemainingLowerCase() { return getRemaining().toLowerCase(java.util.Locale.ROOT); }
    public SuggestionsBuilder suggest(String text) { if (!text.equals(getRemaining())) result.add(text); return this; }
    public SuggestionsBuilder suggest(int value) { result.add(Integer.toString(value)); return this; }
    /**
     * Keeps suggestions in insertion order with duplicates, unlike Brigadier, whose build sorts
     * them ignoring case and drops repeats.
     */
    public Suggestions build() { return new Suggestions(new ArrayList<>(result)); }
    public CompletableFuture<Suggestions> buildFuture() { return CompletableFuture.completedFuture(build()); }
}
