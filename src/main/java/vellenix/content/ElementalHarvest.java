/*
 * Breaks one block for a server player, running the same vetoes a normal break has: permission,
 * game mode, unbreakable state and the Forge break event. It can then turn the fresh drops into
 * following items aimed at that player. False means nothing was removed. True means the block was
 * destroyed, whether or not anything dropped.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeHooks;

public class ElementalHarvest {
    private ElementalHarvest() {}

    public static boolean harvest(ServerPlayer player, BlockPos pos, int effect) {
        // This shorthand always turns the drops into following items.
        return harvest(player, pos, true, effect);
    }

    public static boolean harvest(ServerPlayer player, BlockPos pos, boolean followItems, int effect) {
        ServerLevel level = player.m_284548_();
        if (!level.m_46805_(pos) || !level.m_7966_(player, pos)) {
            return false;
        }

        if (player.m_36187_(level, pos, player.f_8941_.m_9290_())) {
            return false;
        }

        BlockState state = level.m_8055_(pos);
        if (state.m_60795_() || state.m_60800_(level, pos) < 0.0F) {
            return false;
        }

        // A negative result from the Forge break event is treated as a cancelled break.
        if (ForgeHooks.onBlockBreakEvent(level, player.f_8941_.m_9290_(), player, pos) < 0) {
            return false;
        }

        // The block entity and a copy of the tool are captured before removal, so the drop call
        // still sees both as they were before the break.
        BlockEntity entity = level.m_7702_(pos);
        ItemStack tool = player.m_21205_().m_41777_();
        // Drops are produced only for players failing m_7500_ who are able to harvest this state.
        boolean drops = !player.m_7500_() && state.canHarvestBlock(level, pos, player);
        state.m_60734_().m_5707_(level, pos, state, player);

        boolean removed = state.onDestroyedByPlayer(level, pos, player, drops, level.m_6425_(pos));
        // If the block refuses removal, nothing further runs: no particles and no drops.
        if (!removed) {
            return false;
        }

        state.m_60734_().m_6786_(level, pos, state);
        level.m_46796_(2001, pos, Block.m_49956_(state));
        if (drops) {
            state.m_60734_().m_6240_(level, player, pos, state, entity, tool);
            if (!followItems) {
                return true;
            }

            Vec3 center = Vec3.m_82512_(pos);
            // This picks item entities within 2 of the block centre whose f_19797_ is zero and
            // that are not already following items.
            for (ItemEntity item : level.m_6443_(ItemEntity.class, new AABB(center, center).m_82400_(2.0D), candidate -> {
                return candidate.m_6084_() && candidate.f_19797_ == 0 && !(candidate instanceof FollowingItemEntity);
            })) {
                FollowingItemEntity following = TCEntities.FOLLOWING_ITEM.get().m_20615_(level);
                if (following == null) {
                    continue;
                }

                following.m_146884_(item.m_20182_());
                following.m_32045_(item.m_32055_().m_41777_());
                following.m_20256_(item.m_20184_());
                following.follow(player, effect);
                // The original item is discarded only if its replacement was added to the level,
                // so a failed spawn leaves the drop in place.
                if (level.m_7967_(following)) {
                    item.m_146870_();
                }
            }
        }
        return true;
    }
}
