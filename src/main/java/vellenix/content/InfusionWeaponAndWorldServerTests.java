/*
 * Runs server-side game tests that check content behaviour against a live level: magical leaf
 * drops, log detection by the tree search, registered sword attributes, infusion recipe matching
 * and planning, warp attribute slots, and per-dimension node rates. Each test builds its own
 * inputs and checks every condition through the helper call that takes a boolean and a failure
 * message. Each test ends with one final helper call after all checks have run. Tests that change
 * server config read the old value first and restore it in a finally block, so a failing check
 * cannot leave the setting changed for later tests.
 */
package vellenix.content;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.ProjectileWeaponItem;
import net.minecraft.world.item.ShearsItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TieredItem;
import net.minecraft.world.item.TridentItem;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;
import net.minecraftforge.registries.ForgeRegistries;

import vellenix.VelleNix;
import vellenix.aspect.Aspect;
import vellenix.aspect.TCAspects;
import vellenix.config.TCConfig;

/**
 * With the template prefix turned off, the template name "wand_test_empty" is used as written
 * rather than being prefixed with the class name.
 */
@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class InfusionWeaponAndWorldServerTests {
    /**
     * Runs two phases. Each magical leaf block's default state is run through the block drop
     * computation with a tool stack and must yield exactly one item of that same leaf, with count
     * one. Then every registered block whose default state passes both filters is placed as two
     * logs two blocks apart, and the tree search must report the upper one as furthest.
     */
    @GameTest(template = "wand_test_empty")
    public static void modernLogsAndShearedMagicalLeaves(GameTestHelper test) {
        ServerLevel level = test.m_177100_();
        BlockPos position = test.m_177449_(new BlockPos(2, 2, 2));
        for (BlockItem item : List.of(
                TCItems.SILVERWOOD_LEAVES.get(),
                TCItems.GREATWOOD_LEAVES.get())) {
            BlockState leave = item.m_40614_().m_49966_();
            List<ItemStack> drops = Block.m_49874_(leave, level, position, null, null, new ItemStack(Items.f_42574_));
            // Count, item and stack size are checked together, so a drop list with extra items, a
            // different item or a larger stack fails.
            test.m_246336_(drops.size() == 1 && drops.get(0).m_150930_(item) && drops.get(0).m_41613_() == 1,
                    "Shears yield one magical leaf block");
        }
        // Counts the blocks that passed both filters. The check at the end needs this count.
        int checked = 0;
        for (Block block : ForgeRegistries.BLOCKS) {
            BlockState log = block.m_49966_();
            // Skips blocks whose default state is outside the tested tag, or whose value reported
            // at the position is negative.
            if (!log.m_204336_(BlockTags.f_13106_) || log.m_60800_(level, position) < 0f)
                continue;
            // Places the base log and a second log two above it. For a working search, the
            // expected furthest position is the upper one.
            level.m_46597_(position, log);
            level.m_46597_(position.m_6630_(2), log);
            BlockPos furthest = ElementalTreeSearch.furthest(level, position);
            test.m_246336_(furthest.equals(position.m_6630_(2)),
                    "Tree search accepts registered log " + ForgeRegistries.BLOCKS.getKey(block));
            // Both logs are removed before the next block is tried, so each search sees only the
            // current block's pair.
            level.m_7471_(position, false);
            level.m_7471_(position.m_6630_(2), false);
            checked++;
        }
        // Requiring at least 20 matches keeps the test from passing when the tag or filters leave
        // almost nothing to check.
        test.m_246336_(checked >= 20, "All vanilla and loaded mod log tags exercised");
        test.m_177412_();
    }

    /**
     * Walks the whole item registry and keeps SwordItem instances whose key namespace is in the
     * fixed set. Each must have a main-hand modifier for the attribute whose amount is -2.4 within
     * 1e-5. Unless its class is the named exception, its use animation must not be BLOCK.
     */
    @GameTest(template = "wand_test_empty")
    public static void registeredAddonSwordsHaveModernDefaults(GameTestHelper test) {
        Set<String> namespaces = Set.of("thaumcraft", "automagy", "emt", "forbidden_magic",
                "gadomancy", "nodalmechanics", "taintedmagic", "thaumicbases",
                "thaumicenergistics", "thaumichorizons", "thaumicinfusion", "thaumicomniverse",
                "thaumic_tinkerer", "warptheory", "witchinggadgets");
        int checked = 0;
        for (Item item : ForgeRegistries.ITEMS) {
            ResourceLocation key = ForgeRegistries.ITEMS.getKey(item);
            // Items without a registry key are skipped before their namespace is read.
            if (key == null || !namespaces.contains(key.m_135827_()) || !(item instanceof SwordItem))
                continue;
            ItemStack stack = new ItemStack(item);
            checked++;
            var speeds = stack.m_41638_(EquipmentSlot.MAINHAND).get(Attributes.f_22283_);
            test.m_246336_(speeds.stream().anyMatch(modifier ->
                            Math.abs(modifier.m_22218_() + 2.4) < 0.00001),
                    "Registered sword has vanilla attack speed: " + key);
            // The exemption compares the class name as a string, so renaming that class would
            // bring it under the blocking check.
            if (!item.getClass().getName().equals("ttmodern.BloodSwordItem")) {
                test.m_246336_(stack.m_41780_() != UseAnim.BLOCK, "No generic sword blocking: " + key);
            }
        }
        // At least two matching swords must be found. With zero, every per-item check would be
        // skipped and the test would still pass.
        test.m_246336_(checked >= 2, "Base sword registry included");
        VelleNix.LOGGER.info("Refactor modern sword registry checked {} swords", checked);
        test.m_177412_();
    }

    /**
     * Builds a real altar and reloads it in the middle of a craft. It clears an 11x5x11 box,
     * places four pillars diagonally two below centre, and puts a pedestal holding the tool two
     * below and the matrix at centre. Three ingredient pedestals sit at distance 3, and a jar
     * holding 8 praecantatio sits beside the +x pedestal. The two salt pedestals count as two
     * levels at 4 essentia each, so the full cost is 8.
     */
    @GameTest(template = "wand_test_empty")
    public static void enhancedAltarPaysFullCostsAcrossReload(GameTestHelper test) {
        // The setting is read before the try so the finally block can restore it even when setup
        // throws.
        boolean previous = TCConfig.SERVER.enhancedInfusionEnchanting.get();
        try {
            TCConfig.SERVER.enhancedInfusionEnchanting.set(true);
            ServerLevel level = test.m_177100_();
            BlockPos center = test.m_177449_(new BlockPos(3, 6, 3));
            // Every position in the box gets the same default state, leaving the placed blocks as
            // the only structure around the matrix. Flag value 18 is used for every placement
            // here.
            for (BlockPos clear : BlockPos.m_121940_(center.m_7918_(-5, -3, -5), center.m_7918_(5, 1, 5)))
                level.m_7731_(clear, Blocks.f_50016_.m_49966_(), 18);
            for (int x : new int[]{-1, 1})
                for (int z : new int[]{-1, 1})
                    level.m_7731_(center.m_7918_(x, -2, z),
                            TCArcane.INFUSION_PILLAR.get().m_49966_(), 18);
            level.m_7731_(center.m_6625_(2), TCArcane.ARCANE_PEDESTAL.get().m_49966_(), 18);
            level.m_7731_(center, TCArcane.INFUSION_MATRIX.get().m_49966_(), 18);
            ArcanePedestalBlockEntity tool = (ArcanePedestalBlockEntity) level.m_7702_(center.m_6625_(2));
            tool.m_6836_(0, new ItemStack(Items.f_42388_));

            // Ingredient pedestals sit at +x, +z and -x, three blocks out, at the same height as
            // the pillars.
            List<BlockPos> ingredients = List.of(center.m_7918_(3, -2, 0),
                    center.m_7918_(0, -2, 3), center.m_7918_(-3, -2, 0));
            // The 64-count salt stack at index 1 and the single salt at index 2 each count as one
            // level. Their combined two levels give the expected final level of 2.
            List<ItemStack> stacks = List.of(
                    new ItemStack(Items.f_42415_),
                    new ItemStack(ForgeRegistries.ITEMS.getValue(
                            ResourceLocation.parse("thaumcraft:salis_mundus")), 64),
                    new ItemStack(ForgeRegistries.ITEMS.getValue(
                            ResourceLocation.parse("thaumcraft:salis_mundus"))));
            for (int i = 0; i < ingredients.size(); i++) {
                level.m_7731_(ingredients.get(i),
                        TCArcane.ARCANE_PEDESTAL.get().m_49966_(), 18);
                ((ArcanePedestalBlockEntity) level.m_7702_(ingredients.get(i)))
                        .m_6836_(0, stacks.get(i));
            }
            level.m_7731_(center.m_7918_(4, -2, 0), TCArcane.ESSENTIA_JAR.get().m_49966_(), 18);
            EssentiaJarBlockEntity jar = (EssentiaJarBlockEntity) level.m_7702_(center.m_7918_(4, -2, 0));
            Aspect aspect = TCAspects.catalog().require("praecantatio");
            jar.addToContainer(aspect, 8);
            InfusionRecipe recipe = new InfusionRecipe(ResourceLocation.parse("thaumcraft:refactor_payment"),
                    JsonParser.parseString("""
            {"instability":0,"enchantment":"minecraft:sharpness","components":[{"ingredient":{"item":"minecraft:diamond"}}],"aspects":{"praecantatio":4}}
            """).getAsJsonObject());
            // The input reads the tool from the pedestal slot and takes the same stack list placed
            // on the pedestals. The predicate accepts every key.
            InfusionRecipe.Input input = new InfusionRecipe.Input(tool.m_8020_(0), stacks, key -> true);
            InfusionRecipe.Plan plan = recipe.planForCraft(input, level);
            InfusionProcess started = new InfusionProcess();
            started.start(plan, tool.m_8020_(0), "refactor", -1000);
            // The started process is not attached directly. It is wrapped in a tag with Active set
            // and loaded into the matrix, so the craft starts through the same load path the
            // reload uses later.
            CompoundTag state = new CompoundTag();
            state.m_128379_("Active", true);
            state.m_128365_("Process", started.save());
            InfusionMatrixBlockEntity altar = (InfusionMatrixBlockEntity) level.m_7702_(center);
            altar.m_142466_(state);
            // Source discovery runs before ticking so the matrix can draw from the jar. It is
            // repeated after the reload because the new block entity has its own sources.
            EssentiaSources.refresh(altar);
            // Twenty ticks are expected to pay exactly two of the eight units (jar 8 to 6) while
            // the craft is still running.
            for (int i = 0; i < 20; i++)
                altar.tick();
            test.m_246336_(jar.amount() == 6 && altar.crafting(), "Actual altar has paid two units before reload");

            // The live matrix's saved tag is loaded into a freshly built block entity at the same
            // position and state. The old entity is removed and the new one is set in the level,
            // like a chunk reload.
            state = altar.m_187482_();
            InfusionMatrixBlockEntity restored = new InfusionMatrixBlockEntity(center, altar.m_58900_());
            restored.m_142466_(state);
            level.m_46747_(center);
            level.m_151523_(restored);
            altar = restored;
            EssentiaSources.refresh(altar);
            // The tick loop stops as soon as crafting ends. The 500-tick cap makes a stalled craft
            // fail the check instead of looping forever.
            for (int i = 0; i < 500 && altar.crafting(); i++)
                altar.tick();
            // The jar must reach zero: the 6 units left after the first phase are paid after
            // reload, making 8 in all, equal to 2 levels times 4.
            test.m_246336_(!altar.crafting() && jar.amount() == 0,
                    "Reload finishes and pays all eight essentia without experience source");
            test.m_246336_(EnchantmentHelper.m_44843_(Enchantments.f_44977_, tool.m_8020_(0)) == 2,
                    "Two levels survive real matrix save/load");
            // The 64-count salt pedestal must end empty, meaning the whole stack is used although
            // it grants one level.
            test.m_246336_(((ArcanePedestalBlockEntity) level.m_7702_(ingredients.get(1))).m_7983_(),
                    "Salt pedestal follows existing altar stack consumption, grants only one level");
            test.m_246336_(((ArcanePedestalBlockEntity) level.m_7702_(ingredients.get(0))).m_7983_()
                            && ((ArcanePedestalBlockEntity) level.m_7702_(ingredients.get(2))).m_7983_(),
                    "Other required ingredients consumed exactly once");
        } finally {
            TCConfig.SERVER.enhancedInfusionEnchanting.set(previous);
        }
        test.m_177412_();
    }

    /**
     * Checks four item pairs through LegacyCraftingCategories.matches, two expected to match and
     * two expected not to. Every registered ThaumiumSwordItem then gets the same -2.4 attack-speed
     * check and the same no-BLOCK check as the addon sword test.
     */
    @GameTest(template = "wand_test_empty")
    public static void modernMaterialTagsAndWeaponDefaults(GameTestHelper test) {
        test.m_246336_(LegacyCraftingCategories.matches(new ItemStack(Items.f_271154_),
                new ItemStack(Items.f_42647_)), "Modern wood variants share vanilla planks");
        test.m_246336_(LegacyCraftingCategories.matches(new ItemStack(Items.f_150964_),
                new ItemStack(Items.f_41834_)), "Ore variants share specific Forge material tag");
        test.m_246336_(!LegacyCraftingCategories.matches(new ItemStack(Items.f_150965_),
                new ItemStack(Items.f_41834_)), "Different ores are not interchangeable");
        test.m_246336_(!LegacyCraftingCategories.matches(new ItemStack(Items.f_42534_),
                new ItemStack(Items.f_42494_)), "Lapis no longer belongs to modern dyes");
        int swords = 0;
        for (Item item : ForgeRegistries.ITEMS) {
            if (!(item instanceof ThaumiumSwordItem))
                continue;
            ItemStack stack = new ItemStack(item);
            swords++;
            var speeds = stack.m_41638_(EquipmentSlot.MAINHAND).get(Attributes.f_22283_);
            test.m_246336_(speeds.stream().anyMatch(modifier ->
                            Math.abs(modifier.m_22218_() + 2.4) < 0.00001),
                    "Modern sword attack speed: " + ForgeRegistries.ITEMS.getKey(item));
            test.m_246336_(stack.m_41780_() != UseAnim.BLOCK, "Ordinary sword cannot block");
        }
        // At least two ThaumiumSwordItem instances must exist, so an empty registry scan cannot
        // pass.
        test.m_246336_(swords >= 2, "Registered swords checked");
        test.m_177412_();
    }

    /**
     * For both mending and silk_touch, one 64-count salt stack must pass m_5818_ and plan zero XP.
     * Two salt stacks plus a void seed must pass only for mending. A three-component recipe then
     * checks how the fourth Input argument changes ordered matching.
     */
    @GameTest(template = "wand_test_empty")
    public static void orderedInfusionAndSingleLevelEnchantingBoundaries(GameTestHelper test) {
        TCConfig.Server config = TCConfig.SERVER;
        boolean oldEnchanting = config.enhancedInfusionEnchanting.get();
        try {
            config.enhancedInfusionEnchanting.set(true);
            for (String enchantment : List.of("mending", "silk_touch")) {
                InfusionRecipe upgrade = new InfusionRecipe(
                        ResourceLocation.parse("thaumcraft:refactor_" + enchantment),
                        JsonParser.parseString("""
                {"instability":1,"enchantment":"minecraft:%s","components":[{"ingredient":{"item":"minecraft:diamond"}}],"aspects":{"praecantatio":4}}
                """.formatted(enchantment)).getAsJsonObject());
                ItemStack tool = new ItemStack(Items.f_42390_);
                ItemStack salt = new ItemStack(ForgeRegistries.ITEMS.getValue(
                        ResourceLocation.parse("thaumcraft:salis_mundus")), 64);
                ItemStack seed = new ItemStack(ForgeRegistries.ITEMS.getValue(
                        ResourceLocation.parse("thaumcraft:void_seed")));
                InfusionRecipe.Input one = new InfusionRecipe.Input(tool,
                        List.of(new ItemStack(Items.f_42415_), salt), key -> true);
                // Stack count does not add levels: one pedestal holding 64 salt counts as one
                // level, and the plan charges no XP.
                test.m_246336_(upgrade.m_5818_(one, test.m_177100_())
                        && upgrade.plan(one).xp() == 0, "One salt pedestal means one level regardless of stack count");
                // The second salt stack is made from the first, so the two salt entries are
                // separate stacks of the same item.
                InfusionRecipe.Input two = new InfusionRecipe.Input(tool,
                        List.of(new ItemStack(Items.f_42415_), salt, salt.m_41777_(), seed), key -> true);
                // The expected result is whether the enchantment is mending: true for mending,
                // false for silk_touch.
                test.m_246336_(upgrade.m_5818_(two, test.m_177100_()) == enchantment.equals("mending"),
                        "Only Mending may exceed a vanilla level-one cap");
            }
            InfusionRecipe ordered = new InfusionRecipe(ResourceLocation.parse("thaumcraft:refactor_order"),
                    JsonParser.parseString("""
            {"instability":1,"center":{"ingredient":{"item":"minecraft:stone"}},"components":[{"ingredient":{"item":"minecraft:diamond"}},{"ingredient":{"item":"minecraft:iron_ingot"}},{"ingredient":{"item":"minecraft:gold_ingot"}}],"aspects":{},"result":{"item":"minecraft:emerald"}}
            """).getAsJsonObject());
            ItemStack center = new ItemStack(Items.f_41905_);
            // Both lists hold the same three stacks in different orders. With the flag true, the
            // first order must pass and the second must fail. With the flag false, the second
            // order passes, so the flag switches between ordered and unordered matching.
            List<ItemStack> clockwise = List.of(new ItemStack(Items.f_42417_),
                    new ItemStack(Items.f_42415_), new ItemStack(Items.f_42416_));
            List<ItemStack> reversed = List.of(new ItemStack(Items.f_42417_),
                    new ItemStack(Items.f_42416_), new ItemStack(Items.f_42415_));
            test.m_246336_(ordered.m_5818_(new InfusionRecipe.Input(center, clockwise, key -> true, true), test.m_177100_()),
                    "Clockwise cyclic offset accepted");
            test.m_246336_(!ordered.m_5818_(new InfusionRecipe.Input(center, reversed, key -> true, true), test.m_177100_()),
                    "Reflected order rejected");
            test.m_246336_(ordered.m_5818_(new InfusionRecipe.Input(center, reversed, key -> true, false), test.m_177100_()),
                    "Default unordered mode preserved");
        } finally {
            config.enhancedInfusionEnchanting.set(oldEnchanting);
        }
        test.m_177412_();
    }

    /**
     * Grows a list on a sharpness recipe to check each limit. One diamond plus five salts matches,
     * with zero XP and 20 praecantatio (5 levels times 4), and the saved output gives level 5. A
     * sixth salt fails without a seed. Adding the seed passes and gives level 6. A seventh salt
     * fails again.
     */
    @GameTest(template = "wand_test_empty")
    public static void enhancedEnchantingConsumesEssentiaAndSaltWithoutExperience(GameTestHelper test) {
        TCConfig.Server config = TCConfig.SERVER;
        boolean previous = config.enhancedInfusionEnchanting.get();
        try {
            config.enhancedInfusionEnchanting.set(true);
            JsonObject json = JsonParser.parseString("""
            {"instability":1,"enchantment":"minecraft:sharpness","components":[{"ingredient":{"item":"minecraft:diamond"}}],"aspects":{"praecantatio":4}}
            """).getAsJsonObject();
            InfusionRecipe recipe = new InfusionRecipe(ResourceLocation.parse("thaumcraft:refactor_test"), json);
            ItemStack sword = new ItemStack(Items.f_42388_);
            ItemStack salt = new ItemStack(ForgeRegistries.ITEMS.getValue(
                    ResourceLocation.parse("thaumcraft:salis_mundus")));
            ItemStack seed = new ItemStack(ForgeRegistries.ITEMS.getValue(
                    ResourceLocation.parse("thaumcraft:void_seed")));
            // The list is changed in place between checks, and a new Input is built from it each
            // time, so each check sees every earlier addition.
            ArrayList<ItemStack> ingredients = new ArrayList<>();
            ingredients.add(new ItemStack(Items.f_42415_));
            for (int i = 0; i < 5; i++)
                ingredients.add(salt.m_41777_());
            InfusionRecipe.Input input = new InfusionRecipe.Input(sword, ingredients, key -> true);
            test.m_246336_(recipe.m_5818_(input, test.m_177100_()), "Addon recipe without salt accepts five inserted salts");
            InfusionRecipe.Plan plan = recipe.plan(input);
            test.m_246336_(plan.xp() == 0 && plan.aspects().amount(
                    TCAspects.catalog().require("praecantatio")) == 20, "Five times essentia and no XP");
            // The output is saved, loaded back and applied to the sword, so the level-5 check also
            // covers the saved form of the plan output.
            ItemStack output = InfusionOutput.load(plan.output().save()).apply(sword);
            test.m_246336_(EnchantmentHelper.m_44843_(Enchantments.f_44977_, output) == 5,
                    "Saved output retains five upgrades");
            ingredients.add(salt.m_41777_());
            test.m_246336_(!recipe.m_5818_(new InfusionRecipe.Input(sword, ingredients, key -> true), test.m_177100_()),
                    "Overlevel requires seed");
            ingredients.add(seed);
            InfusionRecipe.Input overlevel = new InfusionRecipe.Input(sword, ingredients, key -> true);
            test.m_246336_(recipe.m_5818_(overlevel, test.m_177100_()), "Vanilla max plus one with seed");
            test.m_246336_(EnchantmentHelper.m_44843_(Enchantments.f_44977_,
                    recipe.m_5874_(overlevel, test.m_177100_().m_9598_())) == 6, "Sharpness VI output");
            ingredients.add(salt.m_41777_());
            test.m_246336_(!recipe.m_5818_(new InfusionRecipe.Input(sword, ingredients, key -> true), test.m_177100_()),
                    "Cannot exceed max plus one");

            // With the setting off, the single-stack plan must go back to charging XP and listing
            // only the recipe's one component.
            config.enhancedInfusionEnchanting.set(false);
            test.m_246336_(recipe.plan(sword).xp() > 0 && recipe.plan(sword).components().size() == 1,
                    "Disabled mode retains old XP and ingredients");
        } finally {
            config.enhancedInfusionEnchanting.set(previous);
        }
        test.m_177412_();
    }

    /**
     * Every WarpingGear item with positive warp that is also a tiered item, projectile weapon,
     * trident or shears must carry a WARP modifier in the main hand and none in the off hand. At
     * least three must be found. The sinister stone is outside that type filter and must still
     * give off-hand warp.
     */
    @GameTest(template = "wand_test_empty")
    public static void warpingWeaponsOnlyContributeFromEffectiveHand(GameTestHelper test) {
        int checked = 0;
        for (Item item : ForgeRegistries.ITEMS) {
            if (!(item instanceof WarpingGear warping))
                continue;
            ItemStack stack = new ItemStack(item);
            // Items whose warp for a fresh stack is zero or less add no modifier, so they are left
            // out before the slot checks.
            if (warping.warp(stack, null) <= 0)
                continue;
            // The type filter limits the one-hand rule to weapons and tools. Any other warping
            // item keeps whatever slots it already uses.
            if (!(item instanceof TieredItem || item instanceof ProjectileWeaponItem
                    || item instanceof TridentItem || item instanceof ShearsItem))
                continue;
            checked++;
            test.m_246336_(!stack.m_41638_(EquipmentSlot.MAINHAND).get(TCAttributes.WARP.get()).isEmpty(),
                    "Active hand contributes warp: " + ForgeRegistries.ITEMS.getKey(item));
            test.m_246336_(stack.m_41638_(EquipmentSlot.OFFHAND).get(TCAttributes.WARP.get()).isEmpty(),
                    "Offhand does not contribute weapon/tool warp: " + ForgeRegistries.ITEMS.getKey(item));
        }
        test.m_246336_(checked >= 3, "Actual registered void/crimson tools were checked");
        ItemStack nonWeaponTool = new ItemStack(TCItems.SINISTER_STONE.get());
        test.m_246336_(!nonWeaponTool.m_41638_(EquipmentSlot.OFFHAND).get(TCAttributes.WARP.get()).isEmpty(),
                "Non-tool held sinister stone keeps its old behavior");
        test.m_177412_();
    }

    /**
     * Rates are given as "dimension=value" strings. A listed dimension returns its number, an
     * unlisted one returns 1.0, and a rate of 0 stops wild node placement. Setting a new list must
     * change the result at once, which shows that parsed rules are not kept from the earlier list.
     */
    @GameTest(template = "wand_test_empty")
    public static void dimensionRatesReloadAndZeroSkipsGeneration(GameTestHelper test) {
        TCConfig.Server config = TCConfig.SERVER;
        List<? extends String> old = config.nodeDimensionMultipliers.get();
        try {
            config.nodeDimensionMultipliers.set(List.of("twilightforest:twilight_forest=2",
                    "minecraft:overworld=0"));
            test.m_246336_(config.nodeMultiplier(ResourceLocation.parse("twilightforest:twilight_forest")) == 2.0D,
                    "Default Twilight rate");
            test.m_246336_(config.nodeMultiplier(ResourceLocation.parse("custom:world")) == 1.0D,
                    "Unknown dimension keeps default generation");
            ChunkPos chunk = new ChunkPos(test.m_177449_(BlockPos.f_121853_));
            // wildNode must return false for this chunk while this level's rate is 0.
            test.m_246336_(!NaturalAuraStructures.wildNode(test.m_177100_(), chunk, RandomSource.m_216335_(1), false),
                    "Disabled dimension does not place wild nodes");
            // Replaces the list and queries straight away with no other step. A result still using
            // the earlier rules would fail the 3.0 check.
            config.nodeDimensionMultipliers.set(List.of("minecraft:overworld=3"));
            test.m_246336_(config.nodeMultiplier(Level.f_46428_.m_135782_()) == 3.0D
                    && NaturalAuraStructures.allowsWildNodes(Level.f_46428_, chunk),
                    "Config reload invalidates parsed rules immediately");
        } finally {
            // The original list is restored even if a check or the placement call throws.
            config.nodeDimensionMultipliers.set(old);
        }
        test.m_177412_();
    }
}
