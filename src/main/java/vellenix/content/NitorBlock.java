/*
 * Defines a light-emitting block with no collision and no rendered model, whose visible presence
 * comes entirely from particles. Each placed block gets a NitorBlockEntity; on the client a ticker
 * bound to that entity emits particles every tick with the flag false, and the random display tick
 * emits them again with the flag true. The server side receives no ticker.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import vellenix.client.NitorParticles;

/** Nitor: full light, no collision, invisible render shape. */
public class NitorBlock extends BaseEntityBlock {
    public NitorBlock() {
        // The light function returns 15 for every state, and the custom SoundType has volume 0, so
        // its sounds play with zero volume.
        super(BlockBehaviour.Properties.m_284310_().m_60978_(0)
                .m_60918_(new SoundType(0, 1,
                        SoundEvents.f_12639_, SoundEvents.f_12591_,
                        SoundEvents.f_12642_, SoundEvents.f_12641_,
                        SoundEvents.f_12640_))
                .m_60910_().m_60955_().m_60953_(s -> 15));
    }

    /**
     * INVISIBLE skips model rendering, which leaves the particles as the only visuals.
     */
    public RenderShape m_7514_(BlockState state) { return RenderShape.INVISIBLE; }
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        // m_49796_ takes pixel coordinates from 0 to 16, so this is a centred cube 6.4 pixels
        // wide, about 0.4 of a block.
        return m_49796_(4.8, 4.8, 4.8, 11.2, 11.2, 11.2);
    }

    @Override public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new NitorBlockEntity(pos, state);
    }

    @Override public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state,
                                                                                 BlockEntityType<T> type) {
        // f_46443_ is true only on the client, so the server gets null and never ticks; m_152132_
        // yields the lambda only when the requested type matches NITOR_ENTITY.
        return level.f_46443_ ? m_152132_(type, TCArcane.NITOR_ENTITY.get(), (world, pos, s, nitor) ->
                NitorParticles.emit(world, pos, false)) : null;
    }

    @Override public void m_214162_(BlockState state, Level level, BlockPos pos,
                                           RandomSource random) {
        // Random display ticks call emit with true, separate from the per-tick ticker call that
        // passes false.
        NitorParticles.emit(level, pos, true);
    }
}
