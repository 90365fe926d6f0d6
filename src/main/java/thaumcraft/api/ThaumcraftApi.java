package thaumcraft.api;

import java.util.Map;
import java.util.OptionalInt;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** Compatibility registry through which addons change built-in rules. */
public final class ThaumcraftApi {
    /**
     * Concurrent, so addons may register while lookups run on another thread. Registering an item
     * again replaces its amount.
     */
    private static final Map<Item, Integer> CRAFTING_WARP = new ConcurrentHashMap<>();

    private ThaumcraftApi() {}

    /** Crafting the item grants this sticky warp, in place of the built-in amount. */
    public static void addWarpToItem(Item item, int warp) { CRAFTING_WARP.put(item, warp); }

    /** The warp registered for the output's item, or empty when none is. */
    public static OptionalInt craftingWarp(ItemStack output) {
        Integer warp = CRAFTING_WARP.get(output.m_41720_());
        // A registered warp of zero is still present, and it is distinct from an empty result.
        return warp == null ? OptionalInt.empty() : OptionalInt.of(warp);
    }
}
