/*
 * Game tests for ores placed below height zero. The first test builds a stone and deepslate
 * checkerboard, places one vein and checks that each ore block matches the substrate it replaced;
 * it then checks NaturalOreGeneration.replacement for all eight metadata values. The other two
 * tests fill a wider area with deepslate below zero and stone above, run the full chunk generator
 * with a fixed seed and count ore families by metadata. Config values changed for a test are put
 * back in a finally block so later tests see the original settings.
 */
package vellenix.content;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import vellenix.config.TCConfig;

@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class DeepslateOreGenerationServerTests {
    @GameTest(template = "tree_test_empty", timeoutTicks = 200)
    public static void variantsFollowTheSubstrateAcrossAVein(GameTestHelper test) {
        var level = test.m_177100_();
        var chunk = new ChunkPos(test.m_177449_(BlockPos.f_121853_));
        int originX = chunk.m_45604_();
        int originZ = chunk.m_45605_();
        var center = new BlockPos(originX, -24, originZ);

        // Stone where (x+z+y)&1 is 0 and deepslate otherwise; & binds looser than +, so the sum's
        // parity decides. The low bit still works for negative y, for example x=0, z=0, y=-25
        // gives 1, so deepslate.
        for (int x = 0; x < 16; ++x) {
            for (int z = 0; z < 16; ++z) {
                for (int y = -29; y < -19; ++y) {
                    level.m_7731_(new BlockPos(originX + x, y, originZ + z),
                            ((x + z + y & 1) == 0 ? Blocks.f_50069_ : Blocks.f_152550_).m_49966_(), 2);
                }
            }
        }
        // Seed 9, metadata 2 and size 6, centred at y=-24 in the middle of the filled band -29 to
        // -20.
        test.m_246336_(ForestOresFeature.vein(level, RandomSource.m_216335_(9L), center,
                TCArcane.ore(2), TCArcane.deepslateOre(2), 6), "Mixed-substrate vein is placed below zero");

        int normal = 0;
        int deep = 0;
        for (int x = 0; x < 16; ++x) {
            for (int z = 0; z < 16; ++z) {
                for (int y = -29; y < -19; ++y) {
                    var state = level.m_8055_(new BlockPos(originX + x, y, originZ + z));
                    if (state.m_60713_(TCArcane.ore(2))) {
                        ++normal;
                        test.m_246336_((x + z + y & 1) == 0, "Normal variant follows stone, including negative Y");
                    }
                    if (state.m_60713_(TCArcane.deepslateOre(2))) {
                        ++deep;
                        test.m_246336_((x + z + y & 1) != 0, "Deep variant follows deepslate per vein block");
                    }
                }
            }
        }
        test.m_246336_(normal > 0 && deep > 0, "One vein crosses both substrate types");

        // With the third argument true, deepslate maps to the deep variant and stone to the normal
        // one. With it false, deepslate gets no replacement, and for every metadata the other
        // listed blocks get none.
        for (int metadata = 0; metadata < 8; ++metadata) {
            test.m_246336_(NaturalOreGeneration.replacement(Blocks.f_152550_.m_49966_(), metadata, true).m_60713_(TCArcane.deepslateOre(metadata)), "Each deep variant available");
            test.m_246336_(NaturalOreGeneration.replacement(Blocks.f_50069_.m_49966_(), metadata, true).m_60713_(TCArcane.ore(metadata)), "Each original variant available");
            test.m_246336_(NaturalOreGeneration.replacement(Blocks.f_152550_.m_49966_(), metadata, false) == null, "Branch off remains stone only");
            for (var invalid : List.of(Blocks.f_50752_, Blocks.f_50016_, Blocks.f_49990_, Blocks.f_50089_))
                test.m_246336_(NaturalOreGeneration.replacement(invalid.m_49966_(), metadata, true) == null, "Does not replace other substrates");
        }
        test.m_177412_();
    }

    @GameTest(template = "tree_test_empty", timeoutTicks = 200)
    public static void fullGeneratorPlacesEveryFamilyBelowZero(GameTestHelper test) {
        var level = test.m_177100_();
        var chunk = new ChunkPos(test.m_177449_(BlockPos.f_121853_));
        int originX = chunk.m_45604_();
        int originZ = chunk.m_45605_();
        // Turns on branch features and full infused density for this run and restores both
        // afterwards.
        var branchValue = TCConfig.SERVER.branchFeatures;
        boolean original = branchValue.get();
        var densityValue = TCConfig.SERVER.infusedStoneDensityMultiplier;
        double originalDensity = densityValue.get();

        try {
            branchValue.set(true);
            densityValue.set(1.0D);
            // Fills a 24 by 24 area, wider than the 16-block chunk, so ore that spills past the
            // chunk edge is counted too.
            for (int x = 0; x < 24; ++x) {
                for (int z = 0; z < 24; ++z) {
                    for (int y = -60; y <= 12; ++y) {
                        level.m_7731_(new BlockPos(originX + x, y, originZ + z),
                                (y < 0 ? Blocks.f_152550_ : Blocks.f_50069_).m_49966_(), 2);
                    }
                }
            }
            // Surface heights are read before generation. The index holds x in the low four bits
            // and z above them, so block 35 gives x=3 and z=2.
            int[] surfaces = new int[256];
            for (int block = 0; block < surfaces.length; ++block)
                surfaces[block] = LegacySurfaceHeight.at(level, originX + (block & 15), originZ + (block >> 4));

            NaturalOreGeneration.generate(level, chunk, RandomSource.m_216335_(1056L), true);

            int cinnabar = 0;
            int amber = 0;
            int others = 0;
            for (int x = 0; x < 24; ++x) {
                for (int z = 0; z < 24; ++z) {
                    for (int y = -60; y < 0; ++y) {
                        var block = level.m_8055_(new BlockPos(originX + x, y, originZ + z)).m_60734_();
                        // Metadata 0 counts as cinnabar and 7 as amber. Each amber block must lie
                        // inside the chunk's own 16 by 16 columns and no lower than that column's
                        // surface minus 48.
                        if (block instanceof DeepslateOreBlock ore) {
                            if (ore.metadata() == 0) ++cinnabar;
                            else if (ore.metadata() == 7) {
                                ++amber;
                                test.m_246336_(x < 16 && z < 16 && y >= surfaces[x + z * 16] - 48,
                                        "Amber never generates deeper than surface minus 48");
                            } else ++others;
                        }
                    }
                }
            }
            test.m_246336_(cinnabar > 0 && amber > 0 && others > 0, "All three ore families generated in negative-height deepslate");
        } finally {
            branchValue.set(original);
            densityValue.set(originalDensity);
        }
        test.m_177412_();
    }

    @GameTest(template = "tree_test_empty", timeoutTicks = 200)
    public static void zeroDensityDisablesOnlyInfusedOre(GameTestHelper test) {
        var level = test.m_177100_();
        var chunk = new ChunkPos(test.m_177449_(BlockPos.f_121853_));
        int originX = chunk.m_45604_();
        int originZ = chunk.m_45605_();
        var config = TCConfig.SERVER;
        boolean original = config.branchFeatures.get();
        double originalDensity = config.infusedStoneDensityMultiplier.get();
        try {
            config.branchFeatures.set(true);
            // With density 0 the scan covers the whole band up to y=12 and matches LegacyOreBlock,
            // so normal and deep variants are both checked, and only metadata 0 or 7 may appear.
            config.infusedStoneDensityMultiplier.set(0D);
            for (int x = 0; x < 24; ++x) {
                for (int z = 0; z < 24; ++z) {
                    for (int y = -60; y <= 12; ++y) {
                        level.m_7731_(new BlockPos(originX + x, y, originZ + z), (y < 0 ? Blocks.f_152550_ : Blocks.f_50069_).m_49966_(), 2);
                    }
                }
            }
            NaturalOreGeneration.generate(level, chunk, RandomSource.m_216335_(1056L), true);
            int other = 0;
            for (int x = 0; x < 24; ++x) {
                for (int z = 0; z < 24; ++z) {
                    for (int y = -60; y <= 12; ++y) {
                        if (level.m_8055_(new BlockPos(originX + x, y, originZ + z)).m_60734_() instanceof LegacyOreBlock ore) {
                            test.m_246336_(ore.metadata() == 0 || ore.metadata() == 7, "Zero density prevents all six infused variants");
                            ++other;
                        }
                    }
                }
            }
            test.m_246336_(other > 0, "Cinnabar/amber still generate");
        } finally {
            config.branchFeatures.set(original);
            config.infusedStoneDensityMultiplier.set(originalDensity);
        }
        test.m_177412_();
    }
}
