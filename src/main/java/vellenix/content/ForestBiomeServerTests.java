/*
 * Game test for ForestBiomeColors. With the blue palette on for the magical forest, the forest's
 * grass (sampled at 12, 34) and foliage must come back as the fixed blue values while plains stay
 * unchanged. The forest's effects object must stay the same instance with its original colours.
 * Switching the palette off, or clearing it with null, must give back the original forest colours.
 */
package vellenix.content;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSpecialEffects;
import net.minecraft.world.level.biome.Biomes;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class ForestBiomeServerTests {
    private ForestBiomeServerTests() {
    }

    @GameTest(template = "tree_test_empty", timeoutTicks = 100)
    public static void paletteHooksAreScopedAndDoNotMutateRegistryData(GameTestHelper test) {
        Registry<Biome> biomes = test.m_177100_().m_9598_().m_175515_(Registries.f_256952_);
        Biome forest = biomes.m_246971_(TCBiomes.MAGICAL_FOREST).m_203334_();
        Biome plains = biomes.m_246971_(Biomes.f_48202_).m_203334_();
        // Baselines are taken before any update, so later checks compare against the unmodified
        // palette.
        int plainsGrass = plains.m_47464_(12D, 34D);
        int plainsFoliage = plains.m_47542_();
        int forestGrass = forest.m_47464_(12D, 34D);
        int forestFoliage = forest.m_47542_();
        BiomeSpecialEffects effects = forest.m_47557_();
        try {
            ForestBiomeColors.update(forest, true);
            test.m_246336_(forest.m_47464_(12D, 34D) == 0x66AACC && forest.m_47542_() == 0x77CCEE,
                "Native grass and foliage methods both apply the blue forest preference");
            test.m_246336_(plains.m_47464_(12D, 34D) == plainsGrass && plains.m_47542_() == plainsFoliage,
                "The preference leaves other biomes untouched");
            // orElseThrow makes the check fail if the forest's effects declare no explicit grass
            // or foliage colour.
            test.m_246336_(forest.m_47557_() == effects
                    && effects.m_47984_().orElseThrow() == forestGrass
                    && effects.m_47981_().orElseThrow() == forestFoliage,
                "The serializable biome effects remain unchanged");
            ForestBiomeColors.update(forest, false);
            test.m_246336_(forest.m_47464_(12D, 34D) == forestGrass && forest.m_47542_() == forestFoliage,
                "Turning the preference off restores the received palette");
            ForestBiomeColors.update(null, false);
            test.m_246336_(forest.m_47464_(12D, 34D) == forestGrass,
                "Disconnect cleanup removes the local override");
            // Reached only after every check above has passed.
            test.m_177412_();
        } finally {
            // Resets the shared static palette even when a check throws, so no override outlives
            // the test.
            ForestBiomeColors.update(null, false);
        }
    }
}
