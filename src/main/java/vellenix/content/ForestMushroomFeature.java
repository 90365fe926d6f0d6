/*
 * Grows occasional giant mushrooms on a 4x4 grid of jittered columns, each with a 1-in-40 chance.
 * grow checks build limits and the whole stem-and-cap volume first, then the soil below; any
 * failure returns before a block is written. Only after all checks pass does it write the cap and
 * then the stem, using face flags from faces. A red mushroom gets a four-layer hollow domed cap
 * and a brown one gets a single flat layer of radius 3.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HugeMushroomBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/** Giant red or brown mushroom built from mushroom blocks. */
public class ForestMushroomFeature extends Feature<NoneFeatureConfiguration> {
    public ForestMushroomFeature() {
        super(NoneFeatureConfiguration.f_67815_);
    }

    @Override
    public boolean m_142674_(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        WorldGenLevel world = context.m_159774_();
        RandomSource random = context.m_225041_();
        ChunkPos chunkPos = new ChunkPos(context.m_159777_());
        boolean placed = false;
        for(int gridX = 0; gridX < 4; gridX++) {
            for(int gridZ = 0; gridZ < 4; gridZ++) {
                // Cells are 4 blocks apart starting 9 blocks in, with 0 to 2 blocks of jitter, so
                // x and z span 9 to 23 past the chunk's minimum corner.
                int x = chunkPos.m_45604_() + gridX * 4 + 9 + random.m_188503_(3);
                int z = chunkPos.m_45605_() + gridZ * 4 + 9 + random.m_188503_(3);
                int surface = LegacySurfaceHeight.at(world, x, z);
                // Each of the 16 cells draws its jitter and this roll whether or not it grows, so
                // the random sequence per cell stays fixed.
                if (random.m_188503_(40) == 0) {
                    placed |= grow(world, new BlockPos(x, surface, z), random);
                }
            }
        }
        return placed;
    }

    static boolean grow(WorldGenLevel world, BlockPos origin, RandomSource random) {
        boolean red = random.m_188503_(2) == 1;
        // Height is 4 to 6; the build-limit test also leaves room for one layer above it.
        int height = 4 + random.m_188503_(3);
        if (origin.m_123342_() <= world.m_141937_() || origin.m_123342_() + height + 1 >= world.m_151558_()) {
            return false;
        }
        // The clearance scan covers height+2 layers. Layers 0 to 3 check only the stem column and
        // the rest check a 7x7 square. Any unloaded block, or any block that is neither air nor
        // tagged, cancels the mushroom.
        for(int y = 0; y <= height + 1; y++) {
            int radius = y <= 3 ? 0 : 3;
            for(int x = -radius; x <= radius; x++) {
                for(int z = -radius; z <= radius; z++) {
                    BlockPos pos = origin.m_7918_(x, y, z);
                    if (!world.m_46805_(pos)) {
                        return false;
                    }
                    BlockState state = world.m_8055_(pos);
                    if (!state.m_60795_() && !state.m_204336_(BlockTags.f_13035_)) {
                        return false;
                    }
                }
            }
        }
        // Soil is checked only after clearance passes, against five listed blocks.
        BlockState soil = world.m_8055_(origin.m_7495_());
        if (!soil.m_60713_(Blocks.f_50493_) && !soil.m_60713_(Blocks.f_50546_) && !soil.m_60713_(Blocks.f_50599_) && !soil.m_60713_(Blocks.f_50440_) && !soil.m_60713_(Blocks.f_50195_)) {
            return false;
        }
        // Example for height 5: a red cap spans y 2 to 5, radius 2 on y 2 to 4 and radius 1 on
        // top; a brown cap is one radius-3 layer at y 5.
        int capStart = red ? height - 3 : height;
        for(int y = capStart; y <= height; y++) {
            int radius = red ? (y < height ? 2 : 1) : 3;
            for(int x = -radius; x <= radius; x++) {
                for(int z = -radius; z <= radius; z++) {
                    boolean west = x == -radius;
                    boolean east = x == radius;
                    boolean north = z == -radius;
                    boolean south = z == radius;
                    // Corner trimming applies to every brown layer and to red layers below the
                    // top, so the radius-1 red top keeps its full 3x3 square.
                    if (!red || y < height) {
                        // Cut the corners and mark the blocks next to them as edges.
                        if ((west || east) && (north || south)) {
                            continue;
                        }
                        // Example with radius 3: the block at x -2, z -3 is flagged west as well
                        // as north, because the corner to its west was cut.
                        if (x == -radius + 1 && (north || south)) {
                            west = true;
                        }
                        if (x == radius - 1 && (north || south)) {
                            east = true;
                        }
                        if (z == -radius + 1 && (west || east)) {
                            north = true;
                        }
                        if (z == radius - 1 && (west || east)) {
                            south = true;
                        }
                    }
                    // Below the top layer only edge blocks are placed, which leaves red caps
                    // hollow; the top layer, including the whole brown cap, is filled.
                    if (y < height && !west && !east && !north && !south) {
                        continue;
                    }
                    BlockPos pos = origin.m_7918_(x, y, z);
                    // Existing blocks that pass this state check are left in place instead of
                    // being overwritten.
                    if (world.m_8055_(pos).m_60804_(world, pos)) {
                        continue;
                    }
                    DecorationWrites.set(world, pos, faces((red ? Blocks.f_50181_ : Blocks.f_50180_).m_49966_(), west, east, north, south, true), 2);
                }
            }
        }
        // The stem fills y 0 to height-1 with all four side faces and no top, so the cap's top
        // layer sits directly above it.
        for(int stem = 0; stem < height; stem++) {
            BlockPos pos = origin.m_6630_(stem);
            if (!world.m_8055_(pos).m_60804_(world, pos)) {
                DecorationWrites.set(world, pos, faces(Blocks.f_50182_.m_49966_(), true, true, true, true, false), 2);
            }
        }
        // The result means the checks passed; the write results are not consulted.
        return true;
    }

    /**
     * Sets the five given face flags and forces the remaining face property to false.
     */
    private static BlockState faces(BlockState state, boolean west, boolean east, boolean north, boolean south, boolean top) {
        return state.m_61124_(HugeMushroomBlock.f_54130_, west)
                .m_61124_(HugeMushroomBlock.f_54128_, east)
                .m_61124_(HugeMushroomBlock.f_54127_, north)
                .m_61124_(HugeMushroomBlock.f_54129_, south)
                .m_61124_(HugeMushroomBlock.f_54131_, top)
                .m_61124_(HugeMushroomBlock.f_54132_, false);
    }
}
