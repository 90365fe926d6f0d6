/*
 * Aura node block with no collision whose block entity does the rendering, and which destroys
 * itself when its support fails. On a server neighbour change it checks for a stabilizer below and
 * a converter above. Collapse removes the node, sets off an explosion that breaks no blocks and
 * scatters flux goo and gas into nearby air. A static set of collapses in progress stops the
 * updates collapse itself causes from restarting it at the same place.
 */
package vellenix.content;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class EnergizedNodeBlock extends BaseEntityBlock {

    /**
     * Keys pair the level with an immutable position, so the same coordinates in another level are
     * not blocked.
     */
    private static final Set<Collapsing> COLLAPSING = new HashSet<>();

    public EnergizedNodeBlock() {
        super(BlockBehaviour.Properties.m_284310_()
                .m_60913_(2.0F, 200.0F).m_60910_().m_60955_()
                .m_60953_(state -> 8).m_222994_());
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Box units are sixteenths of a block, so this is a centred cube from 0.3 to 0.7.
        return m_49796_(4.8D, 4.8D, 4.8D, 11.2D, 11.2D, 11.2D);
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new EnergizedNodeBlockEntity(pos, state);
    }

    /**
     * Collapses the node when the stabilizer below is powered, or when the stabilizer
     * below or the converter above is missing.
     */
    @Override
    public void m_6861_(BlockState state, Level level, BlockPos pos, Block block,
                                BlockPos fromPos, boolean moving) {
        // Skip when either neighbour can't be read as loaded, so an unloaded position isn't taken
        // as a missing stabilizer or converter.
        if (level.f_46443_ || !level.m_46805_(pos.m_7495_()) || !level.m_46805_(pos.m_7494_())) {
            return;
        }

        if (level.m_276867_(pos.m_7495_())
                || !(level.m_7702_(pos.m_7495_()) instanceof NodeStabilizerBlockEntity)
                || !(level.m_7702_(pos.m_7494_()) instanceof NodeConverterBlockEntity)) {
            collapse(level, pos);
        }
    }

    public static void collapse(Level level, BlockPos pos) {
        if (level.f_46443_ || !level.m_46805_(pos)) {
            return;
        }

        Collapsing collapsing = new Collapsing(level, pos.m_7949_());
        // Removing the block and the explosion fire neighbour updates that can reach collapse
        // again; a failed add means this position is already collapsing.
        if (!COLLAPSING.add(collapsing)) {
            return;
        }

        try {
            level.m_7471_(pos, false);
            // Power 3 explosion at the block centre with interaction NONE, so it breaks no blocks.
            level.m_254849_(null, pos.m_123341_() + 0.5D, pos.m_123342_() + 0.5D,
                    pos.m_123343_() + 0.5D, 3.0F, Level.ExplosionInteraction.NONE);
            for (int count = 0; count < 50; count++) {
                // Each axis offset is the difference of two 0..7 rolls, so it spans -7..7 with
                // small offsets most likely; only empty targets are filled.
                BlockPos target = pos.m_7918_(level.f_46441_.m_188503_(8) - level.f_46441_.m_188503_(8),
                        level.f_46441_.m_188503_(8) - level.f_46441_.m_188503_(8),
                        level.f_46441_.m_188503_(8) - level.f_46441_.m_188503_(8));
                if (level.m_46859_(target)) {
                    // Targets below the node get goo; targets level with it or above get gas, each
                    // at quanta 9.
                    FiniteFluidBlock flux = target.m_123342_() < pos.m_123342_()
                            ? (FiniteFluidBlock) TCArcane.FLUX_GOO.get()
                            : (FiniteFluidBlock) TCArcane.FLUX_GAS.get();
                    level.m_7731_(target, flux.m_49966_().m_61124_(FiniteFluidBlock.QUANTA, 9), 3);
                }
            }
        } finally {
            // Clears the key even if placement throws, so later collapses here still run.
            COLLAPSING.remove(collapsing);
        }
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // A ticker is returned only for the energized node entity type.
        return m_152132_(type, TCArcane.ENERGIZED_NODE_ENTITY.get(),
                (nodeLevel, pos, nodeState, entity) -> entity.tick());
    }

    private record Collapsing(Level level, BlockPos pos) {
    }
}
