/*
 * Exercises the legacy loot and enchanting code inside a running game-test server, with every test
 * using the same empty template and ending with m_177412_ after its checks through test.m_246336_.
 * The enchanting test compares candidate maps and the pairwise compatibility rule. The Haste test
 * reads weights through real EnchantmentInstance objects and drives HasteMovement.tick on a mock
 * player, changing one input per step. The loot-bag test decodes a one-entry pool from JSON and
 * watches a counting random source, and the potion test builds tags by hand and reads them back
 * through PotionUtils. The last test walks the gear table and the shared amulet template.
 */
package vellenix.content;

import com.google.gson.JsonParser;

import java.util.List;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.item.enchantment.EnchantmentInstance;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.levelgen.LegacyRandomSource;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import vellenix.aspect.TCAspects;

/**
 * Tests register under the thaumcraft namespace, and with prefixing turned off the template name
 * wand_test_empty is looked up as written rather than prefixed by the class name.
 */
@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class LegacyLootServerTests {
    private LegacyLootServerTests() {}

    @GameTest(template = "wand_test_empty")
    public static void enchantingRetainsLegacyEligibilityAndSymmetricConflicts(GameTestHelper test) {
        var pick = new ItemStack(TCItems.voidTool(VoidEquipment.Tool.PICKAXE));
        var hoe = new ItemStack(TCItems.voidTool(VoidEquipment.Tool.HOE));
        var axe = new ItemStack(TCItems.voidTool(VoidEquipment.Tool.AXE));
        var book = new ItemStack(Items.f_42517_);

        // Every candidates call here passes level 30, and only the presence of numeric keys is
        // checked, so the values stored under those keys are not tested.
        var pickChoices = LegacyRandomEnchantments.candidates(pick, 30);
        test.m_246336_(pickChoices.containsKey(151) && pickChoices.containsKey(34) && pickChoices.containsKey(35),
                "Repair and unbreaking are candidates before compatibility filtering");

        // The hoe must lack two keys and keep one, so eligibility depends on the tool type and is
        // not shared by all void tools.
        var hoeChoices = LegacyRandomEnchantments.candidates(hoe, 30);
        test.m_246336_(!hoeChoices.containsKey(32) && !hoeChoices.containsKey(35) && hoeChoices.containsKey(151),
                "A modern HoeItem must not acquire old ItemTool-only enchanting eligibility");

        test.m_246336_(LegacyRandomEnchantments.candidates(axe, 30).containsKey(16),
                "Damage enchants may apply to an axe through the old canApply override");
        // Candidates are computed twice for the book, and each call is checked on its own.
        test.m_246336_(LegacyRandomEnchantments.candidates(book, 30).containsKey(150)
                        && LegacyRandomEnchantments.candidates(book, 30).containsKey(151),
                "Books bypass equipment eligibility for both TC enchantments");

        // Every ordered pair of definitions is tested, including each one against itself, so a
        // rule that holds in one direction only fails here.
        for (var first : LegacyRandomEnchantments.Definition.values())
            for (var second : LegacyRandomEnchantments.Definition.values())
                test.m_246336_(LegacyRandomEnchantments.compatible(first, second)
                                == LegacyRandomEnchantments.compatible(second, first),
                        "Both sides can veto compatibility, as in Forge 1.7.10");
        test.m_246336_(!LegacyRandomEnchantments.compatible(LegacyRandomEnchantments.Definition.SILK_TOUCH,
                        LegacyRandomEnchantments.Definition.LOOTING),
                "The old LootBonus class also excludes silk touch for looting on books");
        test.m_246336_(!LegacyRandomEnchantments.compatible(LegacyRandomEnchantments.Definition.REPAIR,
                        LegacyRandomEnchantments.Definition.UNBREAKING),
                "Repair excludes unbreaking regardless of selection order");
        test.m_177412_();
    }

    @GameTest(template = "wand_test_empty")
    public static void vanillaEnchantmentInstancesUseHasteWeightThree(GameTestHelper test) {
        // Weight is read back through the instance itself, which is the path the message calls the
        // vanilla weighted entry. Haste must give 3, while the two other enchantments keep 10 and
        // 2.
        test.m_246336_(new EnchantmentInstance(TCEnchantments.HASTE.get(), 1)
                        .m_142631_().m_146281_() == 3,
                "The real vanilla weighted entry must receive Haste's legacy weight");
        test.m_246336_(new EnchantmentInstance(Enchantments.f_44977_, 1)
                        .m_142631_().m_146281_() == 10
                        && new EnchantmentInstance(TCEnchantments.REPAIR.get(), 1)
                        .m_142631_().m_146281_() == 2,
                "Other enchantment weights remain their registered values");
        // The first item is the same one worn as boots below and must be accepted; the second must
        // be rejected.
        test.m_246336_(TCEnchantments.HASTE.get()
                        .m_6081_(new ItemStack(Items.f_42463_))
                        && !TCEnchantments.HASTE.get()
                        .m_6081_(new ItemStack(Items.f_42408_)),
                "Ordinary chest armor does not count as a hovering harness");

        // Each of the three ticks below first resets the motion to Vec3.f_82478_, so the value
        // measured is only what that one tick added. Player fields carry over from one step to the
        // next.
        var player = test.m_177368_();
        var boots = new ItemStack(Items.f_42463_);
        // Level 3 Haste goes on the feet slot, and with the fields below the first tick must add
        // 0.045 along the component read by f_82481_.
        boots.m_41663_(TCEnchantments.HASTE.get(), 3);
        player.m_8061_(EquipmentSlot.FEET, boots);
        // These four assignments fix what the tick reads, so the expected amounts are exact;
        // comparisons allow 1.0e-5 for floating-point error.
        player.m_146922_(0);
        player.f_20902_ = 1;
        player.m_150110_().f_35935_ = false;
        player.f_19812_ = false;
        player.m_20256_(Vec3.f_82478_);
        HasteMovement.tick(new LivingEvent.LivingTickEvent(player));
        test.m_246336_(Math.abs(player.m_20184_().f_82481_ - 0.045) < 1.0e-5,
                "The actual worn-boots event adds the legacy forward acceleration");

        // Turning f_19812_ on while the rest stays the same halves the result: 0.045 / 2 = 0.0225.
        player.f_19812_ = true;
        player.m_20256_(Vec3.f_82478_);
        HasteMovement.tick(new LivingEvent.LivingTickEvent(player));
        test.m_246336_(Math.abs(player.m_20184_().f_82481_ - 0.0225) < 1.0e-5,
                "The legacy airborne/impulse flag halves acceleration");

        // f_19812_ stays on from the previous step, and setting this ability field makes the tick
        // add nothing, so the squared length of the motion stays exactly 0.
        player.m_150110_().f_35935_ = true;
        player.m_20256_(Vec3.f_82478_);
        HasteMovement.tick(new LivingEvent.LivingTickEvent(player));
        test.m_246336_(player.m_20184_().m_82556_() == 0,
                "Ability flight disables boots acceleration");
        test.m_177412_();
    }

    @GameTest(template = "wand_test_empty")
    public static void firstBookEnchantIsSharedAcrossBagRaritiesButOutputsAreIndependent(GameTestHelper test) {
        // A single book entry with weight 10 in each of three rarity slots, so weighted selection
        // at rarity 0 or 2 can only pick the book.
        var json = JsonParser.parseString("{\"entries\":[{\"stack\":{\"item\":\"minecraft:book\"},"
                + "\"weights\":[10,10,10]}]}").getAsJsonObject();
        var pool = LegacyLootBags.decode(json);
        // Float draws from this source are fixed, and its integer draws are counted so the test
        // can see how much rolling a call does.
        var random = new NoGearRandom();

        var first = pool.generate(0, random);
        test.m_246336_(first.m_150930_(Items.f_42690_),
                "The first selected book changes the shared template into an enchanted book");
        // The copy is taken before the marker tag is written, so it can be compared with the later
        // output.
        var original = first.m_41777_();
        first.m_41784_().m_128359_("test_only_output", "changed");

        // Resetting the counter isolates the second generate call. Exactly one integer draw means
        // it only chose an entry and reused the enchantment rolled at rarity 0.
        random.intCalls = 0;
        var second = pool.generate(2, random);
        test.m_246336_(random.intCalls == 1,
                "A later rarity performs only weighted selection, without rolling new enchantments");
        // The stacks must match the pre-marker copy, and the missing marker shows that writing to
        // the first output did not reach the shared template.
        test.m_246336_(ItemStack.m_150942_(original, second)
                        && !second.m_41783_().m_128441_("test_only_output"),
                "Rarities share the first enchantment but returned stacks do not alias the template");
        test.m_177412_();
    }

    @GameTest(template = "wand_test_empty")
    public static void preservedPotionDurationReachesVanillaPotionUtils(GameTestHelper test) {
        // A plain potion and a copy of it that gains the hand-built tc4_legacy_potion_effects list
        // holding one 675-tick effect.
        var plain = PotionUtils.m_43549_(new ItemStack(Items.f_42736_), Potions.f_43587_);
        var legacy = plain.m_41777_();
        var effects = new ListTag();
        effects.add(new MobEffectInstance(MobEffects.f_19605_, 675, 0).m_19555_(new CompoundTag()));
        legacy.m_41784_().m_128365_("tc4_legacy_potion_effects", effects);

        // The legacy copy must report exactly that one effect at 675 ticks, while the plain potion
        // reports the duration of its registered potion's first effect.
        test.m_246336_(PotionUtils.m_43547_(legacy).size() == 1
                        && PotionUtils.m_43547_(legacy).get(0).m_19557_() == 675,
                "Potion tooltip, drinking and splash callers must see the preserved base duration");
        test.m_246336_(PotionUtils.m_43547_(plain).get(0).m_19557_()
                        == Potions.f_43587_.m_43488_().get(0).m_19557_(),
                "Unmarked modern potions keep their ordinary effects");

        // Adding one 200-tick custom effect must raise the count from 1 to 2, so the legacy list
        // and explicit custom effects are combined.
        PotionUtils.m_43552_(legacy, List.of(new MobEffectInstance(MobEffects.f_19596_, 200, 0)));
        test.m_246336_(PotionUtils.m_43547_(legacy).size() == 2,
                "Explicit added custom effects are not lost by the legacy base override");
        test.m_177412_();
    }

    @GameTest(template = "wand_test_empty")
    public static void equipmentQualitySixAndSharedAmuletTemplatesResolveRealItems(GameTestHelper test) {
        // Slots 0 to 4 and qualities 0 to 6 give 35 lookups, and each must differ from
        // Items.f_41852_.
        for (int slot = 0; slot <= 4; slot++)
            for (int quality = 0; quality <= 6; quality++)
                test.m_246336_(LegacyLootBags.gearItem(slot, quality) != Items.f_41852_,
                        "Every reachable gear slot and quality has an actual item");
        // Spot checks on slot 0 at qualities 0, 2 and 6, where quality 6 must resolve to the void
        // sword.
        test.m_246336_(LegacyLootBags.gearItem(0, 0) == Items.f_42386_
                        && LegacyLootBags.gearItem(0, 2) == Items.f_42433_
                        && LegacyLootBags.gearItem(0, 6) == TCItems.voidTool(VoidEquipment.Tool.SWORD),
                "Weapon quality is the old mixed axe/sword sequence");

        // Two calls must return equal stacks, which shows they copy one template rather than
        // rolling new charges each time.
        var first = LegacyLootTemplates.prechargedAmulet();
        var second = LegacyLootTemplates.prechargedAmulet();
        test.m_246336_(ItemStack.m_150942_(first, second),
                "Loot sources use one initialization-time amulet charge pattern");
        var amulet = (VisAmuletItem) first.m_41720_();
        // The template adds random.nextInt(5), a value from 0 to 4, per primal; this loop expects
        // each stored amount to be that many hundreds, from 0 to 400.
        for (var aspect : TCAspects.catalog().primals()) {
            int amount = amulet.vis(first, aspect);
            test.m_246336_(amount >= 0 && amount <= 400 && amount % 100 == 0,
                    "Each primal starts at zero through four whole vis");
        }
        // The marker is written on the first copy, and then a fresh copy must not carry it.
        first.m_41784_().m_128359_("test_only_output", "changed");
        test.m_246336_(!LegacyLootTemplates.prechargedAmulet().m_41783_().m_128441_("test_only_output"),
                "Loot templates never alias the returned stack");
        test.m_177412_();
    }

    /**
     * Seeded source whose float draws all return 0.5 and whose bounded integer draws are counted
     * before delegating, so integer results follow the fixed seed 17010 on every run.
     */
    private static class NoGearRandom extends LegacyRandomSource {
        int intCalls;

        NoGearRandom() {
            super(17010L);
        }

        @Override
        public float m_188501_() {
            return 0.5F;
        }

        @Override
        public int m_188503_(int bound) {
            intCalls++;
            return super.m_188503_(bound);
        }
    }
}
