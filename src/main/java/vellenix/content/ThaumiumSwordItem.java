/*
 * Implements the thaumium sword on ThaumiumToolTier with uncommon rarity and a legacy hand pose on
 * the client. Right-click does nothing, since the use duration is 0, the animation is none and use
 * passes. Mining speed, hit wear and block wear come from LegacySwordRules: getDestroySpeed sorts
 * the block into one Surface and asks for its speed, and mineBlock and hurtEnemy turn the rules'
 * wear into damage on the stack.
 */
package vellenix.content;

import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.common.ToolAction;
import net.minecraftforge.common.ToolActions;

import vellenix.client.LegacySwordPose;

public class ThaumiumSwordItem extends SwordItem implements RepairableItem
{
  public ThaumiumSwordItem()
  {
    this(ThaumiumToolTier.INSTANCE);
  }

  protected ThaumiumSwordItem(final Tier tier)
  {
    // Adds 4 to the tier's attack damage bonus; -2.4 is the attack speed modifier.
    super(tier, 4, -2.4F, new Properties().rarity(Rarity.UNCOMMON));
  }

  @Override
  public void initializeClient(final Consumer<IClientItemExtensions> consumer)
  {
    // Registers LegacySwordPose as the client extension for this item.
    consumer.accept(new LegacySwordPose());
  }

  @Override
  public Rarity getRarity(final ItemStack stack)
  {
    return Rarity.UNCOMMON;
  }

  @Override
  public int getUseDuration(final ItemStack stack)
  {
    return 0;
  }

  @Override
  public UseAnim getUseAnimation(final ItemStack stack)
  {
    return UseAnim.NONE;
  }

  @Override
  public InteractionResultHolder<ItemStack> use(final Level level, final Player player, final InteractionHand hand)
  {
    // Passing leaves the held stack unchanged so other handlers may act.
    return InteractionResultHolder.pass(player.getItemInHand(hand));
  }

  @Override
  public boolean canPerformAction(final ItemStack stack, final ToolAction action)
  {
    // Only the sword-dig action is claimed, so every other tool action is refused.
    return action == ToolActions.SWORD_DIG;
  }

  @Override
  public boolean isCorrectToolForDrops(final BlockState state)
  {
    // Cobweb is the only block for which this sword counts as the correct tool for drops.
    return state.is(Blocks.COBWEB);
  }

  @Override
  public boolean isCorrectToolForDrops(final ItemStack stack, final BlockState state)
  {
    // The stack-aware form gives the same answer.
    return isCorrectToolForDrops(state);
  }

  @Override
  public float getDestroySpeed(final ItemStack stack, final BlockState state)
  {
    // Order matters: cobweb is checked first, then the leaves tag, vines, melons and the three
    // pumpkin blocks, then any BushBlock; everything else is OTHER.
    final LegacySwordRules.Surface surface = state.is(Blocks.COBWEB)
      ? LegacySwordRules.Surface.COBWEB
      : state.is(BlockTags.LEAVES) ? LegacySwordRules.Surface.LEAVES
      : state.is(Blocks.VINE) ? LegacySwordRules.Surface.VINE
      : state.is(Blocks.MELON)
        || state.is(Blocks.PUMPKIN)
        || state.is(Blocks.CARVED_PUMPKIN)
        || state.is(Blocks.JACK_O_LANTERN)
        ? LegacySwordRules.Surface.GOURD
      : state.getBlock() instanceof BushBlock ? LegacySwordRules.Surface.PLANT
      : LegacySwordRules.Surface.OTHER;
    return LegacySwordRules.destroySpeed(surface);
  }

  @Override
  public boolean hurtEnemy(final ItemStack stack, final LivingEntity target, final LivingEntity attacker)
  {
    // Each hit costs the wear from hitWear; a break plays the main-hand break event.
    stack.hurtAndBreak(LegacySwordRules.hitWear(), attacker, entity -> entity.broadcastBreakEvent(EquipmentSlot.MAINHAND));
    return true;
  }

  @Override
  public boolean mineBlock(final ItemStack stack, final net.minecraft.world.level.Level level, final BlockState state,
                           final BlockPos pos, final LivingEntity miner)
  {
    // Wear depends on the block's hardness at that position; zero wear skips the damage call.
    final int wear = LegacySwordRules.miningWear(state.getDestroySpeed(level, pos));
    if (wear != 0)
    {
      stack.hurtAndBreak(wear, miner, entity -> entity.broadcastBreakEvent(EquipmentSlot.MAINHAND));
    }
    // Returns true whether or not wear was applied.
    return true;
  }
}
