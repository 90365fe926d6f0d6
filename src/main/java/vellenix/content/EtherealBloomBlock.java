/*
 * A floor-standing flower whose animated block entity cleanses nearby affected biome columns. It
 * needs a sturdy top face beneath it, breaks with drops on a random tick once that support is
 * gone, and burns readily. The ticker hands every tick of its block entity to
 * EtherealBloomBlockEntity.tick.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.common.PlantType;

/** Flower whose block entity cleanses nearby eerie, tainted and magical forest biome columns. */
public class EtherealBloomBlock extends BushBlock implements EntityBlock {
    public EtherealBloomBlock() {
        // Block properties give no collision, instant breaking, random ticking (which drives the
        // support check below) and constant light level 15.
        super(BlockBehaviour.Properties.m_284310_().m_60910_().m_60966_()
            .m_60918_(SoundType.f_56740_).m_60977_().m_60953_(state -> 15));
    }

    @Override
    public RenderShape m_7514_(BlockState state) { return RenderShape.ENTITYBLOCK_ANIMATED; }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Box coordinates are in sixteenths: 1.6 to 14.4 spans 0.1 to 0.9 of a block horizontally,
        // and 12.8 reaches 0.8 of its height.
        return m_49796_(1.6D, 0.0D, 1.6D, 14.4D, 12.8D, 14.4D);
    }

    @Override
    public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) {
        // Placement and survival require the block below to present a sturdy upward face, not any
        // particular soil.
        return level.m_8055_(pos.m_7495_()).m_60783_(level, pos.m_7495_(), Direction.UP);
    }

    @Override
    public PlantType getPlantType(BlockGetter level, BlockPos pos) {
        return PlantType.CAVE;
    }

    @Override
    public void m_213898_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // The bloom is dropped as an item only when a random tick finds its support gone, so the
        // break can lag behind the support being removed.
        if (!state.m_60710_(level, pos)) level.m_46961_(pos, true);
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) { return new EtherealBloomBlockEntity(pos, state); }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // No side check is made, so the ticker runs on both client and server and the entity
        // splits its work itself.
        return type == TCArcane.ETHEREAL_BLOOM_ENTITY.get()
            ? (world, pos, current, tile) -> ((EtherealBloomBlockEntity) tile).tick() : null;
    }

    @Override
    public int getFlammability(BlockState state, BlockGetter level, BlockPos pos, Direction side) { return 100; }

    @Override
    public int getFireSpreadSpeed(BlockState state, BlockGetter level, BlockPos pos, Direction side) { return 60; }
}
