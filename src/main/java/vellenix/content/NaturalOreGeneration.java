/*
 * Scatters cinnabar, amber and infused-stone ore into one chunk by one of two strategies chosen by
 * a config flag. The legacy path places single cinnabar and amber blocks at uniform random spots
 * and grows infused-stone veins. The expanded path first samples the surface height of all 256
 * columns, then hands per-column height bands to ExpandedOreDistribution, which picks the attempt
 * count, column and height. Every feature is first gated by enabled(), which on a non-fresh pass
 * also requires the feature's regenerate switch.
 */
package vellenix.content;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import vellenix.config.TCConfig;

/** Places cinnabar, amber and infused stone ores in a chunk. */
public class NaturalOreGeneration {
    private NaturalOreGeneration() {}

    /**
     * A fresh chunk needs only the generate switch; with fresh false the regenerate switch must
     * also be on, so each feature can be generated without ever being added to chunks again.
     */
    private static boolean enabled(TCConfig.WorldFeature feature, boolean fresh) {
        return TCConfig.SERVER.generates(feature) && (fresh || TCConfig.SERVER.regenerates(feature));
    }

    /**
     * Writes ore variant meta only when m_151570_ is false for pos and the block there is
     * Blocks.f_50069_; any other host is skipped silently, so many attempts place nothing.
     */
    private static void single(WorldGenLevel level, BlockPos pos, int meta, int flags) {
        if (!level.m_151570_(pos) && level.m_8055_(pos).m_60713_(Blocks.f_50069_)) {
            DecorationWrites.set(level, pos, TCArcane.ore(meta).m_49966_(), flags);
        }
    }

    public static void generate(WorldGenLevel level, ChunkPos chunk, RandomSource rand, boolean fresh) {
        if (TCConfig.SERVER.revival.expandedOres.get()) {
            expanded(level, chunk, rand, fresh);
            return;
        }
        int baseX = chunk.m_45604_();
        int baseZ = chunk.m_45605_();

        if (enabled(TCConfig.WorldFeature.CINNABAR_ORE, fresh)) {
            // rand.m_188503_(n) yields 0..n-1, so x and z stay inside the chunk's 16x16 columns
            // and y spans 0..50.
            for (int i = 0; i < 18; ++i) single(level, new BlockPos(baseX + rand.m_188503_(16), rand.m_188503_(51),
                    baseZ + rand.m_188503_(16)), 0, 2);
        }
        if (enabled(TCConfig.WorldFeature.AMBER_ORE, fresh)) {
            for (int i = 0; i < 20; ++i) {
                int x = baseX + rand.m_188503_(16), z = baseZ + rand.m_188503_(16);
                // y lands 0..24 blocks below the sampled surface height.
                int y = LegacySurfaceHeight.at(level, x, z) - rand.m_188503_(25);
                single(level, new BlockPos(x, y, z), 7, 2);
            }
        }
        if (enabled(TCConfig.WorldFeature.INFUSED_STONE, fresh)) {
            int chance = infusedAttempts(rand);
            for (int i = 0; i < chance; ++i) {
                int x = baseX + rand.m_188503_(16), z = baseZ + rand.m_188503_(16);
                // Math.max keeps the bound at least 5, because a non-positive bound would throw;
                // with surface 70 the bound is 65 and y is 0..64.
                int y = rand.m_188503_(Math.max(5, LegacySurfaceHeight.at(level, x, z) - 5));
                int meta = 1 + rand.m_188503_(6);
                // With one chance in three, the random aspect 1..6 is replaced by one drawn from
                // the biome node's aspect tags; an empty tag list draws a fresh random aspect, and
                // an unrecognised tag keeps the earlier one.
                if (rand.m_188503_(3) == 0) {
                    List<String> tags = LegacyBiomeProfiles.get(level.m_204166_(new BlockPos(x, 0, z)))
                            .node().aspectTags();
                    String tag = tags.isEmpty() ? null : tags.get(rand.m_188503_(tags.size()));
                    if (tag == null) meta = 1 + rand.m_188503_(6);
                    else meta = switch (tag) { case "aer" -> 1; case "ignis" -> 2; case "aqua" -> 3;
                        case "terra" -> 4; case "ordo" -> 5; case "perditio" -> 6; default -> meta; };
                }
                ForestOresFeature.vein(level, rand, new BlockPos(x, y, z), TCArcane.ore(meta), 6);
            }
        }
    }

    /**
     * Turns 8 x the density multiplier into a whole count, using the fraction as a probability:
     * multiplier 1.3 gives raw 10.4, so 10 attempts plus an eleventh with chance 0.4; a multiplier
     * of 0 gives 0.
     */
    private static int infusedAttempts(RandomSource rand) {
        double raw = 8.0 * TCConfig.SERVER.infusedStoneDensityMultiplier.get();
        int fixed = (int) Math.floor(raw);
        return fixed + (raw > fixed && rand.m_188500_() < raw - fixed ? 1 : 0);
    }

    /**
     * Returns the ore state for a host block, or null when the host must stay untouched; with
     * deepAllowed false only Blocks.f_50069_ qualifies.
     */
    static BlockState replacement(net.minecraft.world.level.block.state.BlockState state,
                                  int ore, boolean deepAllowed) {
        if (state.m_60713_(Blocks.f_50069_)) return TCArcane.ore(ore).m_49966_();
        if (deepAllowed && state.m_60713_(Blocks.f_152550_)) {
            return TCArcane.deepslateOre(ore).m_49966_();
        }
        return null;
    }

    private static void expanded(WorldGenLevel level, ChunkPos chunk, RandomSource rand,
                                 boolean fresh) {
        boolean cinnabar = enabled(TCConfig.WorldFeature.CINNABAR_ORE, fresh);
        boolean amber = enabled(TCConfig.WorldFeature.AMBER_ORE, fresh);
        // A density multiplier of zero or below switches infused stone off here, so no bands are
        // built for it.
        boolean infused = enabled(TCConfig.WorldFeature.INFUSED_STONE, fresh)
                && TCConfig.SERVER.infusedStoneDensityMultiplier.get() > 0.0;
        if (!cinnabar && !amber && !infused) return;
        int baseX = chunk.m_45604_(), baseZ = chunk.m_45605_();
        int min = level.m_141937_(), max = level.m_151558_();
        // Column index i maps to x = i & 15, z = i >> 4; for example i = 37 is x 5, z 2. The array
        // stays all zero when only cinnabar runs, since its bands ignore surfaces.
        int[] surfaces = new int[256];
        if (amber || infused) {
            for (int i = 0; i < 256; i++) {
                surfaces[i] = LegacySurfaceHeight.at(level, baseX + (i & 15), baseZ + (i >> 4));
            }
        }
        if (cinnabar) expandedDeposits(level, chunk, rand, min, max, surfaces, 0, 18);
        if (amber) expandedDeposits(level, chunk, rand, min, max, surfaces, 7, 40);
        if (infused) expandedDeposits(level, chunk, rand, min, max, surfaces, 1, 8);
    }

    private static void expandedDeposits(WorldGenLevel level, ChunkPos chunk, RandomSource rand,
                                         int min, int max, int[] surfaces,
                                         int ore, int attempts) {
        int trials = attempts;
        ExpandedOreDistribution.Band[] bands = new ExpandedOreDistribution.Band[256];
        // The ore id selects the band: 0 is cinnabar, 7 is amber, and any other value gets the
        // infused band.
        for (int i = 0; i < 256; i++) bands[i] = ore == 0
                ? ExpandedOreDistribution.cinnabar(min, max)
                : ore == 7
                ? ExpandedOreDistribution.amber(min, max, surfaces[i])
                : ExpandedOreDistribution.infused(min, max, surfaces[i]);
        // Only infused stone scales its attempts by the density multiplier; the other two pass
        // 1.0, and the distribution then derives the real trial count from one random double.
        ExpandedOreDistribution distribution = new ExpandedOreDistribution(
                bands, trials, ore == 1
                ? TCConfig.SERVER.infusedStoneDensityMultiplier.get() : 1.0);
        trials = distribution.attempts(rand.m_188500_());
        for (int i = 0; i < trials; i++) {
            int column = distribution.column(rand.m_188500_());
            ExpandedOreDistribution.Band band = distribution.band(column);
            int x = chunk.m_45604_() + (column & 15), z = chunk.m_45605_() + (column >> 4);
            // y is uniform in [minimum, minimum + span), so span must be positive.
            int y = band.minimum() + rand.m_188503_(band.span());
            BlockPos pos = new BlockPos(x, y, z);
            // Cinnabar and amber place single blocks and accept both host types through
            // replacement(); infused stone grows six-block veins and receives both the plain and
            // the deepslate ore variant.
            if (ore == 0 || ore == 7) {
                net.minecraft.world.level.block.state.BlockState state = replacement(
                        level.m_8055_(pos), ore, true);
                if (state != null) DecorationWrites.set(level, pos, state, 2);
            } else {
                int meta = 1 + rand.m_188503_(6);
                if (rand.m_188503_(3) == 0) {
                    List<String> tags = LegacyBiomeProfiles.get(level.m_204166_(new BlockPos(x, 0, z)))
                            .node().aspectTags();
                    String tag = tags.isEmpty() ? null : tags.get(rand.m_188503_(tags.size()));
                    if (tag == null) meta = 1 + rand.m_188503_(6);
                    else meta = switch (tag) { case "aer" -> 1; case "ignis" -> 2; case "aqua" -> 3;
                        case "terra" -> 4; case "ordo" -> 5; case "perditio" -> 6; default -> meta; };
                }
                ForestOresFeature.vein(level, rand, pos, TCArcane.ore(meta),
                        TCArcane.deepslateOre(meta), 6);
            }
        }
    }
}
