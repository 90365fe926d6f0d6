// Stand-in for Minecraft's net.minecraft.commands.SharedSuggestionProvider: only what this mod calls, with plain bodies.
package net.minecraft.commands;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

public interface SharedSuggestionProvider {
    boolean m_6761_(int level);
    /**
     * Matches prefixes only, unlike Minecraft, which also matches from any point after an
     * underscore.
     */
    static CompletableFuture<Suggestions> m_82970_(Iterable<String> values, SuggestionsBuilder builder) { String rem = builder.getRemainingLowerCase(); for (String v : values) if (v.toLowerCase(java.util.Locale.ROOT).startsWith(rem)) builder.suggest(v); return builder.buildFuture(); }
    static CompletableFuture<Suggestions> m_82981_(Stream<String> values, SuggestionsBuilder builder) { return m_82970_(values::iterator, builder); }
}
