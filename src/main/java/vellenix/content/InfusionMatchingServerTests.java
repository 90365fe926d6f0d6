/*
 * Runs three server game tests against infusion matching: LegacyCraftingCategories.matches for
 * category equivalence, InfusionIngredient.matches for recipe lookup, and
 * InfusionIngredient.centerMatches for the center item of an infusion already running. Recipe
 * ingredients come from JSON built by the ingredient helper, so every case goes through the
 * InfusionIngredient JSON constructor. Each check pairs a condition with a message stating the
 * rule it expects, and each test calls m_177412_ after its last check.
 */
package vellenix.content;

import com.google.gson.JsonObject;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

/// Registry-backed checks for infusion ingredient and category matching.
@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class InfusionMatchingServerTests {
    /**
     * The constructor is private, so the class has no instances and is used only through its
     * static test methods.
     */
    private InfusionMatchingServerTests() {
    }

    /**
     * All three tests use the wand_test_empty template, and because the class turns off template
     * prefixing, that name is used exactly as written.
     */
    @GameTest(template = "wand_test_empty")
    public static void modernCategoriesAreSymmetricAndIncludeNewVariants(GameTestHelper test) {
        // The first pair is checked in both argument orders, so if matches worked in only one
        // direction, the second assertion would fail.
        test.m_246336_(LegacyCraftingCategories.matches(
                        new ItemStack(Items.f_42174_), new ItemStack(Items.f_41904_)),
                "Stained glass selects the general glass category");
        test.m_246336_(LegacyCraftingCategories.matches(
                        new ItemStack(Items.f_41904_), new ItemStack(Items.f_42174_)),
                "Modern Forge glass equivalence is symmetric");

        // The negative cases assert the negated result, so they pass only when matches returns
        // false.
        test.m_246336_(!LegacyCraftingCategories.matches(
                        new ItemStack(Items.f_42534_), new ItemStack(Items.f_42499_)),
                "Modern gems and bone meal are not dyes");
        test.m_246336_(!LegacyCraftingCategories.matches(
                        new ItemStack(Items.f_42494_), new ItemStack(Items.f_42534_)),
                "New blue dye is not silently treated as an old dye metadata variant");

        test.m_246336_(LegacyCraftingCategories.matches(
                        new ItemStack(Items.f_41837_), new ItemStack(Items.f_41890_)),
                "Old log variants share their category");
        test.m_246336_(LegacyCraftingCategories.matches(
                        new ItemStack(Items.f_220179_), new ItemStack(Items.f_41837_)),
                "New wood follows the standard Minecraft logs tag");

        // Both items carrying one broad tag is not enough, and matches must still reject them.
        test.m_246336_(!LegacyCraftingCategories.matches(
                        new ItemStack(Items.f_42416_), new ItemStack(Items.f_42417_)),
                "The broad modern ingots tag never makes different metals interchangeable");
        test.m_177412_();
    }

    @GameTest(template = "wand_test_empty")
    public static void recipeAndOngoingInfusionUseDifferentTagOrdering(GameTestHelper test) {
        // coin and gold are separate stacks, and gold serves only as the base for expected, which
        // then gets an owner tag that coin lacks.
        var coin = new ItemStack(TCItems.material(MaterialType.GOLD_COIN));
        var gold = new ItemStack(Items.f_42587_);
        test.m_246336_(ingredient("minecraft:gold_nugget", null, null).matches(coin),
                "Old gold coins can substitute for gold nuggets");
        var expected = gold.m_41777_();
        expected.m_41784_().m_128359_("owner", "original");
        // The same nugget id with an nbt string requiring owner "original" must reject the
        // untagged coin, even though the bare id above accepted it, so at recipe time NBT is
        // checked before equivalence.
        test.m_246336_(!ingredient("minecraft:gold_nugget", "{owner:\"original\"}", null)
                        .matches(coin),
                "Recipe lookup checks required NBT before ore equivalence");
        // centerMatches(coin, expected) must succeed even though coin lacks the owner tag on
        // expected, so during a running infusion ore equivalence decides first.
        test.m_246336_(InfusionIngredient.centerMatches(coin, expected),
                "An already running infusion accepts an ore-equivalent center before checking NBT");
        var drop = new ItemStack(TCItems.nugget(NuggetType.QUICKSILVER));
        test.m_246336_(!LegacyCraftingCategories.matches(drop,
                        new ItemStack(TCItems.material(MaterialType.QUICKSILVER))),
                "Quicksilver drops were not registered as whole quicksilver nuggets");
        test.m_177412_();
    }

    @GameTest(template = "wand_test_empty")
    public static void toolWearIsExactAtStartAndIgnoredOnlyDuringInfusion(
            GameTestHelper test) {
        var fresh = new ItemStack(Items.f_42385_);
        // worn is a copy of fresh that is then given 7, so at first it differs from fresh only in
        // that value.
        var worn = fresh.m_41777_();
        worn.m_41721_(7);
        // With no damage key, the ingredient expects metadata zero, so the worn copy is rejected.
        test.m_246336_(!ingredient("minecraft:iron_pickaxe", null, null).matches(worn),
                "Default recipe metadata is zero, not arbitrary durability");
        // Passing 32767 as damage, which the message calls the legacy wildcard, makes the same
        // ingredient accept the worn copy.
        test.m_246336_(ingredient("minecraft:iron_pickaxe", null, 32767).matches(worn),
                "An explicit legacy wildcard accepts tool wear");
        test.m_246336_(InfusionIngredient.centerMatches(worn, fresh),
                "Ongoing center matching ignores modern Damage NBT");
        // Adding owner to fresh after the first center check turns it into a required tag that the
        // untagged worn copy lacks.
        fresh.m_41784_().m_128359_("owner", "original");
        test.m_246336_(!InfusionIngredient.centerMatches(worn, fresh),
                "Ignoring wear does not discard other required tags");

        // worn now carries owner plus an extra int key, showing that centerMatches requires the
        // expected tags but tolerates additional ones.
        worn.m_41784_().m_128359_("owner", "original");
        worn.m_41784_().m_128405_("extra", 1);
        test.m_246336_(InfusionIngredient.centerMatches(worn, fresh),
                "Extra top-level NBT is allowed on an otherwise matching center");
        test.m_177412_();
    }

    /**
     * Builds {"ingredient":{"item":id}} and adds nbt and damage only when they are non-null, so
     * ingredient("minecraft:iron_pickaxe", null, 32767) yields
     * {"ingredient":{"item":"minecraft:iron_pickaxe"},"damage":32767} with no nbt key.
     */
    private static InfusionIngredient ingredient(
            String id, String nbt, Integer damage) {
        var item = new JsonObject();
        item.addProperty("item", id);
        var json = new JsonObject();
        json.add("ingredient", item);
        if (nbt != null) {
            json.addProperty("nbt", nbt);
        }
        if (damage != null) {
            json.addProperty("damage", damage);
        }
        return new InfusionIngredient(json);
    }
}
