/*
 * Checks, for each of eight ore indices, that the deepslate variant carries the normal ore's
 * aspects plus one tenebrae, shares its ore item tag, has the expected hardness and is enabled,
 * and that both index-0 forms turn into cinnabar clusters through special mining. Everything runs
 * with the server branch-features gate on. The gate's earlier value is restored in a finally
 * block, so a failing check cannot leave the shared config changed for later tests.
 */
package vellenix.content;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import vellenix.aspect.TCAspects;
import vellenix.aspect.item.ItemStackAspects;
import vellenix.config.TCConfig;

@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class DeepslateOreServerTests {
    @GameTest(template = "wand_test_empty")
    public static void variantsRetainOreBehaviorAndAddDarkness(GameTestHelper test) {
        var gate = TCConfig.SERVER.branchFeatures;
        // The gate is shared server config, so its prior value is captured before the first change
        // and written back in the finally block.
        boolean oldValue = gate.get();
        try {
            gate.set(true);
            for (int i = 0; i < 8; i++) {
                var normal = TCArcane.ore(i);
                var deep = TCArcane.deepslateOre(i);
                // The expected list starts from the normal ore's resolved aspects with tenebrae
                // then raised by one, and the deep ore's view must equal it exactly, so any other
                // extra aspect fails.
                var expected = ItemStackAspects.resolve(new ItemStack(normal)).orElseThrow().copy();
                expected.add(TCAspects.catalog().require("tenebrae"), 1);
                test.m_246336_(ItemStackAspects.resolve(new ItemStack(deep)).orElseThrow().view()
                        .equals(expected.view()), "Original aspects plus one darkness: " + i);
                // The same tag, built from the index's legacy tag name, must hold both the normal
                // and the deepslate stack, so recipes taking the tag accept either.
                var oreTag = ItemTags.create(ResourceLocation.parse(LegacyOreBlock.tag(i)));
                test.m_246336_(new ItemStack(normal).m_204117_(oreTag)
                        && new ItemStack(deep).m_204117_(oreTag), "Shared ore ingredient tag: " + i);
                test.m_246336_(Math.abs(deep.m_49966_().m_60800_(test.m_177100_(), test.m_177449_(BlockPos.f_121853_)) - 2.25F) < .001, "Deepslate hardness ratio");
                test.m_246336_(deep.metadata() == i && deep.m_5456_().m_245993_(test.m_177100_().m_246046_()), "Variant enabled");
            }
            for (var ore : List.of(TCArcane.ore(0), TCArcane.deepslateOre(0))) {
                // A fixed seed of 1 makes the random roll repeatable, so the cluster result does
                // not vary between runs.
                test.m_246336_(SpecialMining.apply(new ItemStack(ore), 100,
                        RandomSource.m_216335_(1L)).m_150930_(TCItems.cluster(ClusterType.CINNABAR)),
                        "Both cinnabar variants support special-mining cluster conversion");
            }
            // Switching the gate off inside the same test shows that the variant's enabled check
            // reads the gate each time it is asked.
            gate.set(false);
            test.m_246336_(!TCArcane.deepslateOre(0).m_5456_().m_245993_(test.m_177100_().m_246046_()), "Branch gate disables variant");
        } finally {
            gate.set(oldValue);
        }
        // Reached only after every check passed and after the finally block put the gate back.
        test.m_177412_();
    }
}
