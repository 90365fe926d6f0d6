/*
 * Checks, inside a game test, that every cell of the bundled compound structure recipes can be
 * previewed. It walks each compound recipe's block grid recursively through check, collecting
 * which special preview kinds occur and asserting that every other cell resolves to a display
 * item. It also checks that the wooden-slab literal cycles over time, that the fixed preview node
 * has a set shape and is not shared between calls, and that the preview-only names are absent from
 * the item registry.
 */
package vellenix.content;

import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;
import net.minecraftforge.registries.ForgeRegistries;

import vellenix.VelleNix;
import vellenix.aspect.TCAspects;
import vellenix.research.ResearchDefinition;
import vellenix.research.ResearchDisplayItems;
import vellenix.research.ResearchPage;
import vellenix.research.ResearchPageRecipes;
import vellenix.research.ResearchStructureDisplay;

@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class ResearchStructureServerTests {
    @GameTest(template = "wand_test_empty")
    public static void researchStructureDisplayCoverage(GameTestHelper test) {
        int structures = 0;
        // Filled by check with each special kind that ResearchStructureDisplay.of recognises; the
        // test later requires exactly three distinct kinds.
        EnumSet<ResearchStructureDisplay> special = EnumSet.noneOf(ResearchStructureDisplay.class);
        for (ResearchPageRecipes.Entry entry : ResearchPageRecipes.bundled().entries().values()) {
            // Only compound definitions count as structures, so other recipe kinds neither raise
            // the count nor get checked.
            if (!(entry.definition() instanceof ResearchPageRecipes.Compound compound)) continue;
            structures++;
            for (ResearchPage.Recipe ingredient : compound.blocks().elements()) check(test, ingredient, special);
        }
        // Requiring structures > 0 stops an empty bundle from passing vacuously.
        test.m_246336_(structures > 0 && special.size() == 3,
                "Every special preview occurs in actual structure recipes");

        HashSet<Item> slabs = new HashSet<>();
        // Times 0, 1000, ..., 5000 are sampled, so the literal must show a different item at each
        // of the six steps for the set to hold six members.
        for (int i = 0; i < 6; i++)
            slabs.add(ResearchStructureDisplay.literal(new ResearchPage.Literal("slabWood"), i * 1000L)
                    .orElseThrow().m_41720_());
        test.m_246336_(slabs.equals(Set.of(Items.f_41914_, Items.f_41915_, Items.f_41916_,
                Items.f_41917_, Items.f_41918_, Items.f_41919_)), "All six old wooden slab subtypes cycle");

        NodeJarData node = ResearchStructureDisplay.node();
        test.m_246336_(node.type() == AuraNodeType.NORMAL && node.modifier() == null
                        && node.aspects().size() == 4, "Legacy display node shape");
        // Four aspects at 40 each give the total of 160 checked below.
        for (String tag : List.of("aer", "ignis", "terra", "aqua"))
            test.m_246336_(node.aspects().amount(TCAspects.catalog().require(tag)) == 40,
                    "Fixed node aspect " + tag);
        // Changes only the node from the first call; a fresh node() must still total 160, which
        // fails if calls share one aspect list.
        node.aspects().add(TCAspects.catalog().require("aer"), 7);
        test.m_246336_(ResearchStructureDisplay.node().aspects().total() == 160L,
                "Preview payloads cannot mutate each other");
        for (String name : List.of("book_empty_space", "book_lava"))
            test.m_246336_(!(ForgeRegistries.ITEMS.containsKey(
                            ResourceLocation.parse("thaumcraft:" + name))), "Preview is not an obtainable item");
        VelleNix.LOGGER.info("Research structure display test passed: {} structures, three special kinds, no missing cells", structures);
        test.m_177412_();
    }

    private static void check(GameTestHelper test, ResearchPage.Recipe ingredient,
                              Set<ResearchStructureDisplay> special) {
        // Empty cells need no preview.
        if (ingredient instanceof ResearchPage.Empty) return;
        if (ingredient instanceof ResearchPage.Sequence sequence)
            for (ResearchPage.Recipe child : sequence.elements()) check(test, child, special);
        else if (ingredient instanceof ResearchPage.Ore ore) {
            // An empty choice list would pass the loop below silently, so it is rejected here.
            test.m_246336_(!ore.elements().isEmpty(), "Ore preview has choices");
            for (ResearchPage.Recipe child : ore.elements()) check(test, child, special);
        } else if (ingredient instanceof ResearchPage.Literal) {
            test.m_246336_(ResearchStructureDisplay.literal(ingredient, 0L).isPresent(),
                    "Missing literal display " + ingredient);
        } else {
            test.m_246336_(ingredient instanceof ResearchPage.Item, "Expected display ingredient " + ingredient);
            ResearchDefinition.Stack stack = ((ResearchPage.Item) ingredient).stack();
            Optional<ResearchStructureDisplay> kind = ResearchStructureDisplay.of(stack);
            // A special kind is recorded instead of being resolved as an ordinary item, because
            // these cells have no regular display item.
            if (kind.isPresent()) special.add(kind.get());
            else {
                Optional<ItemStack> resolved = ResearchDisplayItems.bundled().resolve(stack, 0L);
                test.m_246336_(resolved.isPresent() && !resolved.get().m_41619_(),
                        "Missing compound cell " + stack.key());
            }
        }
    }
}
