/*
 * Turns a clicked block into a Thaumonomicon item entity on the server. It checks the position,
 * block type and player permission, and builds the entity before touching the world. Only then
 * does it remove the block, and it restores the block if spawning fails.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class WandBookCreation {
    private WandBookCreation() {

    }

    /**
     * Replaces the block at the given position with a Thaumonomicon item entity on the server side.
     */
    public static InteractionResult create(ServerPlayer wizard, BlockPos at) {
        ServerLevel level = wizard.m_284548_();
        // If the position fails m_46805_, does not hold Blocks.f_50078_, or m_7966_ refuses the
        // player, PASS leaves the click for other handling with nothing changed.
        if (!level.m_46805_(at) || !level.m_8055_(at).m_60713_(Blocks.f_50078_) ||
                !level.m_7966_(wizard, at)) {
            return InteractionResult.PASS;
        }
        SpecialItemEntity entity = (SpecialItemEntity) ((EntityType) TCEntities.SPECIAL_ITEM.get()).m_20615_(level);
        if (entity == null) {
            // FAIL here happens before the block is touched, so the world is unchanged.
            return InteractionResult.FAIL;
        }
        // The entity is centred on the block horizontally and raised 0.3 above its base, with zero
        // velocity so it stays in place.
        entity.m_6034_(at.m_123341_() + 0.5, at.m_123342_() + 0.3, at.m_123343_() + 0.5);
        entity.m_32045_(new ItemStack((ItemLike) TCItems.THAUMONOMICON.get()));
        entity.m_20256_(Vec3.f_82478_);

        // The old state is captured before removal so a failed spawn can put the same block back,
        // with flag 3.
        BlockState old = level.m_8055_(at);
        // could not remove the block
        if (!level.m_7471_(at, false)) {
            return InteractionResult.FAIL;
        }
        if (!level.m_7967_(entity)) {
            // roll back removal
            level.m_7731_(at, old, 3);
            return InteractionResult.FAIL;
        }
        // The sound plays only after both the removal and the spawn succeed.
        level.m_5594_(null, at, TCSounds.WAND.get(), SoundSource.MASTER, 1, 1);
        return InteractionResult.SUCCESS;
    }
}
