/*
 * Crop rules for golem farming: deciding whether a block is ripe, whether an item can be planted,
 * and harvesting a crop by right-clicking it. Ripeness is checked through exclusions first, then
 * the crop's own age check, then state properties for tagged blocks. Harvesting runs the block's
 * own interaction through the golem's fake player with an empty hand.
 */
package vellenix.content;

import java.util.Collections;

import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.AttachedStemBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.CactusBlock;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.NetherWartBlock;
import net.minecraft.world.level.block.StemBlock;
import net.minecraft.world.level.block.SugarCaneBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.IPlantable;
import net.minecraftforge.common.Tags;
import net.minecraftforge.common.util.FakePlayer;

import thaumcraft.api.golems.GolemCropRegistry;

public class ModernCropHarvest {
	/**
	 * Blocks harvested by using them rather than breaking them; mature also reads ripeness state
	 * for these.
	 */
	public static final TagKey<Block> PICK = BlockTags.create(ResourceLocation.parse("thaumcraft:golem_harvest_by_use"));
	/**
	 * Blocks that are never treated as ripe; plantable still accepts items that place them.
	 */
	public static final TagKey<Block> GROWTH_STAGE = BlockTags.create(ResourceLocation.parse("thaumcraft:golem_non_harvestable_growth_stages"));

	public static boolean mature(BlockState state) {
		// Exclusions win first, so a stem or a tagged block is never harvested even if it also
		// matches a case below.
		if(state.m_204336_(GROWTH_STAGE) || state.m_60734_() instanceof StemBlock || state.m_60734_() instanceof AttachedStemBlock) {
			return false;
		}
		if(state.m_60734_() instanceof CropBlock crop) {
			return crop.m_52307_(state);
		} else if(state.m_204336_(BlockTags.f_13073_) || state.m_204336_(PICK)) {
			// A boolean state property is read before age, so a block with both is judged by the
			// boolean alone.
			if(state.m_61138_(BlockStateProperties.f_155977_)) {
				return state.m_61143_(BlockStateProperties.f_155977_);
			}
			// Fall back to any integer "age" property being at its highest value
			for(Property<?> property : state.m_61147_()) {
				// Ripe only when the property named "age" holds its largest allowed value; for
				// ages 0 to 3, only 3 passes. The first such property decides, and a block with
				// none falls through to false.
				if(property instanceof IntegerProperty age && age.m_61708_().equals("age")) {
					return state.m_61143_(age).equals(Collections.max(age.m_6908_()));
				}
			}
		}
		return false;
	}

	public static boolean plantable(ItemStack stack) {
		// Any item in the seeds tag counts, even if it is not a block item.
		if(stack.m_204117_(Tags.Items.SEEDS)) return true;
		if(stack.m_41720_() instanceof BlockItem item) {
			Block block = item.m_40614_();
			BlockState state = block.m_49966_();
			return block instanceof CropBlock || state.m_204336_(BlockTags.f_13073_) || state.m_204336_(GROWTH_STAGE)
				|| block instanceof SugarCaneBlock || block instanceof CactusBlock || block instanceof NetherWartBlock;
		}
		// Non-block items count only if they implement IPlantable.
		return stack.m_41720_() instanceof IPlantable;
	}

	public static boolean pick(GolemCropRegistry.Context context) {
		// Returns false without touching the player when the position is not allowed.
		if(!context.allowed(context.pos())) return false;
		FakePlayer player = context.player();
		ItemStack saved = player.m_21205_();
		// Empties the main hand so the interaction is a bare-hand use and does not act with the
		// golem's held item.
		player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
		try {
			// Uses the block state supplied by the context, aimed at the block's centre on the
			// upper face; the result's own success check becomes the return value.
			InteractionResult result = context.original().m_60664_(context.level(), player, InteractionHand.MAIN_HAND,
				new BlockHitResult(Vec3.m_82512_(context.pos()), Direction.UP, context.pos(), false));
			return result.m_19077_();
		} finally {
			// Runs in finally, so the saved stack is put back even if the interaction throws.
			player.m_21008_(InteractionHand.MAIN_HAND, saved);
		}
	}
}
