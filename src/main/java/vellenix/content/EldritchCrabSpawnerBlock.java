/*
 * Block that hosts an EldritchCrabSpawnerBlockEntity, renders as a normal model and hands that
 * entity's tick() to the level ticker, leaving tick() to split client and server work. It gives
 * light level 4, and its spawn predicate always returns false. It drops 6 to 10 experience.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class EldritchCrabSpawnerBlock extends BaseEntityBlock {
    public EldritchCrabSpawnerBlock() {
        super(Properties.m_284310_()
                        .m_60913_(15, 30)
                        .m_60955_()
                        .m_60953_(s -> 4)
                        .m_60922_((state, world, pos, type) -> false));
    }

    @Override
    public RenderShape m_7514_(BlockState state) { return RenderShape.MODEL; }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new EldritchCrabSpawnerBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(
            Level pLevel, BlockState pState, BlockEntityType<T> pBlockEntityType) {
        // m_152132_ returns a ticker only when the requested type is the crab spawner entity type,
        // and that ticker calls tick() on the block entity each tick.
        return m_152132_(
                pBlockEntityType,
                TCEldritch.CRAB_SPAWNER_ENTITY.get(),
                (l, p, s, b) -> b.tick()
        );
    }

    @Override
    public int getExpDrop(
            BlockState state, LevelReader world, RandomSource random,
            BlockPos pos, int fortune, int silktouch
    ) { return 6 + random.m_188503_(5); }
}
