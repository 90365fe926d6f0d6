/*
 * Server game tests for the ethereal bloom: which biome columns its cleansing restores and how far
 * it reaches, when its tick does work, how it leaves taint fibre to decay by itself, where the
 * plant can stand, and its crucible recipe. Each test that edits biomes first records the original
 * biome of every column it touches and puts it back in a finally block, so a failed check cannot
 * leave later tests on a tainted world. Every test ends through pass, which logs its name and
 * completes it.
 */
package vellenix.content;

import com.mojang.logging.LogUtils;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import vellenix.aspect.AspectAmounts;
import vellenix.aspect.TCAspects;

@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class EtherealBloomServerTests {
    @GameTest(template = "tree_test_empty")
    public static void bloomBiomeRestorationAndRange(final GameTestHelper test) {
        ServerLevel level = test.m_177100_();
        BlockPos origin = test.m_177449_(new BlockPos(8, 4, 8));
        // The target lies four blocks from origin along one axis, well inside range, while outside
        // is offset (7, 0, 7), a squared distance of 49 + 49 = 98, beyond the 81 bound that the
        // scheduled-tick test uses for range.
        BlockPos target = origin.m_122030_(4);
        BlockPos outside = origin.m_7918_(7, 0, 7);
        // The keys are read before any change so the finally block can restore them; orElseThrow
        // fails the test at once if the stored biome has no registry key.
        ResourceKey<Biome> original = EtherealBloomBlockEntity.storedBiome(level, target).m_203543_().orElseThrow();
        ResourceKey<Biome> farOriginal = EtherealBloomBlockEntity.storedBiome(level, outside).m_203543_().orElseThrow();
        try {
            WorldBiomeChanges.changeColumn(level, target, TCBiomes.TAINTED_LAND);
            WorldBiomeChanges.changeColumn(level, outside, TCBiomes.TAINTED_LAND);
            test.m_246336_(EtherealBloomBlockEntity.cleanse(level, origin, target), "Polluted column is restored");
            // The expected biome comes from the generated biome and not from the stored one, so
            // this check fails if cleanse merely kept or copied whatever biome the column
            // currently holds.
            test.m_246336_(EtherealBloomBlockEntity.storedBiome(level, target).m_203565_(EtherealBloomBlockEntity.restoration(EtherealBloomBlockEntity.generatedBiome(level, target))),
                    "Restoration uses generator biome, never the currently edited biome");
            // cleanse must return false here and leave the tainted biome in place, because the
            // diagonal cell lies outside the bloom's reach.
            test.m_246336_(!EtherealBloomBlockEntity.cleanse(level, origin, outside)
                            && EtherealBloomBlockEntity.storedBiome(level, outside).m_203565_(TCBiomes.TAINTED_LAND),
                    "Diagonal cell beyond old squared radius is unaffected");
            WorldBiomeChanges.changeColumn(level, target, TCBiomes.MAGICAL_FOREST);
            EtherealBloomBlockEntity.cleanse(level, origin, target);
            test.m_246336_(EtherealBloomBlockEntity.storedBiome(level, target).m_203565_(EtherealBloomBlockEntity.restoration(EtherealBloomBlockEntity.generatedBiome(level, target))),
                    "Magical forest is also restored to generator biome");
            // A plain vanilla biome is written in, which cleanse must refuse (returning false) and
            // leave as it is, since only the tainted and magical biomes count as pollution to
            // undo.
            WorldBiomeChanges.changeColumn(level, target, Biomes.f_48203_);
            test.m_246336_(!EtherealBloomBlockEntity.cleanse(level, origin, target)
                            && EtherealBloomBlockEntity.storedBiome(level, target).m_203565_(Biomes.f_48203_),
                    "Ordinary changed biomes remain untouched");
            // The registry lookup supplies a holder for the tainted biome itself, so restoration
            // can be asked what to do when the generator's own biome is taint.
            Registry<Biome> registry = level.m_9598_().m_175515_(Registries.f_256952_);
            test.m_246336_(EtherealBloomBlockEntity.restoration(registry.m_246971_(TCBiomes.TAINTED_LAND)).equals(Biomes.f_48202_),
                    "Naturally generated taint falls back to plains");
        } finally {
            WorldBiomeChanges.changeColumn(level, target, original);
            WorldBiomeChanges.changeColumn(level, outside, farOriginal);
        }
        pass(test, "generator-restoration-range");
    }

    @GameTest(template = "tree_test_empty")
    public static void bloomScheduledCleansingAndFibreDecay(final GameTestHelper test) {
        ServerLevel level = test.m_177100_();
        BlockPos origin = test.m_177449_(new BlockPos(8, 4, 8));
        // The same seed picks the target here and is later fed to the level's random just before
        // the working tick, so the test expects the bloom's random choice to land on this same
        // column.
        long seed = 197L;
        RandomSource random = RandomSource.m_216335_(seed);
        // Each offset is the difference of two draws in 0..7, so x and z each fall between -7 and
        // 7.
        int x = random.m_188503_(8) - random.m_188503_(8);
        int z = random.m_188503_(8) - random.m_188503_(8);
        BlockPos target = origin.m_7918_(x, 0, z);
        // The bound matches a radius of 9 with a quarter-block allowance, for example x = 7, z = 7
        // gives 49 + 49 + 0.25 = 98.25, which exceeds 81 and would fail, so the seed has to be one
        // that keeps the point in range.
        test.m_246336_(x * x + z * z + 0.25 <= 81.0, "Seed chooses a point within range");
        ResourceKey<Biome> original = EtherealBloomBlockEntity.storedBiome(level, target).m_203543_().orElseThrow();
        try {
            WorldBiomeChanges.changeColumn(level, target, TCBiomes.TAINTED_LAND);
            // A solid block goes under the target first so the fibre placed next has something to
            // attach to and its faces can be computed.
            level.m_46597_(target.m_7495_(), Blocks.f_50069_.m_49966_());
            TaintFibreBlock fibre = TCArcane.TAINT_FIBRES.get();
            level.m_46597_(target, TaintFibreBlock.faces(fibre.m_49966_(), level, target));
            EtherealBloomBlockEntity bloom = new EtherealBloomBlockEntity(origin, TCArcane.ETHEREAL_BLOOM.get().m_49966_());
            bloom.m_142339_(level);
            // Starting the counter at 18 makes this tick the nineteenth, which by the message must
            // do nothing, so the next tick is the one that cleanses.
            bloom.counter = 18; bloom.tick();
            test.m_246336_(EtherealBloomBlockEntity.storedBiome(level, target).m_203565_(TCBiomes.TAINTED_LAND), "No work before twentieth counter tick");
            level.f_46441_.m_188584_(seed); bloom.tick();
            test.m_246336_(!EtherealBloomBlockEntity.storedBiome(level, target).m_203565_(TCBiomes.TAINTED_LAND)
                            && level.m_8055_(target).m_60713_(fibre),
                    "Tick restores biome without directly deleting taint fibre");
            // The fibre's own random tick runs with a fixed seed so the outcome is repeatable,
            // showing that fibre removal is left to the fibre's logic once its biome is clean.
            fibre.m_213898_(level.m_8055_(target), level, target, RandomSource.m_216335_(3L));
            test.m_246336_(level.m_46859_(target), "Existing fibre logic then removes fibre in the cleaned biome");
            // Saving the ticked bloom and loading the data into a fresh entity checks that both
            // counters come back as zero rather than the saved values.
            EtherealBloomBlockEntity restored = new EtherealBloomBlockEntity(origin, bloom.m_58900_());
            restored.m_142466_(bloom.m_187482_());
            test.m_246336_(restored.counter == 0 && restored.growthCounter == 0, "Reload restarts visual growth and randomized tick phase");
        } finally {
            WorldBiomeChanges.changeColumn(level, target, original);
        }
        pass(test, "tick-and-indirect-decay");
    }

    @GameTest(template = "wand_test_empty")
    public static void bloomPlantAndRecipe(final GameTestHelper test) {
        ServerLevel level = test.m_177100_();
        BlockPos pos = test.m_177449_(new BlockPos(3, 4, 3));
        EtherealBloomBlock block = TCArcane.ETHEREAL_BLOOM.get();
        BlockState state = block.m_49966_();
        level.m_46597_(pos.m_7495_(), Blocks.f_50069_.m_49966_());
        // The plant must pass three checks at once on the solid block: it can survive there, gives
        // light level 15 and has an empty collision shape.
        test.m_246336_(state.m_60710_(level, pos)
                        && state.getLightEmission(level, pos) == 15
                        && state.m_60812_(level, pos).m_83281_(),
                "Cave plant survives on solid stone, emits full light and has no collision");
        level.m_46597_(pos.m_7495_(), Blocks.f_50016_.m_49966_());
        test.m_246336_(!state.m_60710_(level, pos), "Plant needs supporting surface");
        // The pool holds 16 each of three aspects and 8 of vitium; remainder being empty
        // afterwards shows the recipe consumes exactly these amounts.
        AspectAmounts costs = new AspectAmounts();
        for (String aspect : List.of("praecantatio", "herba", "sano"))
            costs.add(TCAspects.catalog().require(aspect), 16);
        costs.add(TCAspects.catalog().require("vitium"), 8);
        CrucibleRecipe.Input input = new CrucibleRecipe.Input(
                new ItemStack(TCArcane.plant(MagicalPlantBlock.Kind.SHIMMERLEAF)), costs,
                key -> key.equals("ETHEREALBLOOM"));
        CrucibleRecipe recipe = CrucibleRecipe.find(level, input).orElseThrow();
        test.m_246336_(recipe.m_5874_(input, level.m_9598_()).m_150930_(TCItems.ETHEREAL_BLOOM.get())
                        && recipe.remainder(costs).orElseThrow().isEmpty(),
                "Shimmerleaf recipe consumes old aspect quantities");
        // The same catalyst and aspects with a research check that always answers false must not
        // match, so the research gate is checked on its own.
        test.m_246336_(!recipe.m_5818_(new CrucibleRecipe.Input(input.m_8020_(0), costs, k -> false), level),
                "Research remains required");
        pass(test, "plant-and-recipe");
    }

    private static void pass(GameTestHelper test, String name) { LogUtils.getLogger().info("Ethereal bloom test passed: {}", name); test.m_177412_(); }
}
