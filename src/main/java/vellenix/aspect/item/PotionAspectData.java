/*
 * Immutable potion lookup tables: definitions by old metadata, the default metadata for each
 * modern item/potion pair, and the pair each metadata represents. The constructor requires every
 * default to point back at a metadata representing that same pair, and every represented metadata
 * to have a definition.
 */
package vellenix.aspect.item;

import java.util.Map;

public record PotionAspectData(
        Map<Integer, PotionAspectRules.Definition> definitions,
        Map<Variant, Integer> defaults,
        Map<Integer, Variant> represented
) {
    public record Variant(String item, String potion) {}

    public PotionAspectData {
        definitions = Map.copyOf(definitions);
        defaults = Map.copyOf(defaults);
        represented = Map.copyOf(represented);
        for (var variant : defaults.entrySet())
            if (!variant.getKey().equals(represented.get(variant.getValue())))
                throw new IllegalArgumentException("Potion default does not match its represented variant");
        for (var metadata : represented.keySet())
            if (!definitions.containsKey(metadata))
                throw new IllegalArgumentException("Missing potion definition " + metadata);
    }

    /**
     * A preserved metadata wins only while it still represents this exact variant; otherwise the
     * variant's default is used, which is null when it has none.
     */
    public Integer metadata(Variant variant, Integer preservedMetadata) {
        return preservedMetadata != null && variant.equals(represented.get(preservedMetadata))
                ? preservedMetadata : defaults.get(variant);
    }
}
