package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * The old river-bed deposits: three sand disks, one clay disk and one gravel disk per chunk, each
 * laid only under water.
 */
public class ForestSedimentsFeature extends Feature<NoneFeatureConfiguration> {
    public ForestSedimentsFeature() {
        super(NoneFeatureConfiguration.f_67815_);
    }

    @Override
    public boolean m_142674_(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        WorldGenLevel level = context.m_159774_();
        RandomSource random = context.m_225041_();
        ChunkPos chunk = new ChunkPos(context.m_159777_());
        boolean placed = false;
        // Sand is laid first, then clay, then gravel. Clay only replaces dirt, so it never covers
        // sand. Gravel and sand skip clay, so clay laid earlier survives gravel.
        for (BlockState deposit : new BlockState[]{Blocks.f_49992_.m_49966_(), Blocks.f_49992_.m_49966_(),
                Blocks.f_49992_.m_49966_(), Blocks.f_50129_.m_49966_(), Blocks.f_49994_.m_49966_()}) {
            int x = chunk.m_45604_() + 8 + random.m_188503_(16);
            int z = chunk.m_45605_() + 8 + random.m_188503_(16);
            // A dry column fails the water check in disk and places nothing. The rolls for that
            // deposit are still used up.
            placed |= disk(level, random, bottom(level, x, z), deposit);
        }
        return placed;
    }

    /** The lowest water block of the column's top pool, or the air above the ground when dry. */
    public static BlockPos bottom(WorldGenLevel level, int x, int z) {
        BlockPos pos = new BlockPos(x, LegacySurfaceHeight.nonAirTop(level, x, z), z);
        // Steps down while the block below is water and stops at the world's lowest level. A
        // column with no water underneath keeps its starting height.
        while (pos.m_123342_() > level.m_141937_() && level.m_6425_(pos.m_7495_()).m_205070_(FluidTags.f_13131_))
            pos = pos.m_7495_();
        return pos;
    }

    /**
     * A circular disk around a submerged centre. Clay replaces dirt (any variant) and keeps grass;
     * sand and gravel replace dirt and grass but never an earlier clay deposit.
     */
    public static boolean disk(WorldGenLevel level, RandomSource random, BlockPos center, BlockState deposit) {
        // The centre must itself be water, which is why bottom returns the lowest water block
        // rather than the ground.
        if (!level.m_6425_(center).m_205070_(FluidTags.f_13131_)) return false;
        boolean clay = deposit.m_60713_(Blocks.f_50129_);
        int size = clay ? 4 : deposit.m_60713_(Blocks.f_49994_) ? 6 : 7;
        // Radius is 2 to 3 for clay, 2 to 5 for gravel and 2 to 6 for sand. Clay is 3 layers deep
        // and the others are 5.
        int radius = random.m_188503_(size - 2) + 2, thickness = clay ? 1 : 2;
        boolean placed = false;
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                // Corners outside the circle are skipped. For radius 3, an offset of 2,2 gives 8
                // and stays, while 3,1 gives 10 and is dropped.
                if (dx * dx + dz * dz > radius * radius) continue;
                for (int dy = -thickness; dy <= thickness; dy++) {
                    BlockPos pos = center.m_7918_(dx, dy, dz);
                    BlockState old = level.m_8055_(pos);
                    // Both dirt variants count. Grass is also replaced, except by clay.
                    boolean dirt = old.m_60713_(Blocks.f_50493_) || old.m_60713_(Blocks.f_50546_);
                    if (dirt || !clay && old.m_60713_(Blocks.f_50440_))
                        placed |= DecorationWrites.set(level, pos, deposit, 2);
                }
            }
        }
        return placed;
    }
}
