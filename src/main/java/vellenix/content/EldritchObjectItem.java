/*
 * Describes an item that stacks only to one, comes in two variants and shows one dark purple
 * tooltip line.
 */
package vellenix.content;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public class EldritchObjectItem extends Item {
	private final boolean tablet;
	public EldritchObjectItem(boolean tablet) {
		super(new Properties().m_41487_(1)
		 .m_41497_(tablet ? Rarity.RARE : Rarity.UNCOMMON));
		this.tablet = tablet;
	}
	@Override public void m_7373_(ItemStack stack, Level world, List<Component> lines, TooltipFlag flags) {
		// Tablets use the key ending in 4, and other objects use the key ending in 1.
		lines.add(Component.m_237115_("item.ItemEldritchObject.text." + (tablet ? 4 : 1))
		 .m_130940_(ChatFormatting.DARK_PURPLE));
	}
}
