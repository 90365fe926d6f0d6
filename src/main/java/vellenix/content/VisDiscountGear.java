package vellenix.content;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import vellenix.aspect.Aspect;

/** Equipment that reduces wand vis costs. */
public interface VisDiscountGear {
	/** Vis cost reduction this gear grants for the given aspect. */
	int visDiscount(ItemStack stack,Player player,Aspect aspect);
}
