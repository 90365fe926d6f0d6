/*
 * Game test that checks every infernal bonus recipe against a replay of the bonus roll. For each
 * recipe, bellows count from 0 to 3, and seed from 0 to 63, it computes the expected nugget count
 * from a RandomSource with that seed. It then calls recipe.roll with a fresh source built from the
 * same seed. A failed assertion names the recipe, bellows count and seed.
 */
package vellenix.content;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import vellenix.VelleNix;

@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class InfernalBonusAuditServerTests {
    @GameTest(template = "wand_test_empty")
    public static void allLegacyInfernalBonusesHaveZeroBase(GameTestHelper helper) {
        // recipes and outputs are parallel arrays: the output at each index is the item expected
        // from the recipe at the same index.
        String[] recipes = {
                "ore_gold", "ore_iron", "ore_cinnabar", "ore_copper",
                "cluster_gold", "cluster_iron", "cluster_cinnabar", "cluster_copper",
                "chicken", "beef", "pork", "fish"
        };
        String[] outputs = {
                "minecraft:gold_nugget", "minecraft:iron_nugget", "thaumcraft:quicksilver_drop",
                "thaumcraft:copper_nugget", "minecraft:gold_nugget", "minecraft:iron_nugget",
                "thaumcraft:quicksilver_drop", "thaumcraft:copper_nugget", "thaumcraft:chicken_nugget",
                "thaumcraft:beef_nugget", "thaumcraft:pork_nugget", "thaumcraft:fish_nugget"
        };
        int outcomes = 0;
        for (int recipePosition = 0; recipePosition < recipes.length; recipePosition++) {
            // orElseThrow fails the test immediately if any recipe id is missing from the recipe
            // manager.
            InfernalBonusRecipe recipe = (InfernalBonusRecipe) helper.m_177100_().m_7465_()
                    .m_44043_(ResourceLocation.parse("thaumcraft:infernal_bonus/" + recipes[recipePosition]))
                    .orElseThrow();
            Item expected = BuiltInRegistries.f_257033_.m_7745_(ResourceLocation.parse(outputs[recipePosition]));
            for (int bellows = 0; bellows <= 3; bellows++) {
                for (int seed = 0; seed < 64; seed++) {
                    // Replays the legacy roll with the same seed to predict the bonus count
                    RandomSource reference = RandomSource.m_216335_(seed);
                    int expectedQuantity = 0;
                    // With no bellows the replay gives one item when an integer below 4 is 0.
                    // Otherwise each bellows adds one item when its float roll is below 0.44, so 3
                    // bellows yields 0 to 3 items.
                    if (bellows == 0) {
                        if (reference.m_188503_(4) == 0) {
                            expectedQuantity++;
                        }
                    } else {
                        for (int roll = 0; roll < bellows; roll++) {
                            if (reference.m_188501_() < 0.44F) {
                                expectedQuantity++;
                            }
                        }
                    }
                    // The seeds match only if roll draws random values in the same order and kinds
                    // as the replay above.
                    ItemStack actual = recipe.roll(bellows, RandomSource.m_216335_(seed));
                    // The count must match, a zero count must be an empty stack, and any other
                    // count must be the recipe's listed output item.
                    helper.m_246336_(actual.m_41613_() == expectedQuantity &&
                                    (expectedQuantity == 0 ? actual.m_41619_()
                                            : actual.m_150930_(expected)),
                            "Legacy bonus " + recipes[recipePosition] + " bellows=" + bellows + " seed=" + seed);
                    // Every recipe is tried with 4 bellows values and 64 seeds, so a full run logs
                    // 3072 outcomes.
                    outcomes++;
                }
            }
        }
        VelleNix.LOGGER.info("PASS allLegacyInfernalBonusesHaveZeroBase: {} recipe/bellows/seed outputs",
                outcomes);
        helper.m_177412_();
    }
}
