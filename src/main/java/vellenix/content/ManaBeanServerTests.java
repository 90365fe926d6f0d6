/*
 * Game tests that run the mana pod loot table, block entity, bean item, effect pool and gaze cone
 * through their real entry points on a server level. Pods and beans are built directly at a fixed
 * relative position rather than placed by world logic, and each check carries a message stating
 * the rule it pins. The first test sweeps every age over seeded samples, and the second follows
 * one aspect from save tag to client update to harvest. The last two fix counts, slots and
 * boundaries.
 */
package vellenix.content;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.HashSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import vellenix.VelleNix;
import vellenix.aspect.Aspect;
import vellenix.aspect.TCAspects;

/**
 * The tests register under the thaumcraft namespace, and with prefixing off each one finds the
 * template wand_test_empty by that bare name.
 */
@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class ManaBeanServerTests {
    private ManaBeanServerTests() {}

    /**
     * Builds the loot context by hand for 8 ages × 2 aspect cases × 32 seeds, 512 rolls in all, so
     * the table and the count provider are exercised together without breaking a placed block.
     */
    @GameTest(template = "wand_test_empty")
    public static void podLootTableCoversGrowthAndNbt(GameTestHelper test) {
        ServerLevel level = test.m_177100_();
        ManaPodBlock block = TCArcane.MANA_POD.get();
        BlockPos pos = test.m_177449_(new BlockPos(2, 2, 2));
        LootTable table = level.m_7654_().m_278653_()
                .m_278676_(ResourceLocation.parse("thaumcraft:blocks/mana_pod"));
        // The tool carries two enchantments, yet the checks below still demand one bean per stack
        // with one aspect, so neither enchantment may change the drops.
        ItemStack tool = new ItemStack(Items.f_42390_);
        tool.m_41663_(Enchantments.f_44987_, 3);
        tool.m_41663_(Enchantments.f_44985_, 1);

        // These flags record which age-7 outcome each seed produced; the final check needs both.
        boolean single = false;
        boolean doubleDrop = false;
        for (int age = 0; age < 8; age++) {
            for (boolean known : new boolean[] {false, true}) {
                BlockState state = block.m_49966_().m_61124_(ManaPodBlock.AGE, age);
                ManaPodBlockEntity pod = new ManaPodBlockEntity(pos, state);
                // With known false the pod keeps no aspect, and the beans are expected to carry
                // herba instead.
                Aspect aspect = TCAspects.catalog().require(known ? "praecantatio" : "herba");
                if (known) pod.setAspect(aspect);
                for (int sample = 0; sample < 32; sample++) {
                    long seed = 111L + sample * 173L;
                    RandomSource single_source = RandomSource.m_216335_(seed);
                    float probability = single_source.m_188501_();
                    // Expected count: ages 0 and 1 give none, ages 2 to 6 give one, and age 7
                    // gives two only above 0.33, so 0.5 yields 2 while 0.2 yields 1.
                    int expected = age < 2 ? 0 : age == 7 && probability > 0.33F ? 2 : 1;

                    LootParams params = new LootParams.Builder(level)
                            .m_287286_(LootContextParams.f_81461_, state)
                            .m_287286_(LootContextParams.f_81460_, Vec3.m_82512_(pos))
                            .m_287286_(LootContextParams.f_81463_, tool)
                            .m_287286_(LootContextParams.f_81462_, pod)
                            .m_287235_(LootContextParamSets.f_81421_);
                    // The level's random source takes the same seed, so the float ManaPodCount
                    // draws from it for an age-7 pod matches probability; without this the age-7
                    // count could not be predicted.
                    level.f_46441_.m_188584_(seed);
                    ObjectArrayList<ItemStack> drops = table.m_287195_(params);
                    // Every stack must be a single mana bean holding exactly one of the chosen
                    // aspect, and the number of stacks must match the model.
                    test.m_246336_(drops.size() == expected && drops.stream().allMatch(stack ->
                                    stack.m_150930_(TCItems.MANA_BEAN.get()) && stack.m_41613_() == 1
                                    && TCItems.MANA_BEAN.get().storedAspects(stack).amount(aspect) == 1),
                            "Actual loot table supplies age/count/aspect; fortune and silk do not alter beans");
                    if (age == 7) {
                        single |= expected == 1;
                        doubleDrop |= expected == 2;
                    }
                    // Marking the first bean's tag must not show up in the second bean or the
                    // pod's saved tag, as it would if they shared one tag object.
                    if (drops.size() == 2) {
                        drops.get(0).m_41784_().m_128379_("isolated", true);
                        test.m_246336_(!drops.get(1).m_41783_().m_128441_("isolated")
                                        && !pod.m_187482_().m_128441_("isolated"),
                                "Two bean outputs and pod data do not share mutable NBT");
                    }
                }
            }
        }
        // Guards the seed list itself: if all age-7 samples fell on one side of 0.33, the two-bean
        // path and its isolation check would go untested.
        test.m_246336_(single && doubleDrop, "Both old mature-pod probability outcomes were exercised");
        VelleNix.LOGGER.info("Mana pod table PASS: eight-ages-aspect-fallback-count-random-silk-fortune-independent-nbt");
        test.m_177412_();
    }

    /**
     * Carries one lux aspect from an age-6 pod through its save tag, through the update tag into
     * an age-7 entity, and into harvested beans.
     */
    @GameTest(template = "wand_test_empty")
    public static void podPersistenceAndHarvestPreserveAspectWithoutAliasing(GameTestHelper test) {
        ManaPodBlock block = TCArcane.MANA_POD.get();
        BlockPos pos = test.m_177449_(new BlockPos(2, 2, 2));
        BlockState state = block.m_49966_().m_61124_(ManaPodBlock.AGE, 6);
        ManaPodBlockEntity pod = new ManaPodBlockEntity(pos, state);
        Aspect aspect = TCAspects.catalog().require("lux");
        pod.setAspect(aspect);

        ManaPodBlockEntity restored = new ManaPodBlockEntity(pos, state);
        restored.m_142466_(pod.m_187482_());
        test.m_246336_(restored.aspect().equals(aspect), "The lowercase legacy aspect field survives a save round trip");
        // Age 6 is below 7, so revealedAspects stays empty even though the aspect was restored.
        test.m_246336_(restored.revealedAspects().isEmpty(), "A growing pod does not reveal its contents yet");
        ManaPodBlockEntity mature = new ManaPodBlockEntity(pos, state.m_61124_(ManaPodBlock.AGE, 7));
        mature.m_142466_(restored.m_5995_());
        test.m_246336_(mature.revealedAspects().amount(aspect) == 1, "The mature client update exposes exactly one aspect");

        LootParams.Builder params = new LootParams.Builder(test.m_177100_())
                .m_287286_(LootContextParams.f_81462_, restored)
                .m_287286_(LootContextParams.f_81460_, Vec3.m_82512_(pos))
                .m_287286_(LootContextParams.f_81463_, ItemStack.f_41583_);
        List<ItemStack> drops = block.m_49635_(state, params);
        test.m_246336_(drops.size() == 1 && TCItems.MANA_BEAN.get().storedAspects(drops.get(0)).amount(aspect) == 1,
                "Actual pod loot carries the stored aspect");
        // A second harvest after editing the first drop's tag must come out unmarked, so each call
        // builds fresh output tags.
        drops.get(0).m_41784_().m_128359_("output_only", "changed");
        test.m_246336_(!block.m_49635_(state, params).get(0).m_41783_().m_128441_("output_only"), "Harvest output NBT is independent");

        test.m_246336_(block.m_49635_(state.m_61124_(ManaPodBlock.AGE, 1), params).isEmpty(), "Immature pods cannot yield seeds");
        // With no block entity given at all, the age-6 pod still yields a bean whose aspect falls
        // back to herba.
        List<ItemStack> fallback = block.m_49635_(state, new LootParams.Builder(test.m_177100_())
                .m_287286_(LootContextParams.f_81460_, Vec3.m_82512_(pos))
                .m_287286_(LootContextParams.f_81463_, ItemStack.f_41583_));
        test.m_246336_(TCItems.MANA_BEAN.get().storedAspects(fallback.get(0)).amount(TCAspects.catalog().require("herba")) == 1,
                "Missing pod data uses the old plant-aspect fallback");
        VelleNix.LOGGER.info("Mana pod persistence/harvest PASS: save-sync-aspect-nbt-immature-fallback");
        test.m_177412_();
    }

    @GameTest(template = "wand_test_empty")
    public static void beanInitializationDistinguishesMissingFromEmptyNbt(GameTestHelper test) {
        ManaBeanItem item = TCItems.MANA_BEAN.get();
        Player player = test.m_177368_();
        ItemStack fresh = new ItemStack(item);
        // The first inventory tick on an untagged bean assigns one aspect with amount one; the
        // copy taken next is the baseline for the second tick.
        item.m_6883_(fresh, test.m_177100_(), player, 0, false);
        test.m_246336_(item.storedAspects(fresh).size() == 1 && item.storedAspects(fresh).total() == 1L,
                "A fresh inventory bean acquires one aspect");
        ItemStack saved = fresh.m_41777_();
        item.m_6883_(fresh, test.m_177100_(), player, 0, false);
        test.m_246336_(ItemStack.m_150942_(saved, fresh), "Inventory ticks do not reroll an initialized bean");

        // A bean given an empty tag, rather than none, must still hold no aspects after the call
        // below.
        ItemStack emptyTag = new ItemStack(item);
        emptyTag.m_41751_(new CompoundTag());
        item.m_7836_(emptyTag, test.m_177100_(), player);
        test.m_246336_(item.storedAspects(emptyTag).isEmpty(), "The old empty-NBT initialization quirk is retained");
        test.m_246336_(item.m_8105_(fresh) == 10 && fresh.m_41741_() == 64,
                "The bean retains its short use duration and normal stack size");
        test.m_177412_();
    }

    @GameTest(template = "wand_test_empty")
    public static void effectSlotsAndGazeConeRetainLegacyBoundaries(GameTestHelper test) {
        int present = 0;
        int empty = 0;
        HashSet<MobEffect> unique = new HashSet<>();
        // The forty slots must hold 32 distinct effects and 8 nulls, with slots 31 and 39 checked
        // as the ends of the TC range.
        for (int slot = 0; slot < 40; slot++) {
            MobEffect effect = ManaBeanEffects.at(slot);
            if (effect == null) {
                empty++;
            } else {
                present++;
                unique.add(effect);
            }
        }
        test.m_246336_(present == 32 && unique.size() == 32 && empty == 8,
                "The forty-slot pool contains 23 vanilla effects, nine TC effects, and eight blanks");
        test.m_246336_(ManaBeanEffects.at(31) == TCEffects.FLUX_TAINT.get()
                        && ManaBeanEffects.at(39) == TCEffects.THAUMARHIA.get(),
                "TC occupies 31 through 39, not 32 onward");
        // Looking along +z with range 8, a point 7.9 ahead is inside but 8.0 is not; points behind
        // or at the origin are outside.
        test.m_246336_(DeathGaze.inCone(new Vec3(0.0, 0.0, 7.9), new Vec3(0.0, 0.0, 1.0), 8),
                "A target in front and before the cap is visible");
        test.m_246336_(!DeathGaze.inCone(new Vec3(0.0, 0.0, 8.0), new Vec3(0.0, 0.0, 1.0), 8),
                "The old axial range comparison is strict");
        test.m_246336_(!DeathGaze.inCone(new Vec3(0.0, 0.0, -1.0), new Vec3(0.0, 0.0, 1.0), 8)
                        && !DeathGaze.inCone(Vec3.f_82478_, new Vec3(0.0, 0.0, 1.0), 8),
                "Rear and coincident points are outside the cone");
        test.m_177412_();
    }
}
