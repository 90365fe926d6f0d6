/*
 * Game tests for the runic augmentation infusion recipe, which is looked up by id in the server's
 * recipe manager. They check that matching depends on research and on an exact count of pedestal
 * items. They also check that the plan's aspect costs, instability and component count follow
 * formulas built from intrinsic charge plus stored hardening. A shared helper sizes the pedestal
 * inputs to a charge. Plans and outputs are round-tripped through saved tags, and a final test
 * builds a physical altar and ticks the infusion matrix, swapping in a reloaded matrix mid-craft.
 */
package vellenix.content;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;
import net.minecraftforge.registries.ForgeRegistries;

import vellenix.VelleNix;
import vellenix.aspect.Aspect;
import vellenix.aspect.TCAspects;
import vellenix.aspect.item.LegacyItemIdentity;
import vellenix.aspect.item.LegacyItemMappings;
import vellenix.aspect.recipe.RecipeAspectData;
import vellenix.research.KnowledgeSavedData;

@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class RunicAugmentationServerTests {
    /**
     * Only static test methods are declared, so instances are not created.
     */
    private RunicAugmentationServerTests() {
    }

    /**
     * Resolves the recipe by its fixed id in the test level's recipe manager and casts it;
     * orElseThrow fails the test at once if nothing is registered under that id.
     */
    private static InfusionRecipe recipe(GameTestHelper test) {
        return (InfusionRecipe) test.m_177100_().m_7465_()
                .m_44043_(ResourceLocation.parse("thaumcraft:infusion/runic_augmentation"))
                .orElseThrow();
    }

    /**
     * Builds the pedestal items for a charge: one diamond, then max(0, charge) + 1 salis mundus.
     * Charge 2 gives four stacks (one diamond, three salis), and any charge at or below zero gives
     * exactly two.
     */
    private static List<ItemStack> inputs(int charge) {
        List<ItemStack> stacks = new ArrayList<>();
        stacks.add(new ItemStack(Items.f_42415_));
        for (int index = 0; index <= Math.max(0, charge); index++) {
            stacks.add(new ItemStack(TCItems.material(MaterialType.SALIS_MUNDUS)));
        }
        return stacks;
    }

    /**
     * Goggles add no intrinsic charge, so stored hardening 2 is charge 2. Only the four-stack
     * input with research granted may match; one stack fewer or more is rejected.
     */
    @GameTest(template = "wand_test_empty")
    public static void dynamicMatchingRequiresResearchAndExactPedestalCount(GameTestHelper test) {
        InfusionRecipe recipe = recipe(test);
        ItemStack goggles = new ItemStack(TCItems.GOGGLES.get());
        goggles.m_41784_().m_128344_("RS.HARDEN", (byte) 2);

        // The key predicate answers research checks; returning true grants every key, false grants
        // none.
        test.m_246336_(recipe.m_5818_(new InfusionRecipe.Input(goggles, inputs(2), key -> true), test.m_177100_()),
                "Charge two needs one diamond and three separate salis pedestals");
        test.m_246336_(!recipe.m_5818_(new InfusionRecipe.Input(goggles, inputs(2), key -> false), test.m_177100_()),
                "Missing runic research must reject the dynamic recipe");
        test.m_246336_(!recipe.m_5818_(new InfusionRecipe.Input(goggles, inputs(1), key -> true), test.m_177100_()),
                "Insufficient pedestal components must fail");
        test.m_246336_(!recipe.m_5818_(new InfusionRecipe.Input(goggles, inputs(3), key -> true), test.m_177100_()),
                "An extra occupied pedestal must also fail");

        // A vanilla item with the same tag must neither match nor report any charge, so
        // eligibility comes from the item type, not the tag.
        ItemStack vanilla = new ItemStack(Items.f_42473_);
        vanilla.m_41784_().m_128344_("RS.HARDEN", (byte) 2);
        test.m_246336_(!recipe.m_5818_(new InfusionRecipe.Input(vanilla, inputs(2), key -> true), test.m_177100_())
                && RunicGear.charge(vanilla) == 0, "NBT alone must not make new vanilla armor runic eligible");
        VelleNix.LOGGER.info("PASS dynamicMatchingRequiresResearchAndExactPedestalCount");
        test.m_177412_();
    }

    /**
     * Walks charges 0 to 4 on a robe. At charge 3 the plan must ask 32 << 3 = 256 potentia and 128
     * each of tutamen and praecantatio, with instability 5 + 3 / 2 = 6 and five components.
     */
    @GameTest(template = "wand_test_empty")
    public static void costsGrowFromFinalChargeAndOutputCapturesOriginalItem(GameTestHelper test) {
        ItemStack robe = new ItemStack(TCItems.ROBE_CHEST.get());
        // This tag value and damage 7 form the snapshot that the output must restore later.
        robe.m_41784_().m_128359_("retained", "original");
        robe.m_41721_(7);

        for (int charge = 0; charge < 5; charge++) {
            robe.m_41784_().m_128344_("RS.HARDEN", (byte) charge);
            InfusionRecipe.Plan plan = recipe(test).plan(robe);
            test.m_246336_(plan.aspects().amount(TCAspects.catalog().require("potentia")) == 32 << charge,
                    "Energy cost doubles at each final charge");
            test.m_246336_(plan.aspects().amount(TCAspects.catalog().require("tutamen")) == 16 << charge
                            && plan.aspects().amount(TCAspects.catalog().require("praecantatio")) == 16 << charge,
                    "Armor and magic each cost half the energy");
            test.m_246336_(plan.instability() == 5 + charge / 2 && !plan.enchanting() && plan.xp() == 0
                            && plan.components().size() == charge + 2,
                    "Dynamic instability and component count follow the starting charge");
        }

        // After the loop the stored hardening is 4, so this plan upgrades to 5. Later changes to
        // tag and damage must not leak into the output, which is rebuilt from its saved tag and
        // applied to the altered robe.
        InfusionRecipe.Plan plan = RunicAugmentation.plan(robe);
        robe.m_41784_().m_128359_("retained", "changed later");
        robe.m_41721_(20);
        ItemStack output = InfusionOutput.load(plan.output().save()).apply(robe);
        test.m_246336_(output.m_41783_().m_128461_("retained").equals("original") && output.m_41773_() == 7
                        && RunicGear.hardening(output) == 5,
                "Runic output preserves the original item snapshot across transaction save/load");
        VelleNix.LOGGER.info("PASS costsGrowFromFinalChargeAndOutputCapturesOriginalItem");
        test.m_177412_();
    }

    @GameTest(template = "wand_test_empty")
    public static void legacySignedByteAndHighCostSaturationRemainExplicit(GameTestHelper test) {
        ItemStack goggles = new ItemStack(TCItems.GOGGLES.get());
        goggles.m_41784_().m_128344_("RS.HARDEN", (byte) 127);
        InfusionRecipe.Plan plan = RunicAugmentation.plan(goggles);
        // Charge 127 makes 32 * 2^127, far above int range, and the double-to-int cast clamps
        // potentia to Integer.MAX_VALUE.
        test.m_246336_(plan.aspects().amount(TCAspects.catalog().require("potentia")) == Integer.MAX_VALUE,
                "Large exponential costs saturate as the original double-to-int conversion did");

        // Incrementing the byte 127 wraps it to -128 instead of stopping at a cap.
        ItemStack output = plan.output().apply(goggles);
        test.m_246336_(RunicGear.hardening(output) == -128,
                "The old signed-byte wrap is retained instead of inventing a new upgrade cap");
        // Charge -128 gives 32 * 2^-128, which truncates to 0, so no aspects are asked, and max(0,
        // -128) + 2 = 2 components remain.
        InfusionRecipe.Plan negative = RunicAugmentation.plan(output);
        test.m_246336_(negative.aspects().isEmpty() && negative.components().size() == 2,
                "Negative legacy charge retains its rounded-zero cost and minimum component list");
        VelleNix.LOGGER.info("PASS legacySignedByteAndHighCostSaturationRemainExplicit");
        test.m_177412_();
    }

    /**
     * Compares recipe matching for every item in the thaumcraft namespace with an independent
     * eligibility rule. It then sweeps all 256 signed byte hardening values for the goggles and
     * each bauble type.
     */
    @GameTest(template = "wand_test_empty")
    public static void loadedRunicRecipeCoversEquipmentAndAllSignedByteLevels(GameTestHelper test) {
        InfusionRecipe recipe = recipe(test);
        ServerLevel level = test.m_177100_();
        int eligible = 0;
        int checked = 0;
        int cases = 0;
        // Legacy names of eligible baubles; each mapped legacy key is compared after its namespace
        // prefix is stripped.
        Set<String> oldBaubles = Set.of("ItemBaubleBlanks", "ItemAmuletVis",
                "ItemGirdleHover", "ItemRingRunic", "ItemAmuletRunic", "ItemGirdleRunic");
        LegacyItemIdentity identities = LegacyItemMappings.identity();
        for (Item item : ForgeRegistries.ITEMS) {
            ResourceLocation id = ForgeRegistries.ITEMS.getKey(item);
            if (!id.m_135827_().equals("thaumcraft")) {
                continue;
            }
            RecipeAspectData.Key old = identities.recipeKey(id.toString());
            // Expected eligibility is any armor item, or an item whose legacy recipe key names one
            // of the old baubles. Items with no legacy mapping count only if they are armor.
            boolean expected = item instanceof ArmorItem
                    || old != null && oldBaubles.contains(old.item().replace("Thaumcraft:", ""));
            ItemStack center = new ItemStack(item);
            // Hardening -128 makes every item's charge negative, so the two-stack input from
            // inputs(0) is the size the recipe expects.
            center.m_41784_().m_128344_("RS.HARDEN", (byte) -128);
            boolean actual = recipe.m_5818_(new InfusionRecipe.Input(center, inputs(0), key -> true), level);
            test.m_246336_(actual == expected,
                    "Old armor and bauble eligibility, including zero intrinsic charge: " + id);
            if (expected) {
                eligible++;
            }
            checked++;
        }

        // Insertion order keeps goggles first, then the baubles in declaration order, each paired
        // with its intrinsic charge.
        LinkedHashMap<Item, Integer> gear = new LinkedHashMap<>();
        gear.put(TCItems.GOGGLES.get(), 0);
        // These values must follow RunicBaubleType declaration order, because index advances with
        // values().
        int[] intrinsic = {1, 5, 4, 4, 8, 7, 10, 9};
        int index = 0;
        for (RunicBaubleType type : RunicBaubleType.values()) {
            gear.put(TCItems.runicBauble(type), intrinsic[index++]);
        }

        for (Map.Entry<Item, Integer> entry : gear.entrySet()) {
            // Nine items times 256 hardening values gives 2304 cases.
            for (int hardening = -128; hardening <= 127; hardening++) {
                ItemStack center = new ItemStack(entry.getKey());
                center.m_41784_().m_128344_("RS.HARDEN", (byte) hardening);
                center.m_41783_().m_128359_("RunicAudit", "retained");
                // Charge adds intrinsic and stored values. A healing ring (4) at hardening -5 has
                // charge -1: energy is (int) 16.0 = 16 and each half is 8. At charge -6, 1.0 / 2
                // truncates energy to 0.
                int charge = entry.getValue() + hardening;
                int energy = (int) (32.0 * Math.pow(2.0, charge));
                List<ItemStack> components = inputs(charge);
                // Only the exact research key is granted, so this also checks which key the recipe
                // asks for.
                InfusionRecipe.Input input = new InfusionRecipe.Input(center, components,
                        key -> key.equals("RUNICAUGMENTATION"));
                // The general lookup must return the same instance as the id lookup, not some
                // other matching recipe.
                test.m_246336_(InfusionRecipe.find(level, input).orElseThrow() == recipe,
                        "Actual registry lookup accepts every old signed-byte level");

                InfusionRecipe.Plan plan = recipe.plan(center);
                // Integer division truncates toward zero, so charge -3 gives 5 + (-1) = 4 and
                // charge -128 gives -59, while components never drop below two.
                test.m_246336_(plan.instability() == 5 + charge / 2
                                && plan.components().size() == Math.max(0, charge) + 2 && plan.xp() == 0 && !plan.enchanting(),
                        "Intrinsic charge contributes to instability and ingredient count");
                // Aspects appear only when energy is positive, and energy beyond int range
                // saturates just as the cast here does.
                test.m_246336_(plan.aspects().size() == (energy > 0 ? 3 : 0)
                                && plan.aspects().amount(TCAspects.catalog().require("potentia")) == energy
                                && plan.aspects().amount(TCAspects.catalog().require("tutamen")) == energy / 2
                                && plan.aspects().amount(TCAspects.catalog().require("praecantatio")) == energy / 2,
                        "Legacy rounding, exponential cost and integer saturation");

                // The expected result is an exact copy with only the hardening byte raised by one,
                // so 127 becomes -128 and the audit tag survives.
                ItemStack expected = center.m_41777_();
                expected.m_41783_().m_128344_("RS.HARDEN", (byte) (hardening + 1));
                test.m_246336_(ItemStack.m_41728_(recipe.m_5874_(input, level.m_9598_()), expected),
                        "Only hardening increments, preserving other tags and signed wrap");

                // Start, save, load and save again show that recorded instability, even when
                // negative, is not clamped on reload.
                InfusionProcess process = new InfusionProcess();
                process.start(plan, center, "audit", 0);
                process.load(process.save());
                test.m_246336_(process.save().m_128451_("RecipeInstability") == 5 + charge / 2,
                        "Negative old runic recipe instability must survive reload without clamping");
                // The output rebuilt from the process tag must reproduce the same upgraded copy.
                ItemStack persisted = InfusionOutput.load(process.save().m_128469_("Output")).apply(center);
                test.m_246336_(ItemStack.m_41728_(persisted, expected),
                        "Ordinary runic snapshot survives transaction serialization unlike enchanting output");
                cases++;
            }
        }
        VelleNix.LOGGER.info("PASS loadedRunicRecipeCoversEquipmentAndAllSignedByteLevels: {} registry items, {} eligible, {} level cases",
                checked, eligible, cases);
        test.m_177412_();
    }

    /**
     * Builds a working altar and runs two real upgrades. The altar has an 11 by 11 two-layer floor
     * and four pillars, plus the matrix with a pedestal two blocks below. Three tracked pedestals
     * stand east and three untracked ones west, with three jars beyond them.
     */
    @GameTest(template = "wand_test_empty")
    public static void runicAltarPreservesCapturedEquipmentAcrossReload(GameTestHelper test) {
        ServerLevel level = test.m_177100_();
        BlockPos pos = test.m_177449_(new BlockPos(3, 8, 3));
        // Resets a 13 by 6 by 13 box around the matrix first, so leftover blocks cannot change the
        // structure.
        for (BlockPos clear : BlockPos.m_121940_(pos.m_7918_(-6, -4, -6), pos.m_7918_(6, 1, 6))) {
            level.m_7731_(clear, Blocks.f_50016_.m_49966_(), 18);
        }
        for (int x = -5; x <= 5; x++) {
            for (int z = -5; z <= 5; z++) {
                if (x == 0 && z == 0) {
                    continue;
                }
                level.m_7731_(pos.m_7918_(x, -4, z), Blocks.f_50069_.m_49966_(), 18);
                level.m_7731_(pos.m_7918_(x, -3, z), Blocks.f_50310_.m_49966_(), 18);
            }
        }
        // Pillars stand at the four diagonal neighbours, two blocks below the matrix.
        for (int x : new int[]{-1, 1}) {
            for (int z : new int[]{-1, 1}) {
                level.m_7731_(pos.m_7918_(x, -2, z), TCArcane.INFUSION_PILLAR.get().m_49966_(), 18);
            }
        }
        level.m_7731_(pos, TCArcane.INFUSION_MATRIX.get().m_49966_(), 18);
        level.m_7731_(pos.m_6625_(2), TCArcane.ARCANE_PEDESTAL.get().m_49966_(), 18);

        ArrayList<ArcanePedestalBlockEntity> pedestals = new ArrayList<>();
        ArrayList<EssentiaJarBlockEntity> jars = new ArrayList<>();
        // Only the east pedestals are kept for filling; the west row is placed but stays empty,
        // and each kept jar is meant to hold one aspect.
        for (int i = 0; i < 3; i++) {
            BlockPos pedestal = pos.m_7918_(3, -2, i - 1);
            level.m_7731_(pedestal, TCArcane.ARCANE_PEDESTAL.get().m_49966_(), 18);
            pedestals.add((ArcanePedestalBlockEntity) level.m_7702_(pedestal));
            pedestal = pos.m_7918_(-3, -2, 1 - i);
            level.m_7731_(pedestal, TCArcane.ARCANE_PEDESTAL.get().m_49966_(), 18);
            BlockPos jar = pos.m_7918_(-5, -2, i - 1);
            level.m_7731_(jar, TCArcane.ESSENTIA_JAR.get().m_49966_(), 18);
            jars.add((EssentiaJarBlockEntity) level.m_7702_(jar));
        }

        // A fake player with a random id stands at the matrix and is granted the runic research
        // before any craft starts.
        FakePlayer player = new FakePlayer(level, new GameProfile(UUID.randomUUID(), "RunicAltarAudit"));
        player.m_20219_(pos.m_252807_());
        KnowledgeSavedData.get(level.m_7654_()).update(player.m_20148_(), bound -> 0,
                knowledge -> knowledge.rememberResearch("RUNICAUGMENTATION"));

        // Charges 0 and 1 need two and three components, which fit the three east pedestals.
        for (int charge = 0; charge < 2; charge++) {
            ArcanePedestalBlockEntity center = (ArcanePedestalBlockEntity) level.m_7702_(pos.m_6625_(2));
            ItemStack equipment = new ItemStack(TCItems.GOGGLES.get());
            equipment.m_41721_(7);
            equipment.m_41784_().m_128344_("RS.HARDEN", (byte) charge);
            equipment.m_41783_().m_128359_("RunicAudit", "captured");
            center.m_6836_(0, equipment);

            List<ItemStack> components = inputs(charge);
            for (int i = 0; i < pedestals.size(); i++) {
                // Unused pedestals get an empty stack, so items left from the previous round
                // cannot count as extra components.
                pedestals.get(i).m_6836_(0, i < components.size() ? components.get(i) : ItemStack.f_41583_);
            }
            InfusionRecipe.Plan plan = recipe(test).plan(equipment);
            int i = 0;
            // Each planned aspect goes into its own jar at the exact planned amount, so every jar
            // should end empty.
            for (Aspect aspect : plan.aspects().aspects()) {
                jars.get(i++).addToContainer(aspect, plan.aspects().amount(aspect));
            }

            InfusionMatrixBlockEntity matrix = (InfusionMatrixBlockEntity) level.m_7702_(pos);
            // The jars are filled before sources are refreshed and the craft is started.
            matrix.activate();
            EssentiaSources.refresh(matrix);
            matrix.start(player);
            test.m_246336_(matrix.crafting() && matrix.instability() <= 0,
                    "Actual registered runic recipe starts without random instability");
            // Setting the pedestal item's damage to 19 after start tests that the output comes
            // from the captured snapshot, which still holds 7.
            center.m_8020_(0).m_41721_(19);
            boolean reloaded = false;
            // Ticks until crafting ends, capped at 2500 ticks so a stalled craft cannot loop
            // forever.
            for (int tick = 0; tick < 2500 && matrix.crafting(); tick++) {
                matrix.tick();
                // Only round zero reloads, once, at tick 20. The saved tag is loaded into a new
                // block entity that replaces the old one in the level.
                if (charge == 0 && !reloaded && tick == 20) {
                    // Swap in a freshly loaded matrix mid-craft to simulate a reload
                    CompoundTag saved = matrix.m_187482_();
                    InfusionMatrixBlockEntity replacement = new InfusionMatrixBlockEntity(pos, matrix.m_58900_());
                    replacement.m_142466_(saved);
                    level.m_46747_(pos);
                    level.m_151523_(replacement);
                    matrix = replacement;
                    reloaded = true;
                }
            }

            ItemStack output = center.m_8020_(0);
            // Empty jars and empty east pedestals show that costs and components were taken
            // exactly once, including across the reload.
            test.m_246336_(!matrix.crafting() && jars.stream().allMatch(jar -> jar.amount() == 0)
                            && pedestals.stream().allMatch(ArcanePedestalBlockEntity::m_7983_),
                    "Runic costs and actual components consumed exactly once");
            // Damage returns to 7 and hardening rises by one; the reloaded flag proves that round
            // zero really swapped the matrix.
            test.m_246336_(output.m_41773_() == 7 && RunicGear.hardening(output) == charge + 1
                            && output.m_41783_().m_128461_("RunicAudit").equals("captured")
                            && (charge != 0 || reloaded),
                    "Runic completion restores original captured wear/NBT, including through reload");
        }

        VelleNix.LOGGER.info("PASS runicAltarPreservesCapturedEquipmentAcrossReload: two real altar upgrades");
        test.m_177412_();
    }
}
