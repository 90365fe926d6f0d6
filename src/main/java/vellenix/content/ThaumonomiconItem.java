/*
 * Single-stack research book with a cheat flag: on the server, use opens ResearchBookOpening with
 * two stack predicates, and the flag also raises the rarity to EPIC and adds a tooltip line.
 */
package vellenix.content;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import vellenix.research.ResearchBookOpening;

public class ThaumonomiconItem extends Item {
	private final boolean cheat;

	public ThaumonomiconItem(boolean cheat) {
		super(new Item.Properties().m_41487_(1));
		this.cheat = cheat;
	}

	public boolean cheat() {
		return cheat;
	}

	@Override
	public Rarity m_41460_(ItemStack stack) {
		return cheat ? Rarity.EPIC : Rarity.UNCOMMON;
	}

	@Override
	public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
		// Opening happens only for a ServerPlayer; the first predicate accepts any
		// ThaumonomiconItem stack, and the second accepts only one whose cheat() is true.
		if (player instanceof ServerPlayer serverPlayer) {
			ResearchBookOpening.open(serverPlayer, hand,
					stack -> stack.m_41720_() instanceof ThaumonomiconItem,
					stack -> stack.m_41720_() instanceof ThaumonomiconItem book && book.cheat());
		}
		// The held stack is returned through m_19092_ on every side, with f_46443_ passed in.
		return InteractionResultHolder.m_19092_(player.m_21120_(hand), level.f_46443_);
	}

	@Override
	public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
		if (cheat) tooltip.add(Component.m_237115_("item.thaumcraft.thaumonomicon.cheat"));
		super.m_7373_(stack, level, tooltip, flag);
	}
}
