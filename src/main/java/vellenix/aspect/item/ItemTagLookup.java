/*
 * Answers tag membership by asking for an item's tag collection. snapshot builds a frozen
 * item-to-tags lookup whose later reads do not reflect changes to the input map.
 */
package vellenix.aspect.item;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.BiPredicate;

/** Looks up the tags of an item; {@link #snapshot} inverts a tag -> items map. */
@FunctionalInterface
public interface ItemTagLookup extends BiPredicate<String, String> {
    Collection<String> tags(String item);

    @Override
    default boolean test(String item, String tag) {
        // Membership is contains on the returned collection; snapshot always returns sets.
        return tags(item).contains(tag);
    }

    static ItemTagLookup snapshot(Map<String, ? extends Collection<String>> tagMembers) {
        HashMap<String, java.util.Set<String>> mutable = new HashMap<>();
        // An item listed under several tags collects all of them, and a tag listed twice for one
        // item counts once.
        tagMembers.forEach((tag, items) -> items.forEach(item -> mutable
                .computeIfAbsent(item, ignored -> new HashSet<>()).add(tag)));
        HashMap<String, java.util.Set<String>> byItem = new HashMap<>();
        // Set.copyOf and Map.copyOf reject nulls, so a null item or tag in the input throws here.
        mutable.forEach((item, tags) -> byItem.put(item, java.util.Set.copyOf(tags)));
        Map<String, java.util.Set<String>> frozen = Map.copyOf(byItem);
        // Items absent from the input get an empty set, never null.
        return item -> frozen.getOrDefault(item, java.util.Set.of());
    }
}
