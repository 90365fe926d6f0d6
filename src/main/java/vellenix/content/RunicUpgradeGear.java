/*
 * Gear whose stacks each name one Upgrade; NONE adds no count.
 */
package vellenix.content;

import net.minecraft.world.item.ItemStack;

public interface RunicUpgradeGear extends RunicGear {
	enum Upgrade { NONE, CHARGED, KINETIC, HEALING, EMERGENCY }

	Upgrade runicUpgrade(ItemStack stack);
}
