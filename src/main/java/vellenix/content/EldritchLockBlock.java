/*
 * Block holding an EldritchLockBlockEntity, which is started by using a runed tablet on it. On
 * placement it faces the reverse of the placer's direction, and its ticker forwards to
 * EldritchLockBlockEntity.tick. While the entity's count is 0 or higher the block emits spark
 * particles. Activation goes through the entity, which refuses it once counting has begun.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;

import vellenix.client.EldritchSparkParticles;

public class EldritchLockBlock extends BaseEntityBlock {
    public static final DirectionProperty FACING = BlockStateProperties.f_61374_;

    public EldritchLockBlock() {
        super(BlockBehaviour.Properties.m_284310_().m_60913_(-1.0f, Float.MAX_VALUE)
                .m_60955_().m_60918_(SoundType.f_56742_)
                .m_60953_(state -> 5).m_60922_((state, level, pos, entity) -> false));
        // The default state faces NORTH until m_5573_ sets the facing on placement.
        m_49959_(f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACING);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        return m_49966_().m_61124_(FACING, context.m_8125_().m_122424_());
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // Sparks appear only once the lock has been activated (count 0 or more). Each spark
        // appears at a random point inside the block cell, with the second float argument varied
        // between 0.65 and 0.75.
        if (level.m_7702_(pos) instanceof EldritchLockBlockEntity lock && lock.count() >= 0)
            EldritchSparkParticles.emit(level, pos.m_123341_() + random.m_188501_(),
                    pos.m_123342_() + random.m_188501_(), pos.m_123343_() + random.m_188501_(),
                    0.5f, 0.65f + random.m_188501_() * 0.1f, 1.0f, 1.0f, 0.8f);
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new EldritchLockBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state,
                                                                  BlockEntityType<T> type) {
        // The helper returns a ticker only when the requested type is LOCK_ENTITY. The lambda
        // ignores world, pos and state and calls lock.tick, which does its own side checks.
        return m_152132_(type, TCEldritch.LOCK_ENTITY.get(),
                (world, pos, current, lock) -> lock.tick());
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                     InteractionHand hand, BlockHitResult hit) {
        // This branch needs a held RUNED_TABLET and an inactive lock (count below 0); every other
        // use returns PASS.
        if (player.m_21120_(hand).m_150930_(TCEldritch.RUNED_TABLET.get()) &&
                level.m_7702_(pos) instanceof EldritchLockBlockEntity lock && lock.count() < 0) {
            // The tablet is consumed only where f_46443_ is false, and only if activate reports
            // success, so a failed activation keeps the item.
            if (!level.f_46443_ && lock.activate()) player.m_21120_(hand).m_41774_(1);
            // Both sides return the m_19078_ result built from the f_46443_ flag.
            return InteractionResult.m_19078_(level.f_46443_);
        }
        return InteractionResult.PASS;
    }
}
