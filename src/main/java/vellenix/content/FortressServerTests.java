/*
 * Game tests drive the fortress and void robe rules through a fake player whose armour stage can
 * be called directly. They check exact post-armour damage, per-slot wear, the goggles infusion
 * upgrade, mask effects on direct hits and robe bonuses. Each test builds its own players and
 * stacks in the wand_test_empty template, asserts through the helper and finishes through pass.
 * Expected numbers follow from FortressProtection.absorb with a fortress set of 16 defense points
 * and, as the test message states, robes of sixteen.
 */
package vellenix.content;

import com.mojang.authlib.GameProfile;
import com.mojang.logging.LogUtils;

import java.util.List;
import java.util.UUID;
import java.util.stream.StreamSupport;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

/**
 * With the prefix turned off, template names such as wand_test_empty are looked up as written
 * rather than with the class name in front.
 */
@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class FortressServerTests {
    /**
     * Each instance gets a fresh random UUID, so attacker and victim in one test are separate
     * players.
     */
    private static class ArmorPlayer extends FakePlayer {
        ArmorPlayer(ServerLevel level) { super(level, new GameProfile(UUID.randomUUID(), "FortressTest")); }
        /**
         * Exposes m_21161_ so a test can feed a source and amount straight into the armour stage
         * and read what is left.
         */
        float armorStage(DamageSource source, float damage) {
            return m_21161_(source, damage);
        }
    }

    @GameTest(template = "wand_test_empty")
    public static void fortressArmorUsesActualArmorStageAndDurabilityCaps(GameTestHelper test) {
        ArmorPlayer player = new ArmorPlayer(test.m_177100_());
        player.m_8061_(EquipmentSlot.HEAD, new ItemStack((ItemLike) TCItems.FORTRESS_HELMET.get()));
        player.m_8061_(EquipmentSlot.CHEST, new ItemStack((ItemLike) TCItems.FORTRESS_CHESTPLATE.get()));
        player.m_8061_(EquipmentSlot.LEGS, new ItemStack((ItemLike) TCItems.FORTRESS_LEGGINGS.get()));
        // Only head, chest and legs are filled. The multiplier is 0.875 + 3*0.125 = 1.25 and
        // 16/25*1.25 = 0.8, so 10 damage leaves 2.
        float damage = player.armorStage(player.m_269291_().m_269325_(), 10f);
        // On failure the message prints applies, each piece's defense and the worn slots, which is
        // enough to rebuild the 0.8 ratio by hand.
        test.m_246336_(Math.abs(damage - 2f) < 1e-4, "Three pieces give old 80 percent physical reduction; actual="
                + damage + ", applies=" + FortressProtection.applies(player) + ", defense="
                + TCItems.FORTRESS_HELMET.get().m_40404_() + "/"
                + TCItems.FORTRESS_CHESTPLATE.get().m_40404_() + "/"
                + TCItems.FORTRESS_LEGGINGS.get().m_40404_()
                + ", slots=" + StreamSupport.stream(player.m_6168_().spliterator(), false).toList());
        // Expects the chest stack to have a damage value of 3 after this single hit.
        test.m_246336_(player.m_6844_(EquipmentSlot.CHEST).m_41773_() == 3, "Absorbed damage drives armor wear");

        ItemStack head = player.m_6844_(EquipmentSlot.HEAD);
        // absorb checks only whether the mask key is present, so the value 0 still earns the 0.05
        // bonus: 16/25*1.3 = 0.832, leaving 1.68 of 10.
        head.m_41784_().m_128405_("mask", 0);
        test.m_246336_(Math.abs(player.armorStage(player.m_269291_().m_269325_(), 10f) - 1.68f) < 1e-4,
                "Mask presence adds the original set bonus");
        // Per the message, this source is fire and counts as elemental: 16/20*1.3 exceeds 1, and
        // the expected result is 0.
        test.m_246336_(Math.abs(player.armorStage(player.m_269291_().m_269387_(), 10f)) < 1e-4,
                "Full masked fortress set normalizes fire absorption");
        // Magic uses defense/35 even though the source also bypasses armour: 16/35*1.3 ≈ 0.5943,
        // leaving ≈ 4.0571.
        test.m_246336_(Math.abs(player.armorStage(player.m_269291_().m_269425_(), 10f) - 4.0571427f) < 1e-4,
                "Magic is protected despite bypass armor");
        // This source bypasses armour without being magic, so every fortress ratio is 0 and all 10
        // damage passes.
        test.m_246336_(player.armorStage(player.m_269291_().m_269251_(), 10f) == 10f,
                "Legacy wither bypasses armor without being magic");
        // The helmet's damage value is read before the hit so any wear from the fall source would
        // show as a change.
        int before = head.m_41773_();
        player.armorStage(player.m_269291_().m_268989_(), 10f);
        test.m_246336_(head.m_41773_() == before, "Fall never damages fortress pieces");

        // Leaves only the masked helmet, so the multiplier drops to 0.875 + 0.125 + 0.05 = 1.05.
        player.m_8061_(EquipmentSlot.CHEST, ItemStack.f_41583_);
        player.m_8061_(EquipmentSlot.LEGS, ItemStack.f_41583_);
        // Setting the damage value to the maximum makes the helmet's cap argument m_41776_ + 1 -
        // m_41773_ equal 1, and the expected 19.96 of 20 reflects that cap.
        head.m_41721_(head.m_41776_());
        test.m_246336_(Math.abs(player.armorStage(player.m_269291_().m_269325_(), 20f) - 19.96f) < 1e-4,
                "Last durability unit caps absorption before break");
        pass(test, "armor-stage-and-caps");
    }

    @GameTest(template = "wand_test_empty")
    public static void fortressUpgradesPreserveHelmetStateAndGateResearch(GameTestHelper test) {
        ServerLevel level = test.m_177100_();
        ItemStack helmet = new ItemStack((ItemLike) TCItems.FORTRESS_HELMET.get());
        // Wear, mask and Runic values are set first so the assembled result can be checked for
        // keeping all three.
        helmet.m_41721_(71);
        helmet.m_41784_().m_128405_("mask", 2);
        helmet.m_41784_().m_128405_("Runic", 3);
        ItemStack goggles = new ItemStack((ItemLike) TCItems.GOGGLES.get());
        goggles.m_41721_(35);

        // Looks up the infusion recipe by id, and orElseThrow fails the test at once if it is not
        // registered.
        InfusionRecipe recipe = (InfusionRecipe) level.m_7465_()
                .m_44043_(ResourceLocation.parse("thaumcraft:infusion/fortress_goggles")).orElseThrow();
        List<ItemStack> parts = List.of(new ItemStack(Items.f_42518_), goggles);
        // The third Input argument answers the research check; returning false for every key must
        // stop the match.
        test.m_246336_(!recipe.m_5818_(new InfusionRecipe.Input(helmet, parts, key -> false), level),
                "Upgrade requires research");
        InfusionRecipe.Input input = new InfusionRecipe.Input(helmet, parts, key -> true);
        // Both helmet and goggles carry damage values, so this match shows that worn inputs are
        // still accepted.
        test.m_246336_(recipe.m_5818_(input, level), "Damaged helmet and goggles retain wildcard matching");
        ItemStack result = recipe.m_5874_(input, level.m_9598_());
        test.m_246336_(result.m_41773_() == 71 && result.m_41783_().m_128451_("mask") == 2
                && result.m_41783_().m_128451_("Runic") == 3 && FortressArmorItem.hasGoggles(result),
                "Goggles patch must preserve wear and existing upgrades");
        // Checking the original helmet after assembly shows the goggles flag was written to a new
        // stack, not to the input.
        test.m_246336_(!FortressArmorItem.hasGoggles(helmet), "Recipe output must not mutate its input");
        test.m_246336_(TCItems.FORTRESS_HELMET.get().showNodes(result, null)
                && TCItems.FORTRESS_HELMET.get().showIngamePopups(result, null),
                "Goggles provide both revealing interfaces");

        // Changes only the result's mask value, to 0, before asking about warp protection.
        result.m_41784_().m_128405_("mask", 0);
        test.m_246336_(TCItems.FORTRESS_HELMET.get().protectsFromWarp(result),
                "Grinning mask connects to timed warp protection");
        pass(test, "infusion-state-and-research");
    }

    @GameTest(template = "wand_test_empty")
    public static void fortressMasksUseDirectAttackBeforeRunicAbsorption(GameTestHelper test) {
        ServerLevel level = test.m_177100_();
        ArmorPlayer attacker = new ArmorPlayer(level);
        ArmorPlayer victim = new ArmorPlayer(level);

        ItemStack leech = new ItemStack((ItemLike) TCItems.FORTRESS_HELMET.get());
        // The attacker wears mask 2 and the victim mask 1; the assertions below expect one heal
        // and one timed effect on the attacker from a single hit.
        leech.m_41784_().m_128405_("mask", 2);
        attacker.m_8061_(EquipmentSlot.HEAD, leech);
        // Health starts at 10 so that a rise to exactly 11 shows one point was restored.
        attacker.m_21153_(10f);
        ItemStack angry = new ItemStack((ItemLike) TCItems.FORTRESS_HELMET.get());
        angry.m_41784_().m_128405_("mask", 1);
        victim.m_8061_(EquipmentSlot.HEAD, angry);
        // The victim's shield gets equipment with a first value of 20 and is recharged over ticks
        // 1 to 20 before the hit.
        RunicShieldState shield = RunicShieldEvents.state(victim);
        shield.equipment(new RunicShieldState.Equipment(20, 0, 0, 0, 0));
        for (int tick = 1; tick <= 20; tick++) {
            shield.recharge(tick, 0, () -> true);
        }

        // A direct source from the attacker for 12, posted to the Forge bus so that every
        // registered hurt listener runs.
        LivingHurtEvent event = new LivingHurtEvent(victim,
                level.m_269111_().m_269075_(attacker), 12f);
        MinecraftForge.EVENT_BUS.post(event);
        // The attacker must gain one health point and carry the effect with a duration of 80.
        test.m_246336_(attacker.m_21223_() == 11f && attacker.m_21023_(MobEffects.f_19615_)
                && attacker.m_21124_(MobEffects.f_19615_).m_19557_() == 80,
                "Both direct-hit mask effects must trigger");
        // The shield must absorb the whole 12, leaving an amount of 0 and a charge of 8, which is
        // 12 less than 20. Both mask checks above must still pass, so the masks act before the
        // shield.
        test.m_246336_(event.getAmount() == 0f && shield.charge() == 8,
                "Mask effects must precede complete absorption by the runic shield");

        // An arrow owned by the attacker makes a source whose direct entity is not the attacker.
        Arrow arrow = new Arrow(level, attacker);
        MinecraftForge.EVENT_BUS.post(new LivingHurtEvent(victim,
                level.m_269111_().m_269418_(arrow, attacker), 12f));
        // Attacker health stays at 11 from the first hit, so the indirect hit must trigger no mask
        // effect.
        test.m_246336_(attacker.m_21223_() == 11f,
                "Owned projectile must not be treated as the player direct source");
        pass(test, "direct-mask-effects");
    }

    @GameTest(template = "wand_test_empty")
    public static void voidRobesKeepLegacyMagicPriorityAndOrdinaryArmorMixing(GameTestHelper test) {
        ArmorPlayer player = new ArmorPlayer(test.m_177100_());
        player.m_8061_(EquipmentSlot.HEAD, new ItemStack((ItemLike) TCItems.VOID_ROBE_HELMET.get()));
        player.m_8061_(EquipmentSlot.CHEST, new ItemStack((ItemLike) TCItems.VOID_ROBE_CHEST.get()));
        player.m_8061_(EquipmentSlot.LEGS, new ItemStack((ItemLike) TCItems.VOID_ROBE_LEGS.get()));
        // Ordinary boots sit beside three robe pieces to test how mixed armour combines.
        player.m_8061_(EquipmentSlot.FEET, new ItemStack(Items.f_42475_));

        // Robes add no multiplier: (16 + 3)/25 = 0.76, so 10 damage leaves 2.4.
        test.m_246336_(Math.abs(player.armorStage(player.m_269291_().m_269325_(), 10f) - 2.4f) < 1e-5,
                "VOID material's sixteen robe points plus three ordinary boot points use old linear armor");
        int bootsBefore = player.m_6844_(EquipmentSlot.FEET).m_41773_();
        // Under magic the boots are skipped and the robes use 16/35 ≈ 0.4571, leaving ≈ 5.4286.
        test.m_246336_(Math.abs(player.armorStage(player.m_269291_().m_269425_(), 10f)
                - 5.428571f) < 1e-5,
                "Magic bypasses ordinary boots, but robes still absorb at defense/35");
        // The boots added no piece under magic, so their damage value must not change.
        test.m_246336_(player.m_6844_(EquipmentSlot.FEET).m_41773_() == bootsBefore,
                "Bypassed ordinary boots do not wear from magic");
        // Bypass damage that is not magic gives the robes ratio 0 and drops the boots, so all 10
        // passes.
        test.m_246336_(player.armorStage(player.m_269291_().m_269251_(), 10f) == 10f,
                "Unblockable nonmagic damage bypasses robes");
        int before = player.m_6844_(EquipmentSlot.CHEST).m_41773_();
        player.armorStage(player.m_269291_().m_268989_(), 10f);
        test.m_246336_(player.m_6844_(EquipmentSlot.CHEST).m_41773_() == before,
                "Fall cannot damage void robes");

        // Checks each robe slot for the same warp and discount values, and checks that only the
        // head slot reveals nodes.
        for (EquipmentSlot slot : new EquipmentSlot[]{EquipmentSlot.HEAD,
                EquipmentSlot.CHEST, EquipmentSlot.LEGS}) {
            ItemStack stack = player.m_6844_(slot);
            VoidRobeArmorItem item = (VoidRobeArmorItem) stack.m_41720_();
            test.m_246336_(item.warp(stack, player) == 2
                    && item.visDiscount(stack, player, null) == 5,
                    "Each robe contributes two warp and five percent discount");
            test.m_246336_(item.showNodes(stack, player) == (slot == EquipmentSlot.HEAD),
                    "Only the void hood reveals nodes");
        }
        pass(test, "void-robe-damage-and-mixed-armor");
    }

    /**
     * Logs the test name and then calls m_177412_ on the helper; each test ends here after all its
     * assertions.
     */
    private static void pass(GameTestHelper test, String name) {
        LogUtils.getLogger().info("Fortress system test passed: {}", name);
        test.m_177412_();
    }
}
