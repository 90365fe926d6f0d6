/*
 * Builds the five thaumium tool items from a ThaumiumToolType, and create maps each enum case to
 * its own subclass. The pickaxe, axe and shovel pass ThaumiumToolTier.INSTANCE and fixed attack
 * numbers to their vanilla parents and report Rarity.UNCOMMON for every stack, while the sword
 * comes from ThaumiumSwordItem. Hoe overrides far more: it returns fixed answers to several
 * queries, accepts only ToolActions.HOE_TILL, and replaces the use-on-block handler with its own
 * conversion of a clicked block into farmland.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.HoeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.ShovelItem;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.ToolAction;
import net.minecraftforge.common.ToolActions;

public class ThaumiumTools {
	private ThaumiumTools() {}

	/**
	 * A fresh Properties is built on each call and set to UNCOMMON, so each item constructed
	 * through it gets its own instance.
	 */
	private static Item.Properties properties() {
		return new Item.Properties().m_41497_(Rarity.UNCOMMON);
	}

	/**
	 * The switch has no default branch, so it covers only the ThaumiumToolType cases listed here,
	 * and each call returns a new item instance.
	 */
	public static Item create(ThaumiumToolType type) {
		return switch (type) {
			case PICKAXE -> new Pick();
			case AXE -> new Axe();
			case SHOVEL -> new Shovel();
			case HOE -> new Hoe();
			case SWORD -> new ThaumiumSwordItem();
		};
	}

	static class Pick extends PickaxeItem implements RepairableItem {
		Pick() { this(ThaumiumToolTier.INSTANCE); }
		/**
		 * The values 2 and -2.8F are the parent's two attack arguments, and the one-argument
		 * constructor lets a tier other than the default be supplied.
		 */
		Pick(Tier t) { super(t, 2, -2.8F, properties()); }
		@Override public Rarity m_41460_(ItemStack s) { return Rarity.UNCOMMON; }
	}

	static class Axe extends AxeItem implements RepairableItem {
		Axe() { this(ThaumiumToolTier.INSTANCE); }
		Axe(Tier t) { super(t, 3.0F, -3.0F, properties()); }
		@Override public Rarity m_41460_(ItemStack s) { return Rarity.UNCOMMON; }
	}

	static class Shovel extends ShovelItem implements RepairableItem {
		Shovel() { this(ThaumiumToolTier.INSTANCE); }
		Shovel(Tier t) { super(t, 1.0F, -3.0F, properties()); }
		@Override public Rarity m_41460_(ItemStack s) { return Rarity.UNCOMMON; }
	}

	static class Hoe extends HoeItem implements RepairableItem {
		Hoe() { this(ThaumiumToolTier.INSTANCE); }
		/**
		 * The int argument is the negated, truncated value of t.m_6631_(), e.g. 2.5 becomes (int)
		 * 2.5 = 2 and then -2.
		 */
		Hoe(Tier t) { super(t, -(int) t.m_6631_(), 0.0F, properties()); }
		@Override public Rarity m_41460_(ItemStack s) { return Rarity.UNCOMMON; }
		/**
		 * These constant overrides ignore the tier: the stack and state queries return fixed
		 * values, and canPerformAction refuses every Forge tool action except HOE_TILL.
		 */
		@Override public int m_6473_() { return 5; }
		@Override public float m_8102_(ItemStack stack, BlockState state) { return 1.0F; }
		@Override public boolean m_8096_(BlockState state) { return false; }
		@Override public boolean isCorrectToolForDrops(ItemStack stack, BlockState state) { return false; }
		@Override public boolean canPerformAction(ItemStack stack, ToolAction tool) {
			return tool == ToolActions.HOE_TILL;
		}
		@Override public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker) { return false; }
		@Override public boolean m_6813_(ItemStack stack, Level level, BlockState state, BlockPos pos,
				LivingEntity entity) { return false; }
		/**
		 * Tilling goes ahead only when every precondition holds, and any failed check returns PASS
		 * before any sound, block change or damage.
		 */
		@Override public InteractionResult m_6225_(UseOnContext context) {
			var player = context.m_43723_();
			var level = context.m_43725_();
			var pos = context.m_8083_();
			var face = context.m_43719_();
			var stack = context.m_43722_();
			// player is tested for null first because the next check is called on it; a DOWN face
			// or a failing m_46859_ test on pos.m_7494_() also passes.
			if (player == null || !player.m_36204_(pos, face, stack) || face == Direction.DOWN
					|| !level.m_46859_(pos.m_7494_())) return InteractionResult.PASS;
			var state = level.m_8055_(pos);
			// Only these four block types convert, and any other state at pos returns PASS.
			if (!state.m_60713_(Blocks.f_50440_)
					&& !state.m_60713_(Blocks.f_50493_)
					&& !state.m_60713_(Blocks.f_50546_)
					&& !state.m_60713_(Blocks.f_50599_)) return InteractionResult.PASS;
			var farmland = Blocks.f_50093_.m_49966_();
			SoundType sound = farmland.getSoundType(level, pos, player);
			// The sound plays before the f_46443_ check, so it runs on both sides; e.g. a first
			// value of 1.0 gives (1.0 + 1.0) / 2 = 1.0, and a second value of 1.0 gives 0.8.
			level.m_5594_(player, pos, sound.m_56776_(), SoundSource.BLOCKS, (sound.m_56773_() + 1.0F) / 2.0F,
					sound.m_56774_() * 0.8F);
			// The block change and one point of stack damage happen only when f_46443_ is false,
			// and the callback calls m_21190_ with the context's hand.
			if (!level.f_46443_) {
				level.m_7731_(pos, farmland, 3);
				stack.m_41622_(1, player, item -> item.m_21190_(context.m_43724_()));
			}
			return InteractionResult.m_19078_(level.f_46443_);
		}
	}
}
