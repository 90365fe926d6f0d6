/*
 * Abstract base for addon wand foci, adding a lookup of upgrade level by upgrade key.
 */
package thaumcraft.api.wands;

import net.minecraft.world.item.ItemStack;

import vellenix.content.FocusUpgrade;
import vellenix.content.WandFocusItem;

public abstract class ItemFocusBasic extends WandFocusItem {
    public int getUpgradeLevel(ItemStack focus, String key) {
        return upgradeLevel(focus, FocusUpgrade.require(key).id);
    }
}
