/*
 * Game test that loads six crucible recipes, pure and transmute for iron, gold and copper, and
 * checks each one's research key, aspect cost, output and catalyst limits. The loop builds the
 * expected cost for each metal, fetches the recipe by id through recipe(), and hands both to
 * check(). check() probes matching with the correct research, with no research, one aspect short
 * and with surplus aspects.
 */
package vellenix.content;

import java.util.Locale;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import vellenix.VelleNix;
import vellenix.aspect.Aspect;
import vellenix.aspect.AspectAmounts;
import vellenix.aspect.TCAspects;

/**
 * Tests are registered under the thaumcraft namespace. With prefixing off, the template name
 * "wand_test_empty" is used as given.
 */
@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class MetalAlchemyRecipeServerTests {
    @GameTest(template = "wand_test_empty")
    public static void sixMetalRecipesPreserveCatalystsCostsAndOutputs(GameTestHelper test) {
        String[] metals = {"iron", "gold", "copper"};
        Item[] ores = {Items.f_41834_, Items.f_41833_, Items.f_150965_};
        Item[] deep = {Items.f_150964_, Items.f_150967_, Items.f_150966_};
        Item[] raw = {Items.f_151050_, Items.f_151053_, Items.f_151051_};
        Item[] nuggets = {Items.f_42749_, Items.f_42587_, TCItems.nugget(NuggetType.COPPER)};
        ClusterType[] clusters = {ClusterType.IRON, ClusterType.GOLD, ClusterType.COPPER};

        // Each pass covers one metal, and the parallel arrays above are indexed by i. Three passes
        // with two recipes each give the six recipes.
        for (int i = 0; i < 3; i++) {
            AspectAmounts cost = new AspectAmounts().add(TCAspects.catalog().require("metallum"), 2).add(TCAspects.catalog().require("ordo"), 2);
            CrucibleRecipe recipe = recipe(test, "pure_" + metals[i]);
            check(test, recipe, "PURE" + metals[i].toUpperCase(Locale.ROOT), new ItemStack(ores[i]), cost, new ItemStack(TCItems.cluster(clusters[i]), 2));
            // (i + 1) % 3 picks the next metal as the wrong-metal probe: iron→gold, gold→copper,
            // copper→iron.
            test.m_246336_(recipe.catalystMatches(new ItemStack(deep[i])) && !recipe.catalystMatches(new ItemStack(raw[i])) && !recipe.catalystMatches(new ItemStack(ores[(i + 1) % 3])), "Ore tag accepts deepslate but excludes raw and other metal");

            cost = new AspectAmounts().add(TCAspects.catalog().require("metallum"), 2);
            // Iron transmutation costs only metallum 2. Gold adds lucrum 1 and copper adds
            // permutatio 1.
            if (i > 0) cost.add(TCAspects.catalog().require(i == 1 ? "lucrum" : "permutatio"), 1);
            recipe = recipe(test, "transmute_" + metals[i]);
            // The expected research key is built the same way, e.g. "TRANSGOLD". Output is three
            // of the same nugget used as catalyst.
            check(test, recipe, "TRANS" + metals[i].toUpperCase(Locale.ROOT), new ItemStack(nuggets[i]), cost, new ItemStack(nuggets[i], 3));
            test.m_246336_(!recipe.catalystMatches(new ItemStack(nuggets[(i + 1) % 3])), "Metal transmutation cannot cross material subtypes");
        }
        // GOLD_COIN carries the forge:nuggets/gold tag in MaterialType, so a rejection here shows
        // the catalyst is matched as an exact item, not by tag.
        test.m_246336_(!recipe(test, "transmute_gold").catalystMatches(new ItemStack(TCItems.material(MaterialType.GOLD_COIN))), "Direct gold-nugget catalyst rejects tagged-equivalent coin");
        VelleNix.LOGGER.info("PASS sixMetalRecipesPreserveCatalystsCostsAndOutputs: six loaded recipes, exact costs/outputs/research and catalyst boundaries");
        test.m_177412_();
    }

    private static CrucibleRecipe recipe(GameTestHelper test, String path) {
        // orElseThrow fails the test when the id is not loaded. The cast fails when the recipe
        // under that id is of another type.
        return (CrucibleRecipe) test.m_177100_().m_7465_().m_44043_(ResourceLocation.parse("thaumcraft:crucible/" + path)).orElseThrow();
    }

    private static void check(GameTestHelper test, CrucibleRecipe recipe, String research, ItemStack catalyst, AspectAmounts cost, ItemStack output) {
        // The cost is compared through view() on both sides, so recipe and expected amounts must
        // be equal for every aspect.
        test.m_246336_(recipe.research().equals(research) && recipe.costs().view().equals(cost.view()), "Exact old research/cost: " + recipe.m_6423_());
        // The research predicate accepts only the expected key, so a recipe gated on another key
        // will not match.
        CrucibleRecipe.Input input = new CrucibleRecipe.Input(catalyst, cost, key -> key.equals(research));
        test.m_246336_(recipe.m_5818_(input, test.m_177100_()) && ItemStack.m_41728_(recipe.m_5874_(input, test.m_177100_().m_9598_()), output), "Exact loaded recipe output");
        test.m_246336_(!recipe.m_5818_(new CrucibleRecipe.Input(catalyst, cost, key -> false), test.m_177100_()), "Research gate");
        for (Aspect aspect : cost.aspects()) {
            AspectAmounts insufficient = cost.copy();
            // Taking one unit from a single aspect, e.g. metallum 2→1, must both block matching
            // and make remainder return empty.
            insufficient.remove(aspect, 1);
            test.m_246336_(!recipe.m_5818_(new CrucibleRecipe.Input(catalyst, insufficient, key -> true), test.m_177100_()) && recipe.remainder(insufficient).isEmpty(), "Every aspect charged");
        }

        AspectAmounts surplus = cost.copy().add(TCAspects.catalog().require("aer"), 7);
        // Adding aer 7 to the exact cost must leave exactly aer 7 after the debit. A catalyst
        // count still at 1 shows the query consumed nothing.
        AspectAmounts remaining = recipe.remainder(surplus).orElseThrow();
        test.m_246336_(remaining.size() == 1 && remaining.amount(TCAspects.catalog().require("aer")) == 7 && catalyst.m_41613_() == 1, "Exact debit preserves unrelated contents and query inventory");
    }
}
