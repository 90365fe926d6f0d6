/*
 * Makes a hoe whose use on a block tills a 3x3 patch, or only the clicked block when m_6144_
 * holds. When no tilling happened, it fertilizes or grows the clicked block instead. Fertilizing
 * first goes through the Forge bonemeal event, then falls back to the block's own growth methods.
 * Magical saplings are grown directly at a higher durability cost. Durability is charged through
 * wear for each tilled block and each growth.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.HoeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.BonemealEvent;
import net.minecraftforge.eventbus.api.Event;

import vellenix.network.FocusEffectPacket;

public class ElementalHoeItem extends HoeItem implements RepairableItem {
    public ElementalHoeItem() {
        // -3 and 0.0 are the attack values passed to the hoe constructor, along with the shared
        // elemental tier.
        super(ElementalToolTier.INSTANCE, -3, 0.0F, new Item.Properties().m_41497_(Rarity.RARE));
    }

    public int m_6473_() {
        return 5;
    }

    public float m_8102_(ItemStack stack, BlockState state) {
        // This and the next three methods return fixed values that do not depend on the stack,
        // state or target.
        return 1.0F;
    }

    public boolean m_8096_(BlockState state) {
        return false;
    }

    public boolean m_6813_(ItemStack stack, Level level, BlockState state, BlockPos pos, LivingEntity user) {
        return false;
    }

    public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity user) {
        return false;
    }

    public InteractionResult m_6225_(UseOnContext context) {
        Player player = context.m_43723_();
        if (player == null) {
            return InteractionResult.PASS;
        }

        Level level = context.m_43725_();
        BlockPos center = context.m_8083_();
        if (player.m_6144_()) {
            // Sneaking tills only the clicked block and never goes on to fertilizing.
            return till(context, center) ? InteractionResult.SUCCESS : InteractionResult.PASS;
        }

        boolean did = false;
        // Each of the nine positions is tried on its own, and each one tilled gets its own
        // sparkle. A single success returns SUCCESS and skips fertilizing.
        for (int x = -1; x <= 1; x++) {
            for (int z = -1; z <= 1; z++) {
                BlockPos pos = center.m_7918_(x, 0, z);
                if (till(context, pos)) {
                    FocusEffectPacket.blockSparkle(level, pos, 0x803200, 2);
                    did = true;
                }
            }
        }
        if (did) {
            return InteractionResult.SUCCESS;
        }

        if (!level.m_46805_(center) || !player.m_36204_(center, context.m_43719_(), context.m_43722_())) {
            return InteractionResult.PASS;
        }

        ItemStack stack = context.m_43722_();
        BlockState state = level.m_8055_(center);
        BonemealEvent event = new BonemealEvent(player, level, center, state, stack);
        boolean canceled = MinecraftForge.EVENT_BUS.post(event);
        // A cancelled event stops both fertilizing and sapling growth. An ALLOW result counts as
        // fertilized without calling the block at all.
        boolean fertilized = !canceled && event.getResult() == Event.Result.ALLOW;
        // Otherwise, bonemealable blocks that are not magical saplings are handled here. Growth
        // runs only on the server and only if the second, random check passes. However, fertilized
        // is set whenever the first check passed, so durability is charged even when the roll did
        // not grow anything.
        if (!canceled && !fertilized && !(state.m_60734_() instanceof MagicalSaplingBlock)
                && state.m_60734_() instanceof BonemealableBlock growable
                && growable.m_7370_(level, center, state, level.f_46443_)) {
            if (level instanceof ServerLevel server && growable.m_214167_(level, level.f_46441_, center, state)) {
                growable.m_214148_(server, level.f_46441_, center, state);
            }
            fertilized = true;
        }

        if (fertilized) {
            wear(context, 1);
            FocusEffectPacket.blockSparkle(level, center, 0, 3);
            did = true;
        } else if (!canceled && state.m_60734_() instanceof MagicalSaplingBlock sapling) {
            // A magical sapling needs remaining durability of at least the threshold: 150 for
            // silverwood, 20 otherwise. Example: damage 1400 out of 1500 leaves 100, which is
            // enough for a normal sapling (cost 5) but not for silverwood (cost 25).
            int threshold = sapling.isSilverwood() ? 150 : 20;
            if (stack.m_41773_() + threshold <= stack.m_41776_()) {
                if (level instanceof ServerLevel server) {
                    sapling.growTree(state, server, center, level.f_46441_);
                }
                wear(context, sapling.isSilverwood() ? 25 : 5);
                FocusEffectPacket.blockSparkle(level, center, 0, 2);
                did = true;
            }
        }

        // The sound plays only on the server, at a pitch between 0.9 and 1.1.
        if (did && !level.f_46443_) {
            level.m_5594_(null, center, TCSounds.WAND.get(), SoundSource.BLOCKS, 0.75F,
                    0.9F + level.f_46441_.m_188501_() * 0.2F);
        }
        return did ? InteractionResult.SUCCESS : InteractionResult.PASS;
    }

    private static boolean till(UseOnContext context, BlockPos pos) {
        Level level = context.m_43725_();
        Player player = context.m_43723_();
        ItemStack stack = context.m_43722_();
        // Refuses empty stacks, positions that fail the height check or are unloaded, clicks on
        // the bottom face, and positions whose block above fails m_46859_.
        if (stack.m_41619_() || level.m_151570_(pos) || !level.m_46805_(pos)) {
            return false;
        }
        if (!player.m_36204_(pos, context.m_43719_(), stack) || context.m_43719_() == Direction.DOWN || !level.m_46859_(pos.m_7494_())) {
            return false;
        }

        BlockState state = level.m_8055_(pos);
        // Only these four block types can be tilled.
        if (!state.m_60713_(Blocks.f_50440_) && !state.m_60713_(Blocks.f_50493_)
                && !state.m_60713_(Blocks.f_50546_) && !state.m_60713_(Blocks.f_50599_)) {
            return false;
        }

        // The block change, sound and wear happen on the server only. True is returned on both
        // sides, so the caller's sparkle and SUCCESS match on client and server.
        if (!level.f_46443_) {
            level.m_5594_(null, pos, SoundEvents.f_11996_, SoundSource.BLOCKS, 1.0F, 0.8F);
            level.m_7731_(pos, Blocks.f_50093_.m_49966_(), 3);
            wear(context, 1);
        }
        return true;
    }

    private static void wear(UseOnContext context, int amount) {
        // If the stack breaks, the callback reports it for the hand recorded in the context.
        context.m_43722_().m_41622_(amount, context.m_43723_(), owner -> owner.m_21190_(context.m_43724_()));
    }
}
