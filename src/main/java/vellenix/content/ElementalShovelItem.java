/*
 * A shovel that mines a three-by-three plane and places copies of the clicked block.
 * onBlockStartBreak ray-casts to record which face is being dug, and the mining callback m_6813_
 * reads that face to lay the plane through ElementalShovelLayout. Each extra block costs one
 * durability. On use, it places the clicked block into the replaceable cells in front of the
 * clicked face, taking items from the inventory unless the player is in creative mode. There is
 * one fallback block for one specific clicked block.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.ShovelItem;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ToolAction;
import net.minecraftforge.common.ToolActions;

import vellenix.network.FocusEffectPacket;

/** Elemental shovel: digs a three-by-three plane and places copies of the clicked block. */
public class ElementalShovelItem extends ShovelItem implements RepairableItem {
    /**
     * Shared state between two callbacks. It is written in onBlockStartBreak and read later in
     * m_6813_, so the plane follows the last face recorded on this item object. It starts at DOWN
     * until the first ray cast hits a block.
     */
    private Direction side = Direction.DOWN;

    public ElementalShovelItem() {
        super(ElementalToolTier.INSTANCE, 1.0F, -3.0F, new Item.Properties().m_41497_(Rarity.RARE));
    }

    @Override
    public boolean canPerformAction(ItemStack stack, ToolAction action) {
        return action == ToolActions.SHOVEL_DIG;
    }

    @Override
    public boolean onBlockStartBreak(ItemStack stack, BlockPos pos, Player player) {
        // The ray runs 10 blocks along the look vector and stops on fluids too. A miss leaves side
        // unchanged. Returning false lets normal breaking go on.
        Vec3 eye = player.m_146892_();
        BlockHitResult ray = player.m_9236_().m_45547_(new ClipContext(eye,
                eye.m_82549_(player.m_20154_().m_82490_(10.0D)), ClipContext.Block.OUTLINE,
                ClipContext.Fluid.ANY, player));
        if (ray.m_6662_() == HitResult.Type.BLOCK) side = ray.m_82434_();
        return false;
    }

    /**
     * Only blocks in this tag, or the two listed blocks, are dug in area mode. Both the clicked
     * block and each plane cell are tested.
     */
    private static boolean effective(BlockState state) {
        return state.m_204336_(BlockTags.f_144283_)
                || state.m_60713_(Blocks.f_50093_) || state.m_60713_(Blocks.f_50135_);
    }

    @Override
    public boolean m_6813_(ItemStack stack, Level level, BlockState state, BlockPos pos, LivingEntity user) {
        // Sneaking falls back to ordinary single-block mining.
        if (user.m_6144_()) return super.m_6813_(stack, level, state, pos, user);
        if (user instanceof ServerPlayer player && effective(state)) {
            // Mining always uses orientation 0. The plane includes pos itself, so the clicked
            // block also goes through harvest and costs durability.
            for (BlockPos target : ElementalShovelLayout.plane(pos, side, 0, player.m_146908_())) {
                if (level.m_46805_(target) && level.m_7966_(player, target)) {
                    BlockState targetState = level.m_8055_(target);
                    // Negative hardness marks an unbreakable block. Such cells are skipped without
                    // durability cost.
                    if (targetState.m_60800_(level, target) < 0.0F || !effective(targetState)) continue;
                    stack.m_41622_(1, user,
                            e -> e.m_21190_(InteractionHand.MAIN_HAND));
                    ElementalHarvest.harvest(player, target, 3);
                }
            }
        }
        // Returns true whether or not any area digging happened.
        return true;
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Level level = context.m_43725_();
        Player player = context.m_43723_();
        BlockPos pos = context.m_8083_();
        // Nothing happens without a player, or when the clicked position holds a block entity.
        if (player == null || level.m_7702_(pos) != null) return InteractionResult.PASS;
        // The client reports success without changing anything. Placement happens only on the
        // server.
        if (level.f_46443_) return InteractionResult.SUCCESS;
        boolean changed = false;
        // Read once from the clicked position. Every placement copies this state, not whatever
        // sits at the target.
        BlockState targetState = level.m_8055_(pos);
        for (BlockPos target : ElementalShovelLayout.placement(level, pos, context.m_43719_(),
                ElementalShovelLayout.orientation(context.m_43722_()), player.m_146908_())) {
            // Each target needs both the interaction and edit permission checks. A cell that fails
            // is skipped, and the others are still tried.
            if (!level.m_7966_(player, target)
                    || !player.m_36204_(target, context.m_43719_(), context.m_43722_())) continue;
            int color = 0x803200;
            BlockState placed = targetState;
            // Creative players place for free. Others must pay one matching item per cell, or the
            // cell is skipped.
            if (!player.m_7500_()) {
                if (consume(player, targetState.m_60734_().m_5456_())) {
                }
                else if (targetState.m_60713_(Blocks.f_50440_) && consume(player, Items.f_42329_)) {
                    placed = Blocks.f_50493_.m_49966_();
                    color = 3;
                }
                else continue;
            }
            // The sound comes from the clicked block, even when the fallback block is placed.
            SoundType sound = targetState.getSoundType(level, pos, player);
            level.m_5594_(null, target, sound.m_56777_(), SoundSource.BLOCKS,
                    0.6F, 0.9F + level.f_46441_.m_188501_() * 0.2F);
            // changed becomes true if any placement succeeds, and it decides between CONSUME and
            // PASS below.
            changed |= level.m_7731_(target, placed, 3);
            // Every attempted placement costs one durability, even if the setBlock call returned
            // false.
            context.m_43722_().m_41622_(1, player,
                    breaker -> breaker.m_21190_(context.m_43724_()));
            FocusEffectPacket.blockSparkle(level, target, color, 4);
            player.m_21011_(context.m_43724_(), true);
        }
        return changed ? InteractionResult.CONSUME : InteractionResult.PASS;
    }

    /**
     * Takes one item from the first non-empty matching stack in the main inventory list. The item
     * tested first is refused outright.
     */
    private static boolean consume(Player player, Item item) {
        if (item == Items.f_41852_) return false;
        for (ItemStack stack : player.m_150109_().f_35974_) {
            if (stack.m_150930_(item) && !stack.m_41619_()) {
                stack.m_41774_(1);
                return true;
            }
        }
        return false;
    }
}
