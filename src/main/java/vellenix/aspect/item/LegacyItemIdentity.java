/*
 * Maps modern item ids to legacy recipe keys and derives canonical keys and scan hashes from the
 * legacy item properties in RecipeAspectData. The constructor copies the item and group maps,
 * gathers the registered keys, and rejects any mapping to a legacy item the data lacks; withData
 * repeats that check against new data.
 */
package vellenix.aspect.item;

import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import vellenix.aspect.recipe.RecipeAspectData;

public class LegacyItemIdentity {
    private final Map<String, RecipeAspectData.Key> items;
    private final Map<RecipeAspectData.Key, Integer> groups;
    private final RecipeAspectData data;
    private final Set<RecipeAspectData.Key> registered;

    public LegacyItemIdentity(Map<String, RecipeAspectData.Key> items,
                              Map<RecipeAspectData.Key, Integer> groups, RecipeAspectData data) {
        this.items = Map.copyOf(items);
        this.groups = Map.copyOf(groups);
        this.data = data;
        // Registered keys are gathered once so scanHash can test them by set lookup.
        this.registered = data.registrations().stream().map(RecipeAspectData.Registration::key)
                .collect(Collectors.toUnmodifiableSet());
        // Every mapped key must name a legacy item in data, so property lookups for mapped keys
        // find an entry.
        for (RecipeAspectData.Key key : items.values())
            if (!data.items().containsKey(key.item()))
                throw new IllegalArgumentException("Unknown legacy item: " + key.item());
    }

    public LegacyItemIdentity withData(RecipeAspectData next) {
        return new LegacyItemIdentity(items, groups, next);
    }

    public Map<String, RecipeAspectData.Key> items() {
        return items;
    }

    public RecipeAspectData.Key recipeKey(String modernId) {
        RecipeAspectData.Key mapped = items.get(modernId);
        // An explicit mapping wins; an id that is itself a legacy item gets metadata 0; anything
        // else yields null.
        return mapped != null ? mapped
                : data.items().containsKey(modernId) ? new RecipeAspectData.Key(modernId, 0) : null;
    }

    public RecipeAspectData.Key stackKey(String modernId, Integer mapId,
                                         Map<String, RecipeAspectData.Key> spawnEggs) {
        // The map item takes its map id as metadata, with null or negative ids becoming 0, so -3
        // gives 0.
        if (modernId.equals("minecraft:filled_map"))
            return new RecipeAspectData.Key(modernId, mapId == null ? 0 : Math.max(0, mapId));
        // A spawn egg entry wins over recipeKey, which is computed even when unused.
        return spawnEggs.getOrDefault(modernId, recipeKey(modernId));
    }

    public RecipeAspectData.Key scanKey(RecipeAspectData.Key key) {
        // The group value replaces the metadata only when the exact key is in groups.
        return new RecipeAspectData.Key(key.item(), groups.getOrDefault(key, key.metadata()));
    }

    public RecipeAspectData.Key canonicalKey(RecipeAspectData.Key key) {
        RecipeAspectData.ItemProperties properties = data.items().get(key.item());
        // Damageable items and items without subtypes collapse to metadata 32767; key.item() must
        // be present in data.items().
        return properties.damageable() || !properties.hasSubtypes()
                ? new RecipeAspectData.Key(key.item(), 32767) : key;
    }

    public int scanHash(RecipeAspectData.Key original) {
        RecipeAspectData.ItemProperties properties = data.items().get(original.item());
        // For example, a damageable item at metadata 5 becomes -1, and groups may then remap that
        // -1 before the fallback below.
        int metadata = properties.damageable() || !properties.hasSubtypes()
                ? -1 : original.metadata();
        metadata = groups.getOrDefault(new RecipeAspectData.Key(original.item(), metadata), metadata);
        // If -1 has no registration, the lowest registered metadata from 0 to 15 is used as it is;
        // for example, a registered 0 gives 0.
        if (metadata == -1 && !registered.contains(new RecipeAspectData.Key(original.item(), -1)))
            for (int candidate = 0; candidate < 16; candidate++)
                if (registered.contains(new RecipeAspectData.Key(original.item(), candidate))) {
                    metadata = candidate;
                    break;
                }
        // The hash is of the string item plus ":" plus the final metadata.
        return (original.item() + ":" + metadata).hashCode();
    }
}
