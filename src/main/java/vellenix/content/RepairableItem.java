package vellenix.content;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** Optional repair rules for items. */
public interface RepairableItem {
    /** Whether this item may be repaired while in the hotbar. */
    default boolean allowHotbarRepair() { return true; }

    /** Called before a vis repair; returning false prevents it. */
    default boolean beforeVisRepair(ItemStack stack, Player player, int level) { return true; }
}
