/*
 * Makes an axe that does nothing when used on a block; instead, holding use pulls nearby dropped
 * items toward the player. It also replaces the normal break of tagged blocks with a remote
 * harvest. On the server, it passes the position from ElementalTreeSearch.furthest to
 * ElementalHarvest with effect strength 10. If that harvest succeeds, it schedules block ticks
 * around that spot. Every break it handles costs one durability.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ToolAction;
import net.minecraftforge.common.ToolActions;

import vellenix.client.CrucibleEffects;
import vellenix.network.FocusEffectPacket;

public class ElementalAxeItem extends AxeItem implements RepairableItem {
    public ElementalAxeItem() {
        // The tier is shared with the other elemental tools. 3.0 and -3.0 are the attack damage
        // and attack speed values passed to the axe constructor.
        super(ElementalToolTier.INSTANCE, 3.0F, -3.0F, new Item.Properties().m_41497_(Rarity.RARE));
    }

    public UseAnim m_6164_(ItemStack stack) {
        return UseAnim.BOW;
    }

    public int m_8105_(ItemStack stack) {
        return 72000;
    }

    public InteractionResult m_6225_(UseOnContext context) {
        // Returning PASS means clicking a block with this item changes nothing.
        return InteractionResult.PASS;
    }

    public boolean canPerformAction(ItemStack stack, ToolAction action) {
        // Only digging is reported as supported, so Forge tool actions such as stripping are
        // refused for this tool.
        return action == ToolActions.AXE_DIG;
    }

    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // Use starts without any condition, and the holder wraps the same stack held in that hand.
        player.m_6672_(hand);
        return InteractionResultHolder.m_19096_(player.m_21120_(hand));
    }

    public void m_5929_(Level level, LivingEntity user, ItemStack stack, int remaining) {
        if (user instanceof Player player) {
            Vec3 center = player.m_20182_();
            // The box is a zero-size box inflated by 10, so it is a 20-block cube centred on the
            // player. Items already following a target are skipped, which leaves their own target
            // alone.
            for (ItemEntity item : level.m_6443_(ItemEntity.class, new AABB(center, center).m_82400_(10.0D), entity -> {
                if (!entity.m_6084_()) {
                    return false;
                }
                return !(entity instanceof FollowingItemEntity following) || !following.hasFollowingTarget();
            })) {
                // The offset points from the player to the item, with half the player's height
                // added to the vertical part. Example: an item 4 blocks east, level with the feet,
                // and a height of 1.8 give (4, 0.9, 0), with a length of about 4.1.
                Vec3 offset = new Vec3(item.m_20185_() - player.m_20185_(),
                        item.m_20186_() - player.m_20186_() + player.m_20206_() / 2.0F,
                        item.m_20189_() - player.m_20189_());
                double length = offset.m_82553_();
                // This skips a near-zero offset, which would divide by zero in the next step.
                if (length < 1.0E-9D) continue;

                // Subtracting the offset scaled to length 0.3 moves the velocity 0.3 toward the
                // player on each call; in the example that is about (0.29, 0.066, 0). Each axis is
                // then clamped to ±0.35, so repeated calls cannot speed items up without limit.
                Vec3 velocity = item.m_20184_().m_82546_(offset.m_82490_(0.3D / length));
                item.m_20334_(Mth.m_14008_(velocity.f_82479_, -0.35D, 0.35D),
                        Mth.m_14008_(velocity.f_82480_, -0.35D, 0.35D),
                        Mth.m_14008_(velocity.f_82481_, -0.35D, 0.35D));

                // Particles are spawned only on the client. Each coordinate is shifted by the
                // difference of two random floats times 0.125, so it stays within ±0.125 of the
                // item.
                if (level.f_46443_) {
                    CrucibleEffects.elementalBubble(level, (float) item.m_20185_() + (level.f_46441_.m_188501_()
                            - level.f_46441_.m_188501_()) * 0.125F, (float) item.m_20186_() + (level.f_46441_
                            .m_188501_() - level.f_46441_.m_188501_()) * 0.125F, (float) item.m_20189_() + (
                            level.f_46441_.m_188501_() - level.f_46441_.m_188501_()) * 0.125F);
                }
            }
        }
    }

    public boolean onBlockStartBreak(ItemStack stack, BlockPos pos, Player player) {
        Level level = player.m_9236_();
        // Returning false lets the normal break go ahead when the player passes m_6144_ or the
        // block lacks the BlockTags.f_13106_ tag.
        if (player.m_6144_() || !level.m_8055_(pos).m_204336_(BlockTags.f_13106_)) {
            return false;
        }
        if (player instanceof ServerPlayer server) {
            // The harvest acts on the position returned by the search, not on the clicked block.
            BlockPos target = ElementalTreeSearch.furthest(level, pos);
            if (ElementalHarvest.harvest(server, target, 10)) {
                // This runs only after a successful harvest. Every loaded, non-air block in the
                // 7x7x7 cube (343 positions) gets a scheduled tick 150 to 299 ticks later, with a
                // new random delay per position. Blocks passing m_60823_ are also handed to
                // LampPlantGrowth with the same delay.
                for (int x = -3; x <= 3; x++) {
                    for (int y = -3; y <= 3; y++) {
                        for (int z = -3; z <= 3; z++) {
                            BlockPos update = target.m_7918_(x, y, z);
                            int delay = 150 + level.f_46441_.m_188503_(150);
                            if (level.m_46805_(update) && !level.m_151570_(update)) {
                                BlockState state = level.m_8055_(update);
                                if (!state.m_60795_()) {
                                    server.m_284548_().m_186460_(update, state.m_60734_(), delay);
                                    if (state.m_60823_()) {
                                        LampPlantGrowth.schedule(server.m_284548_(), update, state, delay);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // The sound and the bubble packet are produced at the clicked block even when the
            // harvest failed.
            level.m_5594_(null, pos, TCSounds.BUBBLE.get(), SoundSource.BLOCKS, 0.15F, 1.0F);
            FocusEffectPacket.elementalBlockBubble(level, pos);
        }
        // Damage is applied on both sides. Returning true keeps the default break of the clicked
        // block from happening.
        stack.m_41622_(1, player, owner -> owner.m_21190_(InteractionHand.MAIN_HAND));
        return true;
    }
}
