/*
 * Game tests that check research-book recipe previews against the recipes actually loaded on the
 * server, along with a few world behaviours. Most tests build a bare research page with the local
 * page helper and pass it to LiveBookRecipes.resolve. They then compare the returned rows with the
 * loaded recipe of the same id, through its match, output or plan methods. The remaining tests
 * touch shared server state: the recipe list, the block-swap queue and a config flag. Each of them
 * restores or drains that state in a finally block so that later tests start clean.
 */
package vellenix.content;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.chunk.ProtoChunk;
import net.minecraft.world.level.chunk.UpgradeData;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.gametest.GameTestHolder;

import vellenix.VelleNix;
import vellenix.research.ResearchPage;

@GameTestHolder("thaumcraft")
@net.minecraftforge.gametest.PrefixGameTestTemplate(false)
public class GroupFeedbackServerTests {

    @GameTest(template = "wand_test_empty")
    public static void configuredStoragePagesFollowServerRecipes(GameTestHelper test) {
        var pages = vellenix.research.ResearchPages.bundled().require(
                "thaumicenergistics:STORAGE");
        // An id that names a loaded recipe must show exactly one arcane page with that output, and
        // an id with no loaded recipe must show none. The same string serves as both the recipe id
        // and the output item id.
        for (var tier : List.of("1024k", "4096k", "16384k")) {
            var item = "thaumicenergistics:storage_component_" + tier;
            boolean enabled = test.m_177100_().m_7465_()
                    .m_44043_(net.minecraft.resources.ResourceLocation.parse(item)).isPresent();
            long visible = pages.stream().filter(page -> page.recipe() instanceof
                    vellenix.research.ResearchPage.Arcane arcane
                    && arcane.output().key().item().equals(item)).count();
            test.m_246336_(visible == (enabled ? 1 : 0), "Server book and configured recipe agree for "
                    + tier + ": " + visible + " / " + enabled);
        }
        // Filtering out the disabled tiers must not remove the ordinary arcane pages, so at least
        // five must remain.
        test.m_246336_(pages.stream()
                .filter(page -> page.recipe() instanceof
                        vellenix.research.ResearchPage.Arcane).count() >= 5,
                "Ordinary storage pages remain");
        // The synced catalog stores its own page count, which must equal the size of the filtered
        // list. Otherwise client and server would number the pages differently.
        test.m_246336_(vellenix.research.ResearchDefinitions.server().catalog()
                .require("thaumicenergistics:STORAGE").display().pageCount() == pages.size(),
                "Synchronized catalog count matches filtered pages");
        test.m_177412_();
    }

    @GameTest(template = "wand_test_empty")
    public static void shareBookPreviewKeepsItsShapedPattern(GameTestHelper test) {
        var rows = vellenix.research.LiveBookRecipes.resolve(test.m_177100_(),
                page(ResearchPage.Type.NORMAL_CRAFTING, "thaumic_tinkerer:share_book"));
        test.m_246336_(rows.size() == 1, "Share book has a live recipe");
        var row = rows.get(0);
        // Inputs are read row-major in a 3-wide grid, so index i sits at row i / 3 and column i %
        // 3. Index 4, for example, is the centre cell.
        test.m_246336_(row.width() == 3 && row.inputs().size() == 9,
                "Share book retains a 3 by 3 shaped preview");
        // Indices 0, 2, 6 and 8 are the four corners. They stay empty only if the preview keeps
        // the recipe's own shape instead of packing the inputs.
        test.m_246336_(row.inputs().get(0).isEmpty() && row.inputs().get(2).isEmpty()
                && row.inputs().get(6).isEmpty() && row.inputs().get(8).isEmpty(),
                "Corner cells remain empty");
        test.m_246336_(row.inputs().get(1).get(0)
                .m_150930_(TCItems.SCRIBING_TOOLS.get())
                && row.inputs().get(4).get(0)
                .m_150930_(TCItems.THAUMONOMICON.get()), "Tools and book use actual slots");
        // Indices 3, 5 and 7 are the left, right and bottom middle cells. They only line up with
        // the recipe if empty cells were not skipped.
        for (int slot : new int[] {3, 5, 7}) {
            test.m_246336_(row.inputs().get(slot).get(0).m_150930_(Items.f_42516_),
                    "Paper occupies actual slot " + slot);
        }
        test.m_246336_(!row.output().m_41619_(), "Share book output exists");
        test.m_177412_();
    }

    @GameTest(template = "wand_test_empty")
    public static void arcaneDisplaySamplesRespectActualCustomRules(GameTestHelper test) {
        // Each key names an arcane recipe with its own matching rule. The preview sample is
        // checked both against that rule and against the rule's output.
        for (String key : List.of("thaumicinfusion:essentia_block",
                "thaumicinfusion:essentia_bricks", "thaumicinfusion:chiseled_essentia",
                "witchinggadgets:photo_developing")) {
            var rows = vellenix.research.LiveBookRecipes.resolve(test.m_177100_(),
                    page(ResearchPage.Type.ARCANE_CRAFTING, key));
            test.m_246336_(rows.size() == 1, "Custom recipe has one live preview: " + key);
            var row = rows.get(0);
            var recipe = (ArcaneRecipe) test.m_177100_()
                    .m_7465_().m_44043_(
                            net.minecraft.resources.ResourceLocation.parse(row.id())).orElseThrow();
            // The crafting container needs a menu when it is built. The anonymous menu accepts any
            // player and returns the empty stack from its slot-move override, so it adds no
            // behaviour of its own.
            var grid = new net.minecraft.world.inventory.TransientCraftingContainer(
                    new net.minecraft.world.inventory.AbstractContainerMenu(null, -1) {
                        @Override
                        public boolean m_6875_(net.minecraft.world.entity.player.Player player) {
                            return true;
                        }

                        @Override
                        public net.minecraft.world.item.ItemStack m_7648_(
                                net.minecraft.world.entity.player.Player player, int slot) {
                            return net.minecraft.world.item.ItemStack.f_41583_;
                        }
                    }, 3, 3);
            // A width of 0 marks a shapeless preview, which is laid out row by row
            int width = row.width() == 0 ? 3 : row.width();
            for (int i = 0; i < row.inputs().size(); i++) {
                if (!row.inputs().get(i).isEmpty()) {
                    // Only the first candidate stack of each cell is used, and it is copied so the
                    // preview's stack is never placed in the grid.
                    grid.m_6836_(i % width + 3 * (i / width), row.inputs().get(i).get(0).m_41777_());
                }
            }
            test.m_246336_(recipe.m_5818_(grid, test.m_177100_()), "Sample matches actual custom rule: " + key);
            // Comparing the preview output with the output the recipe builds from the same grid
            // shows whether data attached to the sample reaches the preview.
            test.m_246336_(net.minecraft.world.item.ItemStack.m_150942_(row.output(),
                    recipe.m_5874_(grid, test.m_177100_().m_9598_())),
                    "Live output preserves sample data: " + key);
            // Passing null to the first cell's stack is meant to remove the data the custom rule
            // requires. That is why the same grid must now fail to match.
            grid.m_8020_(0).m_41751_(null);
            test.m_246336_(!recipe.m_5818_(grid, test.m_177100_()),
                    "Missing required aspect/photo NBT stays rejected: " + key);
        }
        test.m_177412_();
    }

    @GameTest(template = "wand_test_empty")
    public static void propertyOutputAliasesUseActualInfusionRecipes(GameTestHelper test) {
        var rows = vellenix.research.LiveBookRecipes.resolve(test.m_177100_(),
                page(ResearchPage.Type.INFUSION_CRAFTING, "thaumichorizons:advanced_golem"));
        test.m_246336_(rows.size() == 1, "Property alias resolves one recipe");
        var row = rows.get(0);
        // The row must carry the loaded recipe's id. A preview built only from display data would
        // fail here even if its output happened to look right.
        test.m_246336_(row.id().equals("thaumichorizons:infusion/advanced_golem"),
                "Use the loaded recipe, not a display fallback");
        var recipe = (InfusionRecipe) test.m_177100_()
                .m_7465_().m_44043_(net.minecraft.resources.ResourceLocation.parse(row.id()))
                .orElseThrow();
        // The infusion centre is the first candidate of input 0. It must not already carry the
        // upgrade flag, or the output check below would prove nothing.
        var center = row.inputs().get(0).get(0);
        test.m_246336_(!center.m_41782_() || !center.m_41783_().m_128471_("advanced"),
                "Preview leaves input unchanged");
        test.m_246336_(row.output().m_41782_() && row.output().m_41783_().m_128471_("advanced"),
                "Output contains the actual upgrade");
        // The plan built for this centre is applied to the centre itself, so the preview must
        // equal what a real infusion would produce from that input.
        test.m_246336_(net.minecraft.world.item.ItemStack.m_150942_(row.output(),
                recipe.plan(center).output().apply(center)),
                "Output equals actual plan");
        test.m_177412_();
    }

    @GameTest(template = "wand_test_empty", timeoutTicks = 400)
    public static void explicitInfusionDisplaysDoNotBypassCustomIngredients(GameTestHelper test) {
        int count = 0;
        for (InfusionRecipe recipe : test.m_177100_().m_7465_()
                .m_44013_(TCArcane.INFUSION_RECIPE_TYPE.get())) {
            // Only recipes whose namespace matches and whose path starts with "revolver/" are
            // examined, and all other infusion recipes are skipped.
            if (!recipe.m_6423_().m_135827_().equals("thaumicbases")
                    || !recipe.m_6423_().m_135815_().startsWith("revolver/")) continue;
            var definition = recipe.displayDefinition().getAsJsonObject("center");
            // The centre's ingredient JSON, parsed as a plain vanilla ingredient, must yield no
            // stacks. Otherwise previews could fall back to broad item matching that ignores the
            // custom rule.
            var custom = net.minecraft.world.item.crafting.Ingredient.m_43917_(
                    definition.get("ingredient"));
            test.m_246336_(custom.m_43908_().length == 0,
                    "Preview must not enter category-equivalence candidates");
            var samples = new InfusionIngredient(definition).displayStacks();
            test.m_246336_(samples.size() == 1,
                    "Every revolver level has one display sample: " + recipe.m_6423_());
            var center = samples.get(0);
            test.m_246336_(recipe.acceptsCenter(center), "Sample respects custom ingredient");
            var spec = definition.getAsJsonObject("ingredient");
            var wrong = center.m_41777_();
            // The copy is given the next upgrade level: a spec with level 2 writes 3 under
            // "tbUpgrade:" plus the upgrade name. The centre check must then refuse it.
            wrong.m_41784_().m_128405_("tbUpgrade:" + spec.get("upgrade").getAsString(),
                    spec.get("level").getAsInt() + 1);
            test.m_246336_(!recipe.acceptsCenter(wrong), "Wrong upgrade level stays rejected");

            var rows = vellenix.research.LiveBookRecipes.resolve(test.m_177100_(),
                    page(ResearchPage.Type.INFUSION_CRAFTING, recipe.m_6423_().toString()));
            test.m_246336_(rows.size() == 1 && net.minecraft.world.item.ItemStack.m_150942_(
                    rows.get(0).output(),
                    recipe.plan(center).output().apply(center)),
                    "Live book shows actual next level: " + recipe.m_6423_());
            count++;
        }
        // The count must be exactly 58, so a revolver recipe that goes missing fails the test, and
        // so does an extra one.
        test.m_246336_(count == 58, "All 58 shipped revolver level recipes: " + count);
        test.m_177412_();
    }

    @GameTest(template = "wand_test_empty")
    public static void bookAddonAliasesPreserveLegacyCase(GameTestHelper test) {
        int checked = 0;
        for (var key : List.of("thaumichorizons:transductionAmplifier",
                "thaumichorizons:crystalWand", "thaumicomniverse:THAUMATURGE_CERTIFICATE")) {
            // The text before the colon is the owning mod's id, so "a:b" checks whether "a" is
            // loaded. Keys for absent mods are skipped.
            if (!net.minecraftforge.fml.ModList.get().isLoaded(
                    key.substring(0, key.indexOf(':')))) continue;
            var definition = vellenix.research.ResearchPageRecipes.bundled().require(key).definition();
            // The page type follows the bundled definition. An infusion definition gives an
            // infusion page, and any other definition is treated as arcane.
            var type = definition instanceof vellenix.research.ResearchPageRecipes.Infusion
                    ? ResearchPage.Type.INFUSION_CRAFTING : ResearchPage.Type.ARCANE_CRAFTING;
            var rows = vellenix.research.LiveBookRecipes.resolve(test.m_177100_(), page(type, key));
            test.m_246336_(!rows.isEmpty() && rows.stream().allMatch(row -> !row.output().m_41619_()),
                    "Legacy-case addon alias has a usable book recipe: " + key);
            checked++;
        }
        // If every key was skipped, the test fails instead of passing with nothing checked.
        test.m_246336_(checked > 0, "Run with a legacy-case addon installed");
        test.m_177412_();
    }

    @GameTest(template = "wand_test_empty")
    public static void migratedBrassBookUsesLiveRecipe(GameTestHelper test) {
        // The loaded-mod check is asserted first, but the rest of the test still runs when it
        // fails.
        test.m_246336_(net.minecraftforge.fml.ModList.get().isLoaded("thaumicomniverse"),
                "Run with migrated alchemy owner installed");
        var rows = vellenix.research.LiveBookRecipes.resolve(test.m_177100_(),
                page(ResearchPage.Type.CRUCIBLE_CRAFTING, "AlchemicalBrass"));
        test.m_246336_(rows.size() == 1, "Unqualified migrated alias resolves exactly one recipe");
        var row = rows.get(0);
        var actual = test.m_177100_().m_7465_().m_44043_(
                net.minecraft.resources.ResourceLocation.parse(row.id())).orElseThrow();
        test.m_246336_(actual instanceof CrucibleRecipe
                && net.minecraft.world.item.ItemStack.m_150942_(row.output(),
                        actual.m_8043_(test.m_177100_().m_9598_())),
                "Book uses the loaded modern-owner recipe, not stale display data");
        test.m_177412_();
    }

    @GameTest(template = "wand_test_empty")
    public static void bookUsesActualRecipes(GameTestHelper test) {
        var level = test.m_177100_();
        var missing = new java.util.ArrayList<String>();
        // Every id listed in the bindings map is looked up in the recipe manager. Each id that is
        // absent is recorded with its key for the failure message.
        vellenix.research.LiveBookRecipes.bindings().forEach((key, ids) -> ids.forEach(id -> {
            if (level.m_7465_().m_44043_(id).isEmpty()) missing.add(key + " -> " + id);
        }));
        test.m_246336_(missing.isEmpty(), "Book binding IDs exist: " + missing);
        int count = 0;
        var empty = new java.util.ArrayList<String>();
        for (var entry : vellenix.research.ResearchPages.bundled().entries().entrySet()) {
            for (var page : entry.getValue()) {
                // A page is only counted when its catalog is enabled and LiveBookRecipes supports
                // its type, so pages from disabled catalogs never count as unresolved.
                if (!vellenix.research.ResearchCatalogs.enabled(
                        vellenix.research.ResearchCatalogs.bundled().require(entry.getKey()))
                        || !vellenix.research.LiveBookRecipes.supported(page.type())) continue;
                var rows = vellenix.research.LiveBookRecipes.resolve(level, page);
                count++;
                if (rows.isEmpty()) empty.add(entry.getKey() + ":" + page.recipe());
            }
        }
        // The total and the unresolved list are logged before the assertion, so a failing run
        // still records how many pages were audited.
        vellenix.VelleNix.LOGGER.info("BOOK_LIVE_AUDIT {} recipe pages, unresolved {}",
                count, empty);
        test.m_246336_(empty.isEmpty(), "Every shipped book recipe resolves to a real recipe: " + empty);
        for (var key : List.of("PureIron", "PureGold", "PureCopper")) {
            var page = page(ResearchPage.Type.CRUCIBLE_CRAFTING, key);
            var rows = vellenix.research.LiveBookRecipes.resolve(level, page);
            // Each of these crucible pages must resolve to two rows. One row has output count 2
            // and costs 2 of the metal aspect, and the other has count 1 and costs 1.
            test.m_246336_(rows.size() == 2, "Ore and raw branches both appear: " + key);
            test.m_246336_(rows.stream().anyMatch(v -> v.output().m_41613_() == 2
                    && v.aspects().get("metallum") == 2), "Ore cost and output doubled");
            test.m_246336_(rows.stream().anyMatch(v -> v.output().m_41613_() == 1
                    && v.aspects().get("metallum") == 1), "Raw cost and output stay single");
        }
        var iron = vellenix.research.LiveBookRecipes.resolve(level,
                page(ResearchPage.Type.CRUCIBLE_CRAFTING, "PureIron"));
        // The inputs of the first slot across all rows of the iron page must include the item
        // named in the message. This shows the page reads the real tag contents.
        test.m_246336_(iron.stream().flatMap(v -> v.inputs().get(0).stream())
                .anyMatch(s -> s.m_150930_(net.minecraft.world.item.Items.f_150964_)),
                "Actual tag includes deepslate ore");
        vellenix.VelleNix.LOGGER.info("GROUP_FEEDBACK_PASS {}",
                Thread.currentThread().getStackTrace()[1].getMethodName());
        test.m_177412_();
    }

    /**
     * Builds a page with every optional field empty and an empty map. Only the reference's key
     * list carries data, holding the single given key, so resolution can rely on nothing but the
     * page type and that key.
     */
    private static ResearchPage page(ResearchPage.Type type, String key) {
        return new ResearchPage(type, java.util.Optional.empty(), java.util.Optional.empty(),
                java.util.Optional.empty(), Map.of(), java.util.Optional.empty(),
                new ResearchPage.Reference(List.of(key), ""));
    }

    @GameTest(template = "wand_test_empty")
    public static void swingCannotDiscardTradeSpread(GameTestHelper test) {
        var level = test.m_177100_();
        // Six blocks are laid along one axis starting at this position. Both queued swaps target
        // the first of them.
        var pos = test.m_177449_(new BlockPos(1, 4, 2));
        var player = new net.minecraftforge.common.util.FakePlayer(level,
                new com.mojang.authlib.GameProfile(UUID.randomUUID(), "TradeSpread"));
        player.m_143403_(net.minecraft.world.level.GameType.CREATIVE);
        player.m_6034_(pos.m_123341_(), pos.m_123342_() + 2, pos.m_123343_());
        var wand = TCItems.CASTING_WAND.get().create(
                vellenix.content.WandParts.Rod.GREATWOOD,
                vellenix.content.WandParts.Cap.GOLD, false, true);
        WandFocusItem.attach(wand,
                new net.minecraft.world.item.ItemStack(TCItems.TRADE_FOCUS.get()));
        player.m_150109_().m_6836_(0, wand);
        try {
            // The run is repeated with the two queued swaps in opposite orders. Swapping the order
            // changes whether the swap with a last argument of 0 or of 4 is queued first.
            for (var swingFirst : List.of(true, false)) {
                for (int i = 0; i < 6; i++) {
                    // The row is reset on each pass, so the second pass does not see blocks
                    // already converted by the first.
                    level.m_46597_(pos.m_122030_(i),
                            Blocks.f_50069_.m_49966_());
                }
                vellenix.content.BlockSwaps.enqueue(player, InteractionHand.MAIN_HAND,
                        pos, new net.minecraft.world.item.ItemStack(Items.f_42329_), swingFirst ? 0 : 4);
                vellenix.content.BlockSwaps.enqueue(player, InteractionHand.MAIN_HAND,
                        pos, new net.minecraft.world.item.ItemStack(Items.f_42329_), swingFirst ? 4 : 0);
                // Six processing passes are run, enough for a spread of life 4 to reach offset 4
                // from the start.
                for (int i = 0; i < 6; i++) {
                    vellenix.content.BlockSwaps.process(level, id -> player);
                }
                // Offsets 0 through 4 must all be converted whichever swap was queued first.
                // Queuing the life-0 swap must therefore not cancel the life-4 spread at the same
                // block.
                for (int i = 0; i <= 4; i++) {
                    test.m_246336_(level.m_8055_(pos.m_122030_(i))
                            .m_60713_(Blocks.f_50493_), "Life-four cast reaches block " + i
                            + "; swingFirst=" + swingFirst);
                }
                // Offset 5 lies one beyond life 4 and must keep the block it was filled with.
                test.m_246336_(level.m_8055_(pos.m_122030_(5))
                        .m_60713_(Blocks.f_50069_), "Spread respects its life limit");
            }
        } finally {
            // One more pass runs even when a check throws, using a player lookup that returns null
            // in place of the fake player.
            vellenix.content.BlockSwaps.process(level, id -> null);
        }
        VelleNix.LOGGER.info("GROUP_FEEDBACK_PASS {}",
                Thread.currentThread().getStackTrace()[1].getMethodName());
        test.m_177412_();
    }

    @GameTest(template = "wand_test_empty")
    public static void hungryNodeConsumesItemAspects(GameTestHelper test) {
        var level = test.m_177100_();
        var pos = test.m_177449_(new BlockPos(3, 3, 3));
        // The server's hard-node setting is saved and forced on. The finally block restores it and
        // clears the node block, so other tests see the original setting.
        boolean oldHard = vellenix.config.TCConfig.SERVER.hardNodes.get();
        vellenix.config.TCConfig.SERVER.hardNodes.set(true);
        try {
            level.m_46597_(pos,
                    TCArcane.AURA_NODE.get().m_49966_());
            var node = (AuraNodeBlockEntity)
                    level.m_7702_(pos);
            // A stack of 1 and a stack of 64 must each add exactly 1 to the base total. The node
            // is reconfigured with empty amounts before each stack, and this is what lets both
            // passes expect the same total.
            for (int count : List.of(1, 64)) {
                node.configure(new vellenix.aspect.AspectAmounts(),
                        vellenix.content.AuraNodeType.HUNGRY, null, "food", false);
                var item = new net.minecraft.world.entity.item.ItemEntity(level,
                        pos.m_123341_() + .5, pos.m_123342_() + .5, pos.m_123343_() + .5,
                        new net.minecraft.world.item.ItemStack(Items.f_42594_, count));
                item.m_20242_(true);
                level.m_7967_(item);
                // Five ticks are run directly on the block entity instead of waiting on world
                // ticks.
                for (int i = 0; i < 5; i++) node.tick();
                test.m_246336_(!item.m_6084_(), "Hungry node actually destroys the dropped stack");
                test.m_246336_(node.permanentBase().total() == 1,
                        "One swallowed stack offers one item, not its count");
            }
        } finally {
            vellenix.config.TCConfig.SERVER.hardNodes.set(oldHard);
            level.m_46597_(pos, Blocks.f_50016_.m_49966_());
        }
        VelleNix.LOGGER.info("GROUP_FEEDBACK_PASS {}",
                Thread.currentThread().getStackTrace()[1].getMethodName());
        test.m_177412_();
    }

    @GameTest(template = "wand_test_empty")
    public static void manaPodsSeeNewCanopiesAndHighTerrain(GameTestHelper test) {
        var level = test.m_177100_();
        // The position inside the test structure is re-based at height 160.
        BlockPos pos = test.m_177449_(new BlockPos(2, 2, 2)).m_175288_(160);
        var biomes = level.m_9598_().m_175515_(Registries.f_256952_);
        // A detached proto-chunk is built at this chunk. Its world-generation surface map is
        // computed first, and a block is placed above the position afterwards, so the
        // generation-time map goes stale.
        var proto = new ProtoChunk(new ChunkPos(pos), UpgradeData.f_63320_, level, biomes, null);
        proto.m_7150_(ChunkStatus.f_62320_);
        Heightmap.m_64256_(proto, Set.of(Heightmap.Types.WORLD_SURFACE_WG));
        proto.m_6978_(pos.m_7494_(), Blocks.f_49999_.m_49966_(), false);
        test.m_246336_(vellenix.content.LegacySurfaceHeight.mapFor(proto)
                == Heightmap.Types.WORLD_SURFACE,
                "Decoration reads the updated map, not the stale WG canopy");
        // Masking with 15 gives the column inside the chunk: x = 37 gives 5, and x = -3 gives 13.
        // The height returned there must be one above the position, counting the newly placed
        // block.
        test.m_246336_(proto.m_5885_(vellenix.content.LegacySurfaceHeight.mapFor(proto),
                pos.m_123341_() & 15, pos.m_123343_() & 15) == pos.m_123342_() + 1,
                "Live map includes the new branch");

        var forest = biomes.m_246971_(TCBiomes.MAGICAL_FOREST);
        var base = new ChunkPos(pos);
        // The biome of the 3 by 3 chunks around the position is forced to the magical forest. This
        // way the feature sees that biome wherever it samples nearby.
        for (int cx = base.f_45578_ - 1; cx <= base.f_45578_ + 1; cx++) {
            for (int cz = base.f_45579_ - 1; cz <= base.f_45579_ + 1; cz++) {
                level.m_6325_(cx, cz).m_183442_((x, y, z, sampler) -> forest,
                        level.m_7726_().m_214994_().m_224579_());
            }
        }
        // The position and the block below it are cleared, and a block is set above the position.
        // The pod can then only hang from that block.
        level.m_46597_(pos, Blocks.f_50016_.m_49966_());
        level.m_46597_(pos.m_7495_(), Blocks.f_50016_.m_49966_());
        level.m_46597_(pos.m_7494_(), Blocks.f_49999_.m_49966_());

        // A fixed seed of 42 keeps the feature's random choices the same on every run.
        boolean placed = TCWorldFeatures.MANA_POD.get().m_142674_(
                new net.minecraft.world.level.levelgen.feature.FeaturePlaceContext<>(
                        java.util.Optional.empty(), level, level.m_7726_().m_8481_(),
                        net.minecraft.util.RandomSource.m_216335_(42L), pos,
                        net.minecraft.world.level.levelgen.feature.configurations
                                .NoneFeatureConfiguration.f_67816_));
        test.m_246336_(placed && level.m_8055_(pos).m_60713_(
                TCArcane.MANA_POD.get()),
                "Natural feature hangs a pod above old Y=128 ceiling");
        VelleNix.LOGGER.info("GROUP_FEEDBACK_PASS manaPodsSeeNewCanopiesAndHighTerrain");
        test.m_177412_();
    }

    @GameTest(template = "wand_test_empty")
    public static void addonBookAliasesUseActualRecipes(GameTestHelper test) {
        var level = test.m_177100_();
        var manager = level.m_7465_();
        // The current recipe list is copied before any change, and the finally block puts exactly
        // that list back.
        var original = List.copyOf(manager.m_44051_());
        var id = net.minecraft.resources.ResourceLocation.parse("book_test:current_recipe");
        // A shapeless recipe is parsed from JSON, with a diamond as its ingredient and 7 paper as
        // its output.
        var json = com.google.gson.JsonParser.parseString(
                "{\"ingredients\":[{\"item\":\"minecraft:diamond\"}],"
                        + "\"result\":{\"item\":\"minecraft:paper\",\"count\":7}}").getAsJsonObject();
        var recipe = net.minecraft.world.item.crafting.RecipeSerializer.f_44077_
                .m_6729_(id, json);
        // The alias definition deliberately disagrees with that recipe, listing dirt as its
        // ingredient and 1 paper as its output. Any value in the resolved view that came from this
        // definition instead of the loaded recipe would show up.
        var definitions = com.google.gson.JsonParser.parseString(
                "[{\"key\":\"book_test:old_alias\",\"class\":\"modern\",\"data\":"
                        + "{\"kind\":\"crafting_shapeless\",\"output\":{\"kind\":\"stack\","
                        + "\"stack\":{\"item\":\"minecraft:paper\",\"count\":1}},"
                        + "\"ingredients\":{\"kind\":\"sequence\",\"elements\":"
                        + "[{\"kind\":\"stack\",\"stack\":{\"item\":\"minecraft:dirt\"}}]}}}]")
                .getAsJsonArray();
        var definition = vellenix.research.ResearchPageRecipes.decode(definitions)
                .require("book_test:old_alias").definition();
        try {
            var next = new java.util.ArrayList<>(original);
            next.add(recipe);
            // The recipe list is replaced with the original recipes plus the test recipe, so the
            // alias has a real recipe to find.
            manager.m_44024_(next);
            var views = vellenix.research.LiveBookRecipes.resolveAddonAlias(level,
                    "book_test:old_alias", ResearchPage.Type.NORMAL_CRAFTING, definition);
            // The view must report count 7 from the loaded recipe instead of 1 from the
            // definition.
            test.m_246336_(views.size() == 1 && views.get(0).output().m_41613_() == 7,
                    "Addon alias reads actual output count");
            test.m_246336_(views.get(0).inputs().get(0).get(0)
                    .m_150930_(Items.f_42415_), "Addon alias reads actual ingredients, not stale dirt display");
        } finally {
            manager.m_44024_(original);
        }
        VelleNix.LOGGER.info("GROUP_FEEDBACK_PASS addonBookAliasesUseActualRecipes");
        test.m_177412_();
    }
}
