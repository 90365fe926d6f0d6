/*
 * Indexes aspect definitions by tag and checks them on construction: duplicate tags, unknown
 * components and cycles all throw, so later recursion over components always ends. Compounds are
 * also indexed by their unordered component pair for combine, and toPrimals recursively breaks a
 * bag down to primal aspects.
 */
package vellenix.aspect;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/** Small immutable aspect graph used for lookups, combinations and reductions. */
public class AspectCatalog {
    /**
     * SUM adds the amounts reached through different branches; MAXIMUM keeps the largest.
     */
    public enum Reduction {
        SUM,
        MAXIMUM
    }

    private final Map<String, Aspect> byTag = new LinkedHashMap<>();
    /**
     * Keyed by a sorted tag pair, so component order does not matter.
     */
    private final Map<Pair, Aspect> combinations = new HashMap<>();

    public AspectCatalog(Collection<Aspect> definitions) {
        for (var aspect : definitions)
            if (byTag.putIfAbsent(aspect.tag(), aspect) != null)
                throw new IllegalArgumentException("Duplicate aspect " + aspect.tag());

        // Shared across the loop so each aspect is walked once however many compounds use it.
        var completed = new HashSet<String>();
        for (var aspect : byTag.values()) {
            validate(aspect, new HashSet<>(), completed);
            if (!aspect.isPrimal())
                combinations.putIfAbsent(Pair.of(aspect.components().get(0), aspect.components().get(1)), aspect);
        }
    }

    /**
     * Depth-first walk: path holds the chain being visited, so meeting a tag already on it means a
     * cycle, and require throws for an unknown component.
     */
    private void validate(Aspect aspect, Set<String> path, Set<String> completed) {
        if (completed.contains(aspect.tag()))
            return;
        if (!path.add(aspect.tag()))
            throw new IllegalArgumentException("Cyclic aspect " + aspect.tag());
        for (var component : aspect.components())
            validate(require(component), path, completed);
        path.remove(aspect.tag());
        completed.add(aspect.tag());
    }

    public List<Aspect> all() {
        return List.copyOf(byTag.values());
    }

    public List<Aspect> primals() {
        return byTag.values().stream().filter(Aspect::isPrimal).toList();
    }

    public List<Aspect> compounds() {
        return byTag.values().stream().filter(aspect -> !aspect.isPrimal()).toList();
    }

    public Optional<Aspect> find(String tag) {
        return Optional.ofNullable(byTag.get(tag));
    }

    public Aspect require(String tag) {
        return find(tag).orElseThrow(() -> new IllegalArgumentException("Unknown aspect " + tag));
    }

    public Optional<Aspect> combine(Aspect first, Aspect second) {
        if (first == null || second == null)
            return Optional.empty();
        return Optional.ofNullable(combinations.get(Pair.of(first.tag(), second.tag())));
    }

    /**
     * Checks direct components only, not deeper ancestors.
     */
    public boolean areRelated(Aspect first, Aspect second) {
        return first.components().contains(second.tag()) || second.components().contains(first.tag());
    }

    /** Expands a bag into primals, either summing or taking the maximum of the amounts. */
    public AspectAmounts toPrimals(AspectAmounts input, Reduction reduction) {
        var result = new AspectAmounts();
        input.view().forEach((aspect, amount) -> {
            // Looked up again by tag so the result uses this catalog's definitions; an unknown tag
            // throws.
            var expanded = expand(require(aspect.tag()), amount, reduction);
            if (reduction == Reduction.SUM)
                result.add(expanded);
            else
                result.merge(expanded);
        });
        return result;
    }

    private AspectAmounts expand(Aspect aspect, int amount, Reduction reduction) {
        if (aspect.isPrimal())
            return new AspectAmounts().add(aspect, amount);
        var children = new AspectAmounts();
        // Each component receives the full amount: with X = [A, B], B = [A, C] and amount 2, SUM
        // gives A 4, C 2 while MAXIMUM gives A 2, C 2.
        aspect.components().forEach(tag -> children.add(require(tag), amount));
        return toPrimals(children, reduction);
    }

    private record Pair(String first, String second) {
        static Pair of(String a, String b) {
            return a.compareTo(b) <= 0 ? new Pair(a, b) : new Pair(b, a);
        }
    }
}
