/*
 * Keeps client-side memory of sinister node positions per dimension and turns it into the stone's
 * item model value.
 */
package vellenix.client;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import vellenix.content.SinisterNodeMemory;
import vellenix.content.SinisterStoneItem;

/** Client-side model state for the sinister stone, derived from locally observed node positions. */
public class SinisterStoneView {
	private static final SinisterNodeMemory NODES = new SinisterNodeMemory();
	private static boolean active;

	private SinisterStoneView() {
	}

	public static void observe(Level level, BlockPos position) {
		NODES.observe(level.dimension().location(), position, System.currentTimeMillis());
	}

	public static void update(Level level, Entity entity) {
		// One flag shared by every stack: the latest update(), from the entity's eye position,
		// look direction and current time, decides it.
		active = NODES.active(level.dimension().location(), entity.getEyePosition(), entity.getLookAngle(), System.currentTimeMillis());
	}

	public static float model(ItemStack stack) {
		// Returns 1 when the stack's legacy metadata is 1 or the flag is set, otherwise 0.
		return SinisterStoneItem.legacyMetadata(stack) == 1 || active ? 1 : 0;
	}
}
