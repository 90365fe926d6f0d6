/*
 * Defines a single-stack, uncommon item whose held use drives ThaumometerUse on the server.
 * Starting use calls begin, each use tick calls tick with the remaining count, and both an early
 * release and reaching the end call cancel. A non-server entity only stops its own use once five
 * or fewer ticks remain, and the client draws the item with ThaumometerRenderer.
 */
package vellenix.content;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

import vellenix.client.ThaumometerRenderer;
import vellenix.research.ThaumometerUse;

public class ThaumometerItem extends Item {
	public ThaumometerItem() { super(new Item.Properties().m_41487_(1).m_41497_(Rarity.UNCOMMON)); }
	@Override public void m_7373_(ItemStack s, Level l, List<Component> t, TooltipFlag f) {
		t.add(Component.m_237115_("thaumcraft.thaumometer.ignore_fluids").m_130940_(ChatFormatting.GRAY));
	}
	/**
	 * Use lasts 25 ticks and the count given to m_5929_ counts down from here, so count <= 5 means
	 * at least 20 ticks have passed.
	 */
	@Override public int m_8105_(ItemStack s) { return 25; }
	@Override public UseAnim m_6164_(ItemStack s) { return UseAnim.NONE; }
	@Override public InteractionResultHolder<ItemStack> m_7203_(Level l, Player p, InteractionHand h) {
		// m_6672_ runs on every side before begin, and begin runs only for a ServerPlayer; the
		// held stack is returned with m_19096_.
		p.m_6672_(h);
		if (p instanceof ServerPlayer sp) ThaumometerUse.begin(sp, h);
		return InteractionResultHolder.m_19096_(p.m_21120_(h));
	}
	@Override public void m_5929_(Level l, LivingEntity p, ItemStack i, int count) {
		// On a non-server entity with f_46443_ set, m_5810_ is called once count reaches 5, ending
		// use locally before the 25-tick duration runs out.
		if (p instanceof ServerPlayer sp) ThaumometerUse.tick(sp, i, count);
		else if (l.f_46443_ && count <= 5) p.m_5810_();
	}
	@Override public void m_5551_(ItemStack i, Level l, LivingEntity p, int count) {
		if (p instanceof ServerPlayer sp) ThaumometerUse.cancel(sp);
	}
	/**
	 * Reaching the end of use also calls cancel instead of completing anything, and it returns the
	 * same stack.
	 */
	@Override public ItemStack m_5922_(ItemStack i, Level l, LivingEntity p) {
		if (p instanceof ServerPlayer sp) ThaumometerUse.cancel(sp);
		return i;
	}
	@Override public void initializeClient(Consumer<IClientItemExtensions> consumer) {
		consumer.accept(new IClientItemExtensions() {
			@Override public BlockEntityWithoutLevelRenderer getCustomRenderer() {
				return ThaumometerRenderer.instance();
			}
		});
	}
}
