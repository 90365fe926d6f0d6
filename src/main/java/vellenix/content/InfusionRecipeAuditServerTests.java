/*
 * Audits the bundled infusion recipes against the legacy research-book catalog inside a game test.
 * Keys of infusion entries are read from a JSON resource. For each key and each display variant of
 * its center item, the recipe found in the live recipe manager must reproduce the book's
 * instability, aspect costs and output, respect its research gate, ignore component order and
 * reject a missing component. The test then checks book potions against loaded potion data, logs
 * leftover infusion recipes, and fails unless exactly 61 rows were audited with no problems.
 */
package vellenix.content;

import com.google.gson.JsonParser;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.TagParser;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import vellenix.VelleNix;
import vellenix.aspect.TCAspects;
import vellenix.aspect.item.PotionAspects;
import vellenix.config.TCConfig;
import vellenix.research.ResearchDisplayItems;
import vellenix.research.ResearchPage;
import vellenix.research.ResearchPageRecipes;

@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class InfusionRecipeAuditServerTests {
	/**
	 * Keeps the key of every catalog entry whose data.kind is "infusion", and the TreeSet gives a
	 * sorted, duplicate-free order. A missing resource fails at requireNonNull, and a read failure
	 * is rethrown unchecked.
	 */
	private static Set<String> originalInfusionKeys() {
		try (var input = new InputStreamReader(Objects.requireNonNull(
				InfusionRecipeAuditServerTests.class.getResourceAsStream(
						"/data/thaumcraft/research_page_recipes/legacy.json")), StandardCharsets.UTF_8)) {
			var result = new TreeSet<String>();
			for (var row : JsonParser.parseReader(input).getAsJsonObject().getAsJsonArray("entries")) {
				var entry = row.getAsJsonObject();
				if (entry.getAsJsonObject("data").get("kind").getAsString().equals("infusion"))
					result.add(entry.get("key").getAsString());
			}
			return result;
		} catch (IOException failure) {
			throw new UncheckedIOException(failure);
		}
	}

	/**
	 * Casts the page value to an item reference and resolves it through the bundled display items
	 * at the given time. It throws when the value is not an item or cannot be resolved.
	 */
	private static ItemStack stack(ResearchPage.Recipe value, long time) {
		return ResearchDisplayItems.bundled().resolve(((ResearchPage.Item) value).stack(), time).orElseThrow();
	}

	@GameTest(template = "wand_test_empty")
	public static void ordinaryInfusionCatalogMatchesLoadedRecipesAndOutputs(GameTestHelper test) {
		var level = test.m_177100_();
		var problems = new ArrayList<String>();
		var matched = new TreeSet<String>();
		var rows = 0;
		var cases = 0;
		// The current mirror setting is saved and forced on for the audit, then restored in the
		// finally block so a failure cannot leave the server config changed.
		var mirrors = TCConfig.SERVER.allowMirrors.get();
		TCConfig.SERVER.allowMirrors.set(true);
		try {
			for (var baselineKey : originalInfusionKeys()) {
				var entry = ResearchPageRecipes.bundled().require(baselineKey);
				var old = (ResearchPageRecipes.Infusion) entry.definition();
				// Counted before the try, so a failing row still counts toward the 61 expected
				// rows.
				rows++;
				try {
					var inputDisplay = ResearchDisplayItems.bundled()
							.find(((ResearchPage.Item) old.input()).stack()).orElseThrow();
					// Every display variant of the center item is audited, and variant n is
					// resolved at time n × 1000, so variant 2 asks for time 2000.
					for (var variant = 0; variant < inputDisplay.variants().size(); variant++) {
						var center = stack(old.input(), variant * 1000L);
						var components = old.ingredients().elements().stream()
								.map(element -> stack(element, 0L)).toList();
						var input = new InfusionRecipe.Input(center, components,
								research -> research.equals(old.research()));
						var recipe = InfusionRecipe.find(level, input)
								.orElseThrow(() -> new AssertionError("no matching loaded recipe"));
						matched.add(recipe.m_6423_().toString());

						var plan = recipe.plan(center);
						// The loaded plan must have the book's instability, no enchanting, no
						// experience cost and the same number of aspects. The loop below then
						// compares each aspect amount by key.
						if (plan.instability() != old.instability() || plan.enchanting() || plan.xp() != 0
								|| plan.aspects().size() != old.aspects().size())
							throw new AssertionError("base cost/instability mismatch");
						for (var cost : old.aspects().entrySet()) {
							var amount = plan.aspects().amount(TCAspects.catalog().require(cost.getKey()));
							if (amount != cost.getValue()) throw new AssertionError("aspect " + cost.getKey());
						}

						ItemStack expected;
						if (old.output() instanceof ResearchPage.Item) {
							expected = stack(old.output(), 0L);
							// Mirrors carry legacy metadata in the book display that the crafted item lacks.
							if ((expected.m_150930_(TCItems.ITEM_MIRROR.get())
									|| expected.m_150930_(TCItems.ESSENTIA_MIRROR.get()))
									&& expected.m_41782_()) {
								expected.m_41783_().m_128473_("tc4_metadata");
								// Once the key is removed, an emptied tag is dropped altogether,
								// since an empty tag and no tag do not compare equal.
								if (expected.m_41783_().m_128456_()) expected.m_41751_(null);
							}
						} else {
							// A non-item output is an NBT patch in which element 0 is the tag key
							// and element 1 is its SNBT value. The value is wrapped as {value:...}
							// so a bare value parses, so key "k" with value "3b" becomes
							// {value:3b}. The expected item is a copy of the center with that key
							// added.
							var patch = ((ResearchPage.Sequence) old.output()).elements();
							var key = (String) ((ResearchPage.Literal) patch.get(0)).value();
							var value = TagParser.m_129359_(
									"{value:" + ((ResearchPage.Nbt) patch.get(1)).value() + "}").m_128423_("value");
							expected = center.m_41777_();
							expected.m_41784_().m_128365_(key, value);
						}
						var result = recipe.m_5874_(input, level.m_9598_());
						// Compares the item, count and tag of the assembled result with the
						// expected stack.
						if (!ItemStack.m_41728_(result, expected))
							throw new AssertionError("output mismatch: actual=" + result + " "
									+ result.m_41783_() + ", expected=" + expected + " " + expected.m_41783_());
						// Three probes follow: with no research the recipe must not match,
						// reversed components must still match, and dropping the last component
						// must not match.
						if (recipe.m_5818_(new InfusionRecipe.Input(center, components,
								marker -> false), level))
							throw new AssertionError("research gate missing");
						var reversed = new ArrayList<>(components);
						Collections.reverse(reversed);
						if (!recipe.m_5818_(new InfusionRecipe.Input(center, reversed,
								marker -> true), level))
							throw new AssertionError("component order incorrectly constrained");
						var missing = new ArrayList<>(components);
						missing.remove(missing.size() - 1);
						if (recipe.m_5818_(new InfusionRecipe.Input(center, missing,
								marker -> true), level))
							throw new AssertionError("missing component accepted");
						cases++;
					}
				} catch (Exception | AssertionError failure) {
					problems.add(entry.key() + ": " + failure.getMessage());
				}
			}
		} finally {
			TCConfig.SERVER.allowMirrors.set(mirrors);
		}
		problems.forEach(problem -> VelleNix.LOGGER.error(
				"Infusion catalog audit: {}", problem));
		test.m_246336_(rows == 61 && problems.isEmpty(),
				"All 61 named old ordinary infusion definitions: " + problems);

		var potions = 0;
		// Only plain potion entries without an NBT identity are checked. Each must map by its
		// metadata to a loaded potion, show that potion's item as its first variant, and carry a
		// tag whose Potion string matches.
		for (var entry : ResearchDisplayItems.bundled().entries().values()) {
			if (!entry.identity().item().equals("minecraft:potion")
					|| !entry.identity().nbt().isEmpty()) continue;
			var identity = entry.identity();
			var represented = PotionAspects.data().represented().get(identity.metadata());
			test.m_246336_(represented != null, "Every named book potion has an independently loaded "
					+ "potion identity: " + identity.metadata());
			var shown = entry.variants().get(0);
			test.m_246336_(shown.item().equals(represented.item()) && shown.tag().isPresent(),
					"Book potion preserves drink/splash identity");
			try {
				test.m_246336_(TagParser.m_129359_(shown.tag().orElseThrow()).m_128461_("Potion")
						.equals(represented.potion()), "Book potion effect/strength matches old metadata: "
						+ identity.metadata());
			} catch (CommandSyntaxException invalid) {
				// A tag that does not parse fails the test as an assertion.
				throw new AssertionError(invalid);
			}
			potions++;
		}

		// Infusion recipes not matched above and not under an /enchantment/ path are only logged,
		// not asserted.
		var extra = level.m_7465_()
				.m_44013_(TCArcane.INFUSION_RECIPE_TYPE.get())
				.stream().map(candidate -> candidate.m_6423_().toString())
				.filter(id -> !matched.contains(id) && !id.contains("/enchantment/"))
				.sorted().toList();
		VelleNix.LOGGER.info("PASS ordinaryInfusionCatalogMatchesLoadedRecipesAndOutputs: "
						+ "{} entries, {} variants, {} runtime recipes, {} book potions; "
						+ "remaining dynamic recipes {}", rows, cases, matched.size(), potions, extra);
		test.m_177412_();
	}

}
