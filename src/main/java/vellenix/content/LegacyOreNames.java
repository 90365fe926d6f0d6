/*
 * Maps an ore number to its block path: cinnabar_ore, amber_ore, or the shard material plus
 * _infused_stone.
 */
package vellenix.content;

public class LegacyOreNames {
    private LegacyOreNames() {}

    public static String path(int metadata) { return metadata == 0 ? "cinnabar_ore" : metadata == 7 ? "amber_ore" : ShardType.values()[metadata - 1].material() + "_infused_stone"; }
}
