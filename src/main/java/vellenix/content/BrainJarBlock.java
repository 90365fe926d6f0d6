/*
 * Defines a jar block backed by BrainJarBlockEntity, which holds experience and does the actual
 * work. The block forwards right-clicks to release, comparator reads to comparator, removal to
 * broken and ticking to the entity's tick. Client-side display ticks show particles once stored
 * experience reaches the entity's capacity. It also gives a fixed enchanting power bonus and a jar
 * item when broken in creative.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.common.util.ForgeSoundType;

import vellenix.client.MirrorTransferParticles;

public class BrainJarBlock extends BaseEntityBlock {
    public BrainJarBlock() {
        super(BlockBehaviour.Properties.m_284310_().m_60978_(0.3F).m_60955_().m_60953_(state -> 9)
                .m_60918_(new ForgeSoundType(1F, 1F, TCSounds.JAR, TCSounds.JAR, TCSounds.JAR, TCSounds.JAR, TCSounds.JAR)));
    }

    @Override public RenderShape m_7514_(BlockState state) { return RenderShape.MODEL; }

    @Override public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Box from 3 to 13 on x and z and 0 to 12 on y, in sixteenths of a block.
        return m_49796_(3, 0, 3, 13, 12, 13);
    }

    @Override public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // This other shape is a full block, unlike the jar-sized box above.
        return Shapes.m_83144_();
    }

    @Override public BlockEntity m_142194_(BlockPos pos, BlockState state) { return new BrainJarBlockEntity(pos, state); }

    @Override public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // Returns a ticker only when the requested type is the brain jar entity type; it calls the
        // entity's tick on whichever side asks for it.
        return m_152132_(type, TCArcane.BRAIN_JAR_ENTITY.get(), (world, pos, block, entity) -> entity.tick());
    }

    @Override public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
        // Creative breaking normally yields no drops, so on the server a jar item is dropped
        // explicitly before the usual break handling.
        if (!level.f_46443_ && player.m_150110_().f_35937_)
            m_49840_(level, pos, new ItemStack(TCItems.BRAIN_JAR.get()));
        super.m_5707_(level, pos, state, player);
    }

    @Override public boolean m_7278_(BlockState state) { return true; }

    @Override public int m_6782_(BlockState state, Level level, BlockPos pos) {
        // Levels without a jar entity at pos read 0.
        return level.m_7702_(pos) instanceof BrainJarBlockEntity jar ? jar.comparator() : 0;
    }

    @Override public float getEnchantPowerBonus(BlockState state, LevelReader level, BlockPos pos) { return 2F; }

    @Override public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                           InteractionHand hand, BlockHitResult hit) {
        if (level.m_7702_(pos) instanceof BrainJarBlockEntity jar) {
            // release runs on both sides; only the client plays the jar sound, and the result is a
            // success that is marked per side.
            jar.release();
            if (level.f_46443_)
                level.m_7785_(pos.m_123341_() + .5, pos.m_123342_() + .5, pos.m_123343_() + .5,
                        TCSounds.JAR.get(), SoundSource.BLOCKS, 0.2F, 1F, false);
            return InteractionResult.m_19078_(level.f_46443_);
        }
        return InteractionResult.PASS;
    }

    @Override public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState next, boolean moving) {
        // broken is called only when the block is replaced by a different block, not when only its
        // state changes.
        if (!state.m_60713_(next.m_60734_()) && level.m_7702_(pos) instanceof BrainJarBlockEntity jar) jar.broken();
        super.m_6810_(state, level, pos, next, moving);
    }

    @Override public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // Particles show only while stored experience is at least CAPACITY.
        if (level.m_7702_(pos) instanceof BrainJarBlockEntity jar && jar.experience() >= BrainJarBlockEntity.CAPACITY)
            MirrorTransferParticles.brainFull(level, pos);
    }
}
