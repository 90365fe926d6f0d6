/*
 * Lets addons run a per-tick callback for wands built with a given rod. Callbacks are stored by
 * rod id, which must already exist, with at most one per rod; tick looks up the callback by the
 * wand's rod and runs it if one exists.
 */
package thaumcraft.api.wands;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import vellenix.content.CastingWandItem;
import vellenix.content.WandParts;

public class WandRod {
    private static final Map<String, Update> UPDATES = new LinkedHashMap<>();

    public static WandParts.Rod get(String id) {
        return WandParts.Rod.require(id);
    }

    public static synchronized void registerUpdate(String id, Update callback) {
        get(id);
        if (UPDATES.putIfAbsent(id, Objects.requireNonNull(callback)) != null)
            throw new IllegalArgumentException("Duplicate rod callback " + id);
    }

    public static void tick(ItemStack wand, Player player) {
        // The wand's item must be a CastingWandItem, since the cast requires it; a rod with no
        // callback does nothing.
        Update callback = UPDATES.get(((CastingWandItem) wand.m_41720_()).rod(wand).tag);
        if (callback != null)
            callback.tick(wand, player);
    }

    @FunctionalInterface
    public interface Update {
        void tick(ItemStack wand, Player player);
    }
}
