/*
 * GameTests that check how the Thaumcraft biomes reach the overworld through TerraBlender and that
 * the legacy biome source still decodes. The first test checks the climate mapping and weight
 * limits of ThaumcraftBiomeRegion and the codec round trip. The second searches real terrain for
 * both biomes, and the third compares sampled frequencies across four seeds with an estimate built
 * from the legacy weights. The fourth places the forest tree feature and inspects the blocks. Each
 * check goes through m_246336_ with a message, and a test that reaches its end logs a
 * TC_BIOME_PASS marker before calling m_177412_.
 */
package vellenix.content;

import com.mojang.datafixers.util.Pair;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.TreeMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.QuartPos;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.biome.MultiNoiseBiomeSource;
import net.minecraft.world.level.biome.MultiNoiseBiomeSourceParameterLists;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.LegacyRandomSource;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import terrablender.api.Region;
import terrablender.api.RegionType;
import terrablender.api.Regions;
import terrablender.worldgen.IExtendedParameterList;

/**
 * Templates are looked up without a class-name prefix, so wand_test_empty and tree_test_empty name
 * the structures directly.
 */
@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class NaturalBiomeServerTests {

    // Codec/partition, replacement contract, and runtime configuration.
    @GameTest(template = "wand_test_empty", timeoutTicks = 600)
    public static void naturalBiomeWeightsCodecAndGenerator(GameTestHelper test) {
        RegistryAccess access = test.m_177100_().m_9598_();
        Registry<Biome> biomes = access.m_175515_(Registries.f_256952_);
        List<Pair<Climate.ParameterPoint, ResourceKey<Biome>>> vanilla = new ArrayList<>();
        // vanillaBiomes and addBiomes must emit entries in the same order and count, because the
        // loop below compares them index by index.
        ThaumcraftBiomeRegion.vanillaBiomes(vanilla::add);
        // Separate instance built with the production forest weight of 5.
        ThaumcraftBiomeRegion region = new ThaumcraftBiomeRegion(TCBiomes.MAGICAL_FOREST, 5);
        List<Pair<Climate.ParameterPoint, ResourceKey<Biome>>> mapped = new ArrayList<>();
        region.addBiomes(biomes, mapped::add);
        test.m_246336_(vanilla.size() == mapped.size(), "Complete climate partition is preserved");
        int replaced = 0;
        for (int i = 0; i < vanilla.size(); i++) {
            var before = vanilla.get(i);
            var after = mapped.get(i);
            test.m_246336_(before.getFirst().equals(after.getFirst()), "Native climate shape is unchanged");
            boolean forest = ThaumcraftBiomeRegion.usesForestClimate(before.getSecond());
            // Each forest-family entry must map to MAGICAL_FOREST and every other entry to
            // Region.DEFERRED_PLACEHOLDER, keeping its parameter point.
            test.m_246336_(after.getSecond().equals(forest ? TCBiomes.MAGICAL_FOREST : Region.DEFERRED_PLACEHOLDER),
                    "Only forest families are replaced; all other climates defer to the real source");
            if (forest) replaced++;
        }
        test.m_246336_(replaced > 0, "Forest climate entries exist");
        // Weight 0 must turn every entry into the placeholder, forest entries included.
        region.configureWeight(0);
        mapped.clear();
        region.addBiomes(biomes, mapped::add);
        test.m_246336_(mapped.stream().allMatch(p -> p.getSecond()
                .equals(Region.DEFERRED_PLACEHOLDER)), "Zero disables the region");
        // Oversized weights are clamped: Integer.MAX_VALUE must read back as 10000.
        region.configureWeight(Integer.MAX_VALUE);
        test.m_246336_(region.getWeight() == 10_000, "Old extreme weights cannot overflow TerraBlender");

        // A plain multi-noise source from the f_273878_ parameter-list preset serves as the
        // wrapped delegate.
        MultiNoiseBiomeSource source = MultiNoiseBiomeSource.m_274591_(
                access.m_175515_(Registries.f_273919_)
                        .m_246971_(MultiNoiseBiomeSourceParameterLists.f_273878_));
        // Legacy wrapper with seed 815491 and weights 5 and 2.
        LegacyNaturalBiomeSource old = new LegacyNaturalBiomeSource(source,
                biomes.m_246971_(TCBiomes.MAGICAL_FOREST), biomes.m_246971_(TCBiomes.TAINTED_LAND),
                815491L, 5, 2);
        // Registry-aware NBT ops let biome holders be written as registry references.
        RegistryOps<Tag> ops = RegistryOps.m_255058_(NbtOps.f_128958_, access);
        Tag saved = LegacyNaturalBiomeSource.CODEC.encodeStart(ops, old)
                .getOrThrow(false, message -> { throw new IllegalStateException(message); });
        ((CompoundTag) saved).m_128359_("type", "thaumcraft:legacy_natural");
        // Decoding picks the registered legacy_natural codec, which reads only the delegate field,
        // so the result must be the inner multi-noise source.
        BiomeSource restored = BiomeSource.f_47888_.parse(ops, saved)
                .getOrThrow(false, message -> { throw new IllegalStateException(message); });
        test.m_246336_(restored instanceof MultiNoiseBiomeSource, "Old saves unwrap to native source on decode");
        // The production region is found by a name equal to the MAGICAL_FOREST key location.
        test.m_246336_(Regions.get(RegionType.OVERWORLD).stream().anyMatch(r -> r.getName()
                .equals(TCBiomes.MAGICAL_FOREST.m_135782_())), "Production forest region registered");
        pass("climate-codec-weights");
        test.m_177412_();
    }

    // The production TerraBlender source emits both TC biomes in generated chunks.
    @GameTest(template = "wand_test_empty", timeoutTicks = 1200)
    public static void naturalBiomeRealTerrain(GameTestHelper test) {
        ServerLevel level = test.m_177100_();
        // Biome source of the live chunk generator; it must be the native multi-noise source, not
        // a wrapper.
        BiomeSource source = level.m_7726_().m_8481_().m_62218_();
        test.m_246336_(source instanceof MultiNoiseBiomeSource,
                "TerraBlender uses the native overworld source without a TC wrapper");
        // The cast succeeds only if the live parameter list object implements TerraBlender's
        // IExtendedParameterList.
        var parameters = (IExtendedParameterList<Holder<Biome>>) level
                .m_9598_().m_175515_(Registries.f_273919_)
                .m_123013_(MultiNoiseBiomeSourceParameterLists.f_273878_).m_274385_();
        test.m_246336_(parameters.isInitialized(), "TerraBlender initialized the live source");
        var sampler = level.m_7726_().m_214994_().m_224579_();
        for (ResourceKey<Biome> expected : List.of(TCBiomes.MAGICAL_FOREST, TCBiomes.TAINTED_LAND)) {
            test.m_246336_(source.m_207840_().stream()
                    .anyMatch(b -> b.m_203565_(expected)), "Possible biomes includes " + expected.m_135782_());
            BlockPos found = null;
            // Scans outward in rings of radius 64 to 4096, step 64, sampling only the rows z = -r
            // and z = r at x steps of 64. The first hit leaves both loops through the search
            // label, and found stays null if nothing matches.
            search:
            for (int r = 64; r <= 4096; r += 64) {
                for (int x = -r; x <= r; x += 64)
                    for (int z : new int[] {-r, r})
                        if (source.m_203407_(x, 16, z, sampler).m_203565_(expected)) {
                            // Sampled x and z are quart coordinates; they are converted to a block
                            // position here and back with QuartPos.m_175400_ for the chunk check.
                            found = new BlockPos(QuartPos.m_175402_(x), 64, QuartPos.m_175402_(z));
                            break search;
                        }
            }
            test.m_246336_(found != null, "Natural search locates " + expected.m_135782_());
            // Fetching the LevelChunk at found generates that chunk, so the stored biome and
            // surface height come from real generation.
            LevelChunk chunk = level.m_46745_(found);
            // The stored biome is read at the same quart cell the sampler matched, at quart height
            // 16.
            test.m_246336_(chunk.m_203495_(QuartPos.m_175400_(found.m_123341_()), 16,
                    QuartPos.m_175400_(found.m_123343_())).m_203565_(expected), "Full chunk stores chosen biome");
            // LegacySurfaceHeight must report ground above the level's m_141937_ bound.
            test.m_246336_(LegacySurfaceHeight.at(level, found.m_123341_(), found.m_123343_()) > level.m_141937_(),
                    "Terrain generated");
            LogUtils.getLogger().info("TC_BIOME_TERRAIN {} at {}", expected.m_135782_(), found);
        }
        pass("real-terrain");
        test.m_177412_();
    }

    // Production weights versus the old merged vanilla proxy.
    @GameTest(template = "wand_test_empty", timeoutTicks = 1200)
    public static void terraBlenderFrequencySurvey(GameTestHelper test) {
        RegistryAccess access = test.m_177100_().m_9598_();
        var settings = access.m_175515_(Registries.f_256932_).m_246971_(NoiseGeneratorSettings.f_64432_);
        // Index 0 counts other biomes, 1 MAGICAL_FOREST and 2 TAINTED_LAND.
        long[] counts = new long[3];
        // Expected forest and taint counts, summed from the legacy weights over eligible samples.
        double legacyForest = 0;
        double legacyTaint = 0;
        int eligible = 0;
        int total = 0;
        // Sorted tally of base biome ids, logged for inspection.
        TreeMap<String, Integer> climateCounts = new TreeMap<>();
        // Four fixed seeds keep the survey repeatable.
        for (long seed : new long[] {815491L, 42L, 17010L, 20261007L}) {
            List<Pair<Climate.ParameterPoint, Holder<Biome>>> original = new ArrayList<>();
            Registry<Biome> biomes = access.m_175515_(Registries.f_256952_);
            ThaumcraftBiomeRegion.vanillaBiomes(p -> original.add(p.mapSecond(biomes::m_246971_)));
            // Both lists start from the same vanilla points. Only modern is initialised for
            // TerraBlender, so vanilla gives the base climate biome and extended gives the
            // region-aware result.
            Climate.ParameterList<Holder<Biome>> vanilla = new Climate.ParameterList<>(original);
            Climate.ParameterList<Holder<Biome>> modern = new Climate.ParameterList<>(original);
            // Works only if the list object implements IExtendedParameterList at runtime;
            // otherwise the cast throws ClassCastException.
            IExtendedParameterList<Holder<Biome>> extended = (IExtendedParameterList<Holder<Biome>>) (Object) modern;
            extended.initializeForTerraBlender(access, RegionType.OVERWORLD, seed);
            var sampler = RandomState.m_255302_(settings.m_203334_(),
                    access.m_255025_(Registries.f_256865_), seed).m_224579_();
            // A 128 by 128 grid at 128-block spacing from -8192 to 8064 gives 16384 samples per
            // seed, 65536 in all.
            for (int x = -8192; x < 8192; x += 128)
                for (int z = -8192; z < 8192; z += 128) {
                    Climate.TargetPoint target = sampler.m_183445_(x, 16, z);
                    Holder<Biome> base = vanilla.m_204252_(target);
                    climateCounts.merge(base.m_203543_().orElseThrow().m_135782_().toString(), 1, Integer::sum);
                    Holder<Biome> actual = extended.findValuePositional(target, x, 16, z);
                    total++;
                    int selected = actual.m_203565_(TCBiomes.MAGICAL_FOREST) ? 1 : actual.m_203565_(TCBiomes.TAINTED_LAND) ? 2 : 0;
                    counts[selected]++;
                    if (LegacyNaturalBiomeSource.eligible(base)) {
                        eligible++;
                        // Legacy proxy: each eligible sample adds 5/d and 2/d, where d is 40 or 60
                        // plus the 7 from 5 + 2. Example: f_187003_ at 0 or below gives d = 47,
                        // adding about 0.106 forest and 0.043 taint; otherwise d = 67 adds about
                        // 0.075 and 0.030.
                        double denominator = (target.f_187003_() <= 0 ? 40 : 60) + 7;
                        legacyForest += 5 / denominator;
                        legacyTaint += 2 / denominator;
                    }
                    // Any TC result must sit on a base biome that ThaumcraftBiomeRegion maps as
                    // forest climate.
                    if (selected != 0) test.m_246336_(ThaumcraftBiomeRegion.usesForestClimate(base.m_203543_().orElseThrow()),
                            "TC biomes cannot escape forest climate mappings");
                }
        }
        LogUtils.getLogger().info("TC_BIOME_SURVEY samples={} eligible={} forest={} taint={} oldPoolForestEstimate={} oldPoolTaintEstimate={}",
                total, eligible, counts[1], counts[2], legacyForest, legacyTaint);
        LogUtils.getLogger().info("TC_BIOME_CLIMATES {}", climateCounts);
        test.m_246336_(counts[1] > 0 && counts[2] > 0, "Both biomes occur across seeds");
        // The forest to taint ratio must lie strictly between 1.8 and 3.3, around the legacy 2.5.
        test.m_246336_((double) counts[1] / counts[2] > 1.8 && (double) counts[1] / counts[2] < 3.3,
                "Relative frequency remains near legacy 5:2");
        // Each count must land between 0.75 and 1.25 times its legacy estimate; a zero estimate
        // makes the ratio infinite and fails the check.
        test.m_246336_(counts[1] / legacyForest > 0.75 && counts[1] / legacyForest < 1.25,
                "Default forest frequency stays within 25% of the legacy-pool proxy");
        test.m_246336_(counts[2] / legacyTaint > 0.75 && counts[2] / legacyTaint < 1.25,
                "Default taint frequency stays within 25% of the legacy-pool proxy");
        pass("frequency-survey");
        test.m_177412_();
    }

    // The TerraBlender forest places the legacy magical tree.
    @GameTest(template = "tree_test_empty", timeoutTicks = 200)
    public static void magicalForestAlwaysUsesLegacyLargeOak(GameTestHelper test) {
        ServerLevel level = test.m_177100_();
        // Tree base at relative position 17, 3, 17 of the template.
        BlockPos base = test.m_177449_(new BlockPos(17, 3, 17));
        ChunkGenerator generator = level.m_7726_().m_8481_();
        // Two rounds in the same space: the first places a block 8 above the base to obstruct
        // growth, and the second runs unobstructed after the first tree has been cleared away.
        for (int attempt = 0; attempt < 2; attempt++) {
            for (BlockPos p : BlockPos.m_121940_(base.m_7918_(-12, 0, -12), base.m_7918_(12, 25, 12)))
                level.m_7731_(p, Blocks.f_50016_.m_49966_(), 2);
            // Runs after a box reaching 12 blocks each side and 25 up from the base is cleared;
            // the block under the base is set to Blocks.f_50440_ for the tree to stand on.
            level.m_7731_(base.m_7495_(), Blocks.f_50440_.m_49966_(), 2);
            if (attempt == 0) level.m_7731_(base.m_6630_(8), Blocks.f_50069_.m_49966_(), 2);
            // Seeded source whose first two m_188503_ calls must use bound 14 or 10 and are forced
            // to return 1; later calls fall through to the seeded sequence. The counter belongs to
            // each new instance, so both rounds pin the same two draws.
            LegacyRandomSource random = new LegacyRandomSource(17010L) {
                private int choices;

                @Override
                public int m_188503_(int bound) {
                    if (choices++ < 2) {
                        test.m_246336_(bound == 14 || bound == 10, "Legacy special-tree chances");
                        return 1;
                    }
                    return super.m_188503_(bound);
                }
            };
            test.m_246336_(TCWorldFeatures.FOREST_TREE.get().m_142674_(new FeaturePlaceContext<>(Optional.empty(),
                    level, generator, random, base, NoneFeatureConfiguration.f_67816_)), "Natural forest tree placed");
            // Scans the same box: highestLeaf is the top Blocks.f_50050_ height above the base,
            // and branches counts Blocks.f_49999_ blocks whose axis is not Y.
            int highestLeaf = -1;
            int branches = 0;
            for (BlockPos p : BlockPos.m_121940_(base.m_7918_(-12, 0, -12), base.m_7918_(12, 25, 12))) {
                BlockState state = level.m_8055_(p);
                if (state.m_60713_(Blocks.f_50050_)) highestLeaf = Math.max(highestLeaf, p.m_123342_() - base.m_123342_());
                if (state.m_60713_(Blocks.f_49999_)
                        && state.m_61143_(RotatedPillarBlock.f_55923_) != Direction.Axis.Y)
                    branches++;
            }
            // Only the unobstructed round is judged: it needs leaves 10 or more above the base and
            // at least one sideways log.
            if (attempt == 1)
                test.m_246336_(highestLeaf >= 10 && branches > 0,
                        "Unobstructed oak has the legacy tall, branching crown, even after a shortened tree");
        }
        // Searches every generation step of the MAGICAL_FOREST biome for a placed feature keyed
        // thaumcraft:forest_decoration.
        Biome biome = level.m_9598_().m_175515_(Registries.f_256952_)
                .m_246971_(TCBiomes.MAGICAL_FOREST).m_203334_();
        boolean decoration = biome.m_47536_().m_47818_().stream().flatMap(s -> s.m_203614_())
                .anyMatch(f -> f.m_203543_().map(k -> k.m_135782_().toString()
                        .equals("thaumcraft:forest_decoration")).orElse(false));
        test.m_246336_(decoration, "Natural forest contains the TC forest decorator");
        pass("large-oak-production");
        test.m_177412_();
    }

    /**
     * Writes one marker line to the server log for each test that passes.
     */
    private static void pass(String name) {
        LogUtils.getLogger().info("TC_BIOME_PASS {}", name);
    }
}
