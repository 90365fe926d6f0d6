/*
 * Verifies that each device block, in every one of its states, is scanned under its family's
 * single picked legacy key rather than a per-part number. As a result the scan hash, clue and
 * continuity stay the same across all states of a family. Two tests share checkPickedMetadata, and
 * the flag decides whether scanned aspects must also equal those computed from the legacy key.
 * Each state is placed at one fixture position and scanned through the real level, and the first
 * scan of each family is the reference for the rest.
 */
package vellenix.content;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import vellenix.VelleNix;
import vellenix.aspect.TCAspects;
import vellenix.aspect.item.BlockScanTargets;
import vellenix.aspect.item.LegacyItemMappings;
import vellenix.aspect.item.StackAspectBonuses;
import vellenix.aspect.recipe.RecipeAspectData;
import vellenix.aspect.recipe.RecipeAspects;
import vellenix.research.ScanTarget;
import vellenix.research.ScanTargetResolver;

@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class DeviceScanMetadataServerTests {
    @GameTest(template = "wand_test_empty")
    public static void deviceScanUsesLegacyPickedMetadataInsteadOfPartNumbers(GameTestHelper test) {
        checkPickedMetadata(test, true);
    }

    @GameTest(template = "wand_test_empty")
    public static void devicePickedMetadataIdentityAndContinuity(GameTestHelper test) {
        checkPickedMetadata(test, false);
    }

    /// Places every block state of each device family and checks that it maps to the
    /// family's picked legacy key, scan hash and, optionally, legacy aspect amounts.
    private static void checkPickedMetadata(GameTestHelper test, boolean compareLegacyAmounts) {
        // Blocks, names and metadata are parallel: index i of each describes one family, so all
        // three must keep the same length and order.
        var blocks = List.of(TCArcane.METAL_GRATE.get(), TCArcane.ARCANE_PRESSURE_PLATE.get(),
                TCArcane.THAUMATORIUM.get(), TCArcane.ADVANCED_ALCHEMY_FURNACE.get(),
                TCArcane.INFERNAL_FURNACE.get(), TCArcane.INFUSION_PILLAR.get(),
                TCArcane.INFUSION_PILLAR_TOP.get());
        String[] names = {
                "blockMetalDevice", "blockWoodenDevice", "blockMetalDevice", "blockAlchemyFurnace",
                "blockArcaneFurnace", "blockStoneDevice", "blockStoneDevice"
        };
        int[] metadata = {5, 2, 9, 0, 0, 7, 6};
        int states = 0;
        var level = test.m_177100_();
        var pos = test.m_177449_(new BlockPos(2, 2, 2));
        for (int family = 0; family < blocks.size(); family++) {
            // The key pairs the family name with its picked metadata, and the decimal string of
            // its legacy scan hash is what every scan identity in the family must equal.
            var key = new RecipeAspectData.Key("Thaumcraft:" + names[family], metadata[family]);
            String expectedHash = Integer.toString(LegacyItemMappings.identity().scanHash(key));
            // The expected aspects are the legacy engine's lookup for the key, passed through the
            // stack bonus step with null and empty extra inputs.
            var expectedAspects = new StackAspectBonuses(TCAspects.catalog())
                    .apply(RecipeAspects.newEngine().object(key), null, null, List.of());
            ScanTarget first = null;
            // Every possible state of the block is tried, not just the default one.
            for (var state : blocks.get(family).m_49965_().m_61056_()) {
                // Setting air first makes each state a fresh placement rather than a change from
                // the previous state.
                level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 18);
                level.m_7731_(pos, state, 18);
                test.m_246336_(level.m_8055_(pos).equals(state),
                        "Actual device state remains in fixture: " + state);
                var mapping = BlockScanTargets.target(state).orElseThrow();
                test.m_246336_(key.equals(mapping.legacyKey()),
                        "Old picked identity, not part number: " + state);
                var scan = ScanTargetResolver.block(level, pos).orElseThrow();
                test.m_246336_(scan.identity().orElseThrow().equals(expectedHash),
                        "Actual scan hash uses picked metadata: " + state);
                if (compareLegacyAmounts) {
                    test.m_246336_(scan.aspects().view().equals(expectedAspects.view()),
                            "Actual scan values come from old picked identity: " + state);
                }
                test.m_246336_(scan.clue().isPresent(), "Picked identity supplies research clue input");
                // The first scan of a family becomes the reference; every later state must match
                // its identity and continuity.
                if (first == null) {
                    first = scan;
                } else {
                    test.m_246336_(first.identity().equals(scan.identity())
                            && first.continuity().equals(scan.continuity()),
                            "State changes do not create duplicate scan identities within the old picked family");
                }
                // The state counter is used only for the summary log line.
                states++;
            }
        }
        VelleNix.LOGGER.info("PASS picked metadata checks: {} families, {} states, legacy amounts compared={}",
                blocks.size(), states, compareLegacyAmounts);
        test.m_177412_();
    }
}
