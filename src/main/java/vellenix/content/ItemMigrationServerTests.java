/*
 * Checks, as a server game test, that every registered item in the "thaumcraft" namespace lines up
 * with the loaded legacy identity mappings, and that the bundled research book resolves each of
 * its display variants. The first loop walks the item registry: listed spawn eggs and audited
 * deepslate ores get their own checks, and every other entry must have a legacy recipe key. The
 * second loop checks the reverse direction, that each identity key names a registered item. The
 * book pass then resolves each variant and tallies the entries marked missing, and the method ends
 * by logging counts and calling m_177412_.
 */
package vellenix.content;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;
import net.minecraftforge.registries.ForgeRegistries;

import vellenix.VelleNix;
import vellenix.aspect.item.ItemAspects;
import vellenix.aspect.item.LegacyItemIdentity;
import vellenix.aspect.item.LegacyItemMappings;
import vellenix.aspect.recipe.RecipeAspectData;
import vellenix.research.ResearchDefinition;
import vellenix.research.ResearchDisplayItems;

@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class ItemMigrationServerTests {
    @GameTest(template = "wand_test_empty")
    public static void loadedItemIdentitiesAndBookVariantsResolve(GameTestHelper test) {
        LegacyItemIdentity identity = LegacyItemMappings.identity();
        // Egg names skip the legacy-identity requirement; the only thing checked for them is that
        // the registered item is a SpawnEggItem.
        Set<String> eggNames = Set.of(
                "brainy_zombie_spawn_egg",
                "giant_brainy_zombie_spawn_egg",
                "pech_spawn_egg",
                "wisp_spawn_egg"
        );
        // The check after the loop needs every name here to be found in the registry, so a new
        // deepslate ore has to be both registered and added to this set.
        Set<String> modernOres = Set.of(
                "deepslate_air_infused_stone",
                "deepslate_fire_infused_stone",
                "deepslate_water_infused_stone",
                "deepslate_earth_infused_stone",
                "deepslate_order_infused_stone",
                "deepslate_entropy_infused_stone",
                "deepslate_amber_ore",
                "deepslate_cinnabar_ore"
        );
        // Collects the audited ore paths that were actually found, so the set can be compared with
        // modernOres once the loop ends.
        Set<String> seenModern = new HashSet<>();
        int registered = 0;
        for (var entry : ForgeRegistries.ITEMS.getEntries()) {
            ResourceLocation id = entry.getKey().m_135782_();
            // Entries from other namespaces are ignored, so the logged registered count covers
            // only this namespace.
            if (!id.m_135827_().equals("thaumcraft")) continue;
            registered++;
            if (eggNames.contains(id.m_135815_())) {
                test.m_246336_(
                        entry.getValue() instanceof SpawnEggItem,
                        "Test-only eggs have the real spawn-egg implementation"
                );
                continue;
            }
            if (modernOres.contains(id.m_135815_())) {
                seenModern.add(id.m_135815_());
                test.m_246336_(
                        entry.getValue() instanceof BlockItem,
                        "Modern ore has a real block item: " + id
                );
                // The stone counterpart shares the id without the "deepslate_" prefix
                ResourceLocation original = id.m_247449_(
                        id.m_135815_().substring("deepslate_".length())
                );
                // For example, "thaumcraft:deepslate_amber_ore" drops its first ten characters to
                // give the path "amber_ore", and "thaumcraft:amber_ore" must then have a recipe
                // key.
                test.m_246336_(
                        identity.recipeKey(original.toString()) != null,
                        "Modern ore retains its original stone counterpart: " + original
                );
                // ItemAspects.direct returns an Optional, and an empty amounts collection counts
                // as a failure just like an absent value.
                test.m_246336_(
                        ItemAspects.direct(new ItemStack(entry.getValue()))
                                .filter(amounts -> !amounts.isEmpty()).isPresent(),
                        "Modern ore has its authored modern aspects: " + id
                );
                continue;
            }
            // Any entry that is neither a listed egg nor an audited ore must be reachable from its
            // legacy identity.
            test.m_246336_(identity.recipeKey(id.toString()) != null,
                    "Registered content has a loaded old identity: " + id);
        }
        test.m_246336_(seenModern.equals(modernOres),
                "Every explicitly audited modern ore is registered");
        // This is the reverse check: a key that is registered but resolves to Items.f_41852_ fails
        // just like one that is not registered at all.
        for (String id : identity.items().keySet()) {
            test.m_246336_(
                    ForgeRegistries.ITEMS.containsKey(ResourceLocation.parse(id))
                            && ForgeRegistries.ITEMS.getValue(ResourceLocation.parse(id)) != Items.f_41852_,
                    "Loaded identity resolves to an actual item: " + id
            );
        }
        // The iron nugget maps to the vanilla item, not a mod item, and keeps its legacy key
        // "Thaumcraft:ItemNugget" with metadata 0.
        test.m_246336_(
                new RecipeAspectData.Key("Thaumcraft:ItemNugget", 0).equals(
                        identity.recipeKey("minecraft:iron_nugget")),
                "Vanilla iron nugget retains the old TC identity"
        );
        test.m_246336_(
                !ForgeRegistries.ITEMS.containsKey(
                        ResourceLocation.parse("thaumcraft:iron_nugget")
                ),
                "No duplicate iron nugget"
        );

        ResearchDisplayItems book = ResearchDisplayItems.bundled();
        int variants = 0;
        Set<String> missing = new HashSet<>();
        for (var entry : book.entries().values()) {
            var old = entry.identity();
            // The request uses count 3, so the count check below can tell entries with cycleCount
            // set (which resolve to 1) from those that keep the requested 3.
            var original = new ResearchDefinition.Stack(
                    new RecipeAspectData.Key(old.item(), old.metadata()),
                    3,
                    entry.cycleDamage(),
                    old.nbt(),
                    Optional.empty()
            );
            // An entry marked missing must resolve to nothing, and its "item@metadata" label goes
            // into the set compared after the loop.
            if (entry.missing().isPresent()) {
                missing.add(old.item() + "@" + old.metadata());
                test.m_246336_(book.resolve(original, 0L).isEmpty(),
                        "Explicit unresolved display stays absent");
                continue;
            }
            for (int i = 0; i < entry.variants().size(); i++) {
                var expected = entry.variants().get(i);
                // The test expects variant i to be the one chosen at time i*1000, so the third
                // variant, for example, is requested at 2000.
                ItemStack stack = book.resolve(
                        original, i * 1000L
                ).orElseThrow();
                test.m_246336_(
                        !stack.m_41619_() && ForgeRegistries.ITEMS.getKey(stack.m_41720_()).toString()
                                .equals(expected.item()),
                        "Every actual book cycle resolves: " + old
                );
                test.m_246336_(stack.m_41613_() == (entry.cycleCount() ? 1 : 3),
                        "Book cycle preserves count semantics");
                // The copy is taken before writing a tag into the result, then the same variant is
                // resolved again; matching the copy shows that the write did not carry over into
                // later resolutions.
                ItemStack copy = stack.m_41777_();
                stack.m_41784_().m_128379_("migration_test_mutation", true);
                test.m_246336_(
                        ItemStack.m_41728_(copy, book.resolve(
                                original, i * 1000L)
                                .orElseThrow()),
                        "Resolved book stacks have independent NBT"
                );
                variants++;
            }
        }
        // Labels use the same "item@metadata" form built above, so any new missing entry, or a
        // fixed one, breaks the equality check.
        var expectedMissing = Set.of(
                "minecraft:portal@32767",
                "minecraft:end_portal@32767",
                "minecraft:lava@0",
                "Thaumcraft:blockHole@15",
                "Thaumcraft:blockAiry@5"
        );
        test.m_246336_(missing.equals(expectedMissing),
                "No unreviewed missing book identities; five known internal block forms remain explicit");
        VelleNix.LOGGER.info(
                "PASS loadedItemIdentitiesAndBookVariantsResolve: {} registered items, {} loaded identities, {} resolved book variants; {} explicit unresolved forms",
                registered,
                identity.items().size(),
                variants,
                missing.size()
        );
        // This runs only after all the checks above and the log line.
        test.m_177412_();
    }
}
