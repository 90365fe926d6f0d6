/*
 * Filters the visible aspects by a typed query matched against Latin names, translated names or
 * both; a leading tilde widens the result to visible aspects related to any match.
 */
package vellenix.research;

import java.util.List;
import java.util.Locale;
import java.util.function.BiPredicate;
import java.util.function.Function;

import vellenix.aspect.Aspect;
import vellenix.aspect.AspectCatalog;

/** Applies Thaumonomicon's main-page aspect filter and related expansion rules. */
public class ResearchAspectSearch {
    /**
     * Filters visible aspects using Thaumcraft's config value and leading tilde.
     *
     * @param strategy 0 Latin, 1 translated, otherwise both
     */
    public static List<Aspect> filter(List<Aspect> visible, AspectCatalog catalog, String query,
            int strategy, Function<Aspect, String> translatedAspect,
            BiPredicate<String, String> translatedMatch) {
        String raw = query.strip().toLowerCase(java.util.Locale.ROOT);
        // A blank query, or a bare tilde below, returns the visible list unchanged.
        if (raw.isEmpty()) return visible;
        boolean related = raw.startsWith("~");
        String seed = related ? raw.substring(1) : raw;
        if (seed.isEmpty()) return visible;
        // Matches come from the whole catalog, not just the visible list, so with a tilde a
        // visible aspect can be kept because it relates to an aspect that is not visible.
        List<Aspect> matches = catalog.all().stream().filter(aspect -> {
            String latin = aspect.displayName().toLowerCase(java.util.Locale.ROOT);
            // A seed made only of a-z must prefix the Latin name; any other character, such as a
            // space, allows a substring match instead.
            boolean startsOnly = seed.chars().allMatch(value -> value >= 'a' && value <= 'z');
            // Strategy 1 skips the Latin test and strategy 0 skips the translated test; any other
            // value accepts either.
            return strategy != 1 && (startsOnly ? latin.startsWith(seed) : latin.contains(seed))
                    || strategy != 0 && translatedMatch.test(translatedAspect.apply(aspect), seed);
        }).toList();
        return visible.stream().filter(aspect -> related
                ? matches.stream().anyMatch(match -> aspect.equals(match) || catalog.areRelated(aspect, match))
                : matches.contains(aspect)).toList();
    }
}
