/*
 * Scatters blob-shaped deposits through a chunk from a fixed table. Each Deposit gives the block,
 * veins per chunk, vein size and the y range sampled. vein traces a segment through randomly sized
 * spheres and replaces only a stone block, or also a second block when deepOutput is given. Table
 * order fixes the order of random draws, so reordering entries changes where every later vein
 * lands.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/** Populates a chunk with dirt, gravel and ore veins. */
public class ForestOresFeature extends Feature<NoneFeatureConfiguration> {
    /**
     * height is the exclusive bound of a y roll starting at 0; triangular entries add a second
     * such roll.
     */
    private record Deposit(Block block, int count, int size, int height, boolean triangular) {}

    private static final Deposit[] DEPOSITS = {
            new Deposit(Blocks.f_50493_, 20, 32, 256, false),
            new Deposit(Blocks.f_49994_, 10, 32, 256, false),
            new Deposit(Blocks.f_49997_, 20, 16, 128, false),
            new Deposit(Blocks.f_49996_, 20, 8, 64, false),
            new Deposit(Blocks.f_49995_, 2, 8, 32, false),
            new Deposit(Blocks.f_50173_, 8, 7, 16, false),
            new Deposit(Blocks.f_50089_, 1, 7, 16, false),
            new Deposit(Blocks.f_50059_, 1, 6, 16, true)
    };

    public ForestOresFeature() {
        super(NoneFeatureConfiguration.f_67815_);
    }

    @Override
    public boolean m_142674_(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        RandomSource random = context.m_225041_();
        ChunkPos chunkPos = new ChunkPos(context.m_159777_());
        boolean placed = false;
        for(Deposit deposit : DEPOSITS) {
            for(int i = 0; i < deposit.count(); i++) {
                int x = chunkPos.m_45604_() + random.m_188503_(16);
                // Example for the triangular entry: two rolls of 0 to 15 give y 0 to 30, most
                // often near 15.
                int y = random.m_188503_(deposit.height()) + (deposit.triangular() ? random.m_188503_(deposit.height()) : 0);
                int z = chunkPos.m_45605_() + random.m_188503_(16);
                // This overload leaves deepOutput null, so only stone is replaced.
                placed |= vein(context.m_159774_(), random, new BlockPos(x, y, z), deposit.block(), deposit.size());
            }
        }
        return placed;
    }

    static boolean vein(WorldGenLevel world, RandomSource random, BlockPos origin, Block output, int size) {
        return vein(world, random, origin, output, null, size);
    }

    /** Places a vein, replacing stone with stoneOutput and, when given, deepslate with deepOutput. */
    static boolean vein(WorldGenLevel world, RandomSource random, BlockPos origin, Block stoneOutput, Block deepOutput, int size) {
        // The vein's axis is a random horizontal angle in [0, pi). Its endpoints lie size/8 on
        // either side of the origin shifted by 8 on x and z.
        float angle = random.m_188501_() * 3.1415927F;
        double x1 = origin.m_123341_() + 8 + Mth.m_14031_(angle) * size / 8.0F;
        double x2 = origin.m_123341_() + 8 - Mth.m_14031_(angle) * size / 8.0F;
        double z1 = origin.m_123343_() + 8 + Mth.m_14089_(angle) * size / 8.0F;
        double z2 = origin.m_123343_() + 8 - Mth.m_14089_(angle) * size / 8.0F;
        // Each end's y is 0 to 2 blocks below the origin.
        double y1 = origin.m_123342_() + random.m_188503_(3) - 2;
        double y2 = origin.m_123342_() + random.m_188503_(3) - 2;
        boolean placed = false;
        for(int i = 0; i <= size; i++) {
            double cenX = x1 + (x2 - x1) * i / size;
            double cenY = y1 + (y2 - y1) * i / size;
            double cenZ = z1 + (z2 - z1) * i / size;
            double volume = random.m_188500_() * size / 16.0;
            // The sine term peaks at the middle step, so spheres swell toward the centre. Example
            // with size 8: at i = 4 the radius reaches at most (2*0.5+1)/2 = 1.0, and at the ends
            // at most (0.5+1)/2 = 0.75.
            double radius = ((Mth.m_14031_(i * 3.1415927F / size) + 1.0F) * volume + 1.0) / 2.0;
            int minX = Mth.m_14107_(cenX - radius);
            int maxX = Mth.m_14107_(cenX + radius);
            for(int x = minX; x <= maxX; x++) {
                double dx = (x + 0.5 - cenX) / radius;
                // The three tests check x alone, then x with y, then the full squared distance
                // against 1, so whole rows are pruned early.
                if (dx * dx >= 1.0) {
                    continue;
                }
                int minY = Mth.m_14107_(cenY - radius);
                int maxY = Mth.m_14107_(cenY + radius);
                for(int y = minY; y <= maxY; y++) {
                    double dy = (y + 0.5 - cenY) / radius;
                    if (dx * dx + dy * dy >= 1.0) {
                        continue;
                    }
                    int minZ = Mth.m_14107_(cenZ - radius);
                    int maxZ = Mth.m_14107_(cenZ + radius);
                    for(int z = minZ; z <= maxZ; z++) {
                        double dz = (z + 0.5 - cenZ) / radius;
                        if (dx * dx + dy * dy + dz * dz >= 1.0) {
                            continue;
                        }
                        BlockPos pos = new BlockPos(x, y, z);
                        // Positions outside build height or in unloaded chunks are skipped without
                        // ending the vein.
                        if (world.m_151570_(pos) || !world.m_46805_(pos)) {
                            continue;
                        }
                        BlockState existing = world.m_8055_(pos);
                        // Stone becomes stoneOutput, the second block becomes deepOutput only when
                        // deepOutput is non-null, and any other block is left alone.
                        Block substitute = existing.m_60713_(Blocks.f_50069_) ? stoneOutput
                                : deepOutput != null && existing.m_60713_(Blocks.f_152550_) ? deepOutput : null;
                        if (substitute != null) {
                            placed |= DecorationWrites.set(world, pos, substitute.m_49966_(), 2);
                        }
                    }
                }
            }
        }
        return placed;
    }
}
