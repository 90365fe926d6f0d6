/*
 * Game tests for runic equipment arithmetic and the charged-ring infusion recipe. The first test
 * feeds hand-built stacks to RunicShieldEvents.equipment and RunicAugmentation.plan. It checks
 * capacity, per-accessory upgrade counts and augmentation cost. The second test looks up the
 * registered recipe by id and matches it against an assembled infusion input. It checks the
 * crafted output, then confirms that a substitute potion is rejected.
 */
package vellenix.content;

import java.util.ArrayList;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import vellenix.VelleNix;
import vellenix.aspect.TCAspects;

@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class RunicEquipmentServerTests {
    /**
     * Holds only static test methods, so no instances are made.
     */
    private RunicEquipmentServerTests() {}

    @GameTest(template = "wand_test_empty")
    public static void intrinsicChargesHardeningAndUpgradeCountsCompose(GameTestHelper test) {
        ItemStack amulet = new ItemStack(TCItems.runicBauble(RunicBaubleType.EMERGENCY_AMULET));
        ItemStack charged = new ItemStack(TCItems.runicBauble(RunicBaubleType.CHARGED_RING));
        // Hardening 2 on top of this ring's intrinsic 4 gives a charge of 6; the freshly crafted
        // ring below reports the 4.
        charged.m_41784_().m_128344_("RS.HARDEN", (byte) 2);
        ItemStack healing = new ItemStack(TCItems.runicBauble(RunicBaubleType.HEALING_RING));
        ItemStack belt = new ItemStack(TCItems.runicBauble(RunicBaubleType.KINETIC_GIRDLE));
        ItemStack goggles = new ItemStack(TCItems.GOGGLES.get());
        // Hardening 3 on the goggles adds 3 to capacity.
        goggles.m_41784_().m_128344_("RS.HARDEN", (byte) 3);
        RunicShieldState.Equipment equipment = RunicShieldEvents.equipment(
                java.util.List.of(goggles), java.util.List.of(amulet, charged, healing, belt));
        test.m_246336_(equipment.maximum() == 29 && equipment.charged() == 1
                        && equipment.healing() == 1 && equipment.kinetic() == 1
                        && equipment.emergency() == 1,
                "Intrinsic charges plus hardening determine capacity; upgrade counts are per accessory");
        // Two hardened charged rings give 2 × (4 + 2) = 12 capacity, while the recharge count is
        // 2, one per ring, whatever the hardening.
        RunicShieldState.Equipment pair = RunicShieldEvents.equipment(
                java.util.List.of(), java.util.List.of(charged, charged.m_41777_()));
        test.m_246336_(pair.maximum() == 12 && pair.charged() == 2,
                "Two charged rings contribute two recharge bonuses, independent of hardening");

        // A plain ring has no tag, so RunicGear.hardening returns 0 and the plan rests on
        // intrinsic charge alone.
        InfusionRecipe.Plan plan = RunicAugmentation.plan(
                new ItemStack(TCItems.runicBauble(RunicBaubleType.RING)));
        test.m_246336_(plan.components().size() == 7
                        && plan.aspects().amount(TCAspects.catalog().require("potentia")) == 1024,
                "Dynamic augmentation uses intrinsic charge five even with no hardening tag");

        VelleNix.LOGGER.info("PASS intrinsicChargesHardeningAndUpgradeCountsCompose");
        test.m_177412_();
    }

    @GameTest(template = "wand_test_empty")
    public static void chargedRingRecipeRequiresStrongSpeedAndProducesLegacyFreshOutput(
            GameTestHelper test) {
        ResourceLocation id =
                ResourceLocation.parse("thaumcraft:infusion/runic_ring_charged");
        // Throwing an AssertionError makes a missing recipe fail with a pointed message instead of
        // a bare empty-optional error.
        Recipe<?> found = test.m_177100_().m_7465_().m_44043_(id)
                .orElseThrow(() -> new AssertionError(
                        "Generate the registered runic recipe before this checkpoint"));
        test.m_246336_(found instanceof InfusionRecipe, "Runic upgrade is a real infusion recipe");
        InfusionRecipe recipe = (InfusionRecipe) found;

        // The hardening on the centre lets the output check prove it is not carried over.
        ItemStack center = new ItemStack(TCItems.runicBauble(RunicBaubleType.RING));
        center.m_41784_().m_128344_("RS.HARDEN", (byte) 2);
        ItemStack shard = new ItemStack(TCItems.shard(ShardType.FIRE));
        // Part order is one balanced shard, two fire shards, the potion at index 3, then two more
        // fire shards; the later swap depends on index 3.
        ArrayList<ItemStack> parts = new ArrayList<>(java.util.List.of(
                new ItemStack(TCItems.shard(ShardType.BALANCED)),
                shard.m_41777_(),
                shard.m_41777_(),
                net.minecraft.world.item.alchemy.PotionUtils.m_43549_(
                        new ItemStack(Items.f_42589_), Potions.f_43614_),
                shard.m_41777_(),
                shard.m_41777_()));
        InfusionRecipe.Input input =
                new InfusionRecipe.Input(center, parts, key -> true);
        test.m_246336_(recipe.m_5818_(input, test.m_177100_()),
                "The original strong swiftness potion must match the modern NBT ingredient");
        ItemStack result = recipe.m_5874_(input, test.m_177100_().m_9598_());
        // Charge 4 with no tag means a fresh charged ring; keeping the centre's hardening 2 would
        // have made it 6.
        test.m_246336_(result.m_150930_(TCItems.runicBauble(RunicBaubleType.CHARGED_RING))
                        && RunicGear.charge(result) == 4 && !result.m_41782_(),
                "Static accessory upgrades produce a fresh item and do not preserve prior hardening");

        // Only the potion at index 3 changes, so a failed match can be due to the potion alone.
        parts.set(3, net.minecraft.world.item.alchemy.PotionUtils.m_43549_(
                new ItemStack(Items.f_42589_), Potions.f_43612_));
        test.m_246336_(!recipe.m_5818_(new InfusionRecipe.Input(center, parts, key -> true),
                        test.m_177100_()),
                "Ordinary speed cannot substitute for the strong potion");
        VelleNix.LOGGER.info("PASS chargedRingRecipeRequiresStrongSpeedAndProducesLegacyFreshOutput");
        test.m_177412_();
    }
}
