/*
 * Server game tests for void equipment and related gear, run from an empty template without a
 * class-name prefix. The first test drives a void sword and chestplate through inventory and
 * armour ticks at chosen tick counts, checks each repair step and checks which repair items each
 * accepts. The second test clicks and hits a fresh zombie with every void tool and checks the
 * weakness duration and the wear. The third test tags two rings and a void helmet with hardening
 * bytes and checks the runic maximum, vis discounts, warp and ring metadata. Each test logs a PASS
 * line before marking itself successful.
 */
package vellenix.content;

import java.util.List;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import vellenix.VelleNix;

@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class VoidEquipmentServerTests {
    private VoidEquipmentServerTests() {
    }

    @GameTest(template = "wand_test_empty")
    public static void repairCadenceDoesNotDoubleTickEquippedArmor(GameTestHelper test) {
        Player player = test.m_177368_();
        // Clears the creative instant-build flag so the player counts as non-creative and
        // durability changes are not skipped.
        player.m_150110_().f_35937_ = false;
        ServerLevel level = test.m_177100_();

        ItemStack sword = new ItemStack(TCItems.voidTool(VoidEquipment.Tool.SWORD));
        sword.m_41721_(8);
        // 19 % 20 is not zero, so this tick must leave the damage at 8; setting the count to 20
        // next makes exactly one point heal.
        player.f_19797_ = 19;
        // The inventory tick uses slot 0 with selected false, so the test shows that healing does
        // not depend on the item being held.
        sword.m_41720_().m_6883_(sword, level, player, 0, false);
        test.m_246336_(sword.m_41773_() == 8, "Healing waits for the holder's twentieth tick");
        player.f_19797_ = 20;
        sword.m_41720_().m_6883_(sword, level, player, 0, false);
        test.m_246336_(sword.m_41773_() == 7, "An unselected inventory tool also heals");

        ItemStack armor = new ItemStack(TCItems.voidArmor(VoidEquipment.Armor.CHESTPLATE));
        armor.m_41721_(8);
        player.m_8061_(EquipmentSlot.CHEST, armor);
        // Worn armor receives both the inventory tick and Forge's armor tick; together they
        // must repair only once.
        armor.m_41720_().m_6883_(armor, level, player, 0, false);
        // The tick count is still 20 from above, so either callback alone would heal; damage going
        // from 8 only to 7 shows that just one of them did.
        armor.m_41720_().onArmorTick(armor, level, player);
        test.m_246336_(armor.m_41773_() == 7,
                "Modern inventory and Forge armor callbacks must repair only once together");

        player.m_8061_(EquipmentSlot.CHEST, ItemStack.f_41583_);
        // The armour now sits in slot 1 and is no longer worn, and the tick count is unchanged, so
        // one inventory tick takes 7 to 6.
        armor.m_41720_().m_6883_(armor, level, player, 1, false);
        test.m_246336_(armor.m_41773_() == 6, "Unequipped armor still repairs in inventory");

        ItemStack charm = new ItemStack(TCItems.PRIMAL_CHARM.get());
        ItemStack ingot = new ItemStack(TCItems.material(MaterialType.VOID));
        // The sword accepts the primal charm but not the void ingot as a repair item; the next
        // check expects the armour to do the reverse.
        test.m_246336_(sword.m_41720_().m_6832_(sword, charm)
                        && !sword.m_41720_().m_6832_(sword, ingot),
                "The legacy tool's charm repair rule is retained");
        test.m_246336_(armor.m_41720_().m_6832_(armor, ingot)
                        && !armor.m_41720_().m_6832_(armor, charm),
                "Armor uses void metal instead");
        VelleNix.LOGGER.info("PASS repairCadenceDoesNotDoubleTickEquippedArmor");
        test.m_177412_();
    }

    @GameTest(template = "wand_test_empty")
    public static void toolsWeakenOnClickButSwordRequiresItsHitCallback(GameTestHelper test) {
        Player player = test.m_177368_();
        player.m_150110_().f_35937_ = false;
        // The zombie factory can return null, which aborts the test with an assertion error.
        Zombie target = EntityType.f_20501_.m_20615_(test.m_177100_());
        if (target == null) {
            throw new AssertionError("Unable to create fixture");
        }

        for (VoidEquipment.Tool type : VoidEquipment.Tool.values()) {
            // Weakness is removed before each tool so an effect from the previous iteration cannot
            // satisfy the checks.
            target.m_21195_(MobEffects.f_19613_);
            ItemStack stack = new ItemStack(TCItems.voidTool(type));
            // A false return from the left-click hook lets the normal attack continue.
            test.m_246336_(!stack.m_41720_().onLeftClickEntity(stack, player, target),
                    "The weakness hook must not consume the ordinary attack");
            if (type == VoidEquipment.Tool.SWORD) {
                test.m_246336_(!target.m_21023_(MobEffects.f_19613_),
                        "Sword left click alone must not apply weakness");
                // For the sword, only the hit callback applies weakness: 60 ticks and one point of
                // wear, against 80 ticks and no wear from the other tools' click path.
                stack.m_41720_().m_7579_(stack, target, player);
                test.m_246336_(target.m_21124_(MobEffects.f_19613_).m_19557_() == 60
                                && stack.m_41773_() == 1,
                        "Successful sword hits apply sixty ticks and one durability wear");
            } else {
                test.m_246336_(target.m_21124_(MobEffects.f_19613_).m_19557_() == 80
                                && stack.m_41773_() == 0,
                        "Tools apply eighty ticks before normal attack handling without extra wear");
            }
        }
        VelleNix.LOGGER.info("PASS toolsWeakenOnClickButSwordRequiresItsHitCallback");
        test.m_177412_();
    }

    @GameTest(template = "wand_test_empty")
    public static void ringDiscountAndRunicHardeningComposeWithoutAddingWarp(
            GameTestHelper test) {
        ElementalRingItem air = TCItems.elementalRing(ElementalRingType.AIR);
        ElementalRingItem earth = TCItems.elementalRing(ElementalRingType.EARTH);
        ItemStack airStack = new ItemStack(air);
        ItemStack earthStack = new ItemStack(earth);
        // Hardening levels are stored as bytes in each stack's tag: 2 on the air ring, 1 on the
        // earth ring and 3 on the helmet.
        airStack.m_41784_().m_128344_("RS.HARDEN", (byte) 2);
        earthStack.m_41784_().m_128344_("RS.HARDEN", (byte) 1);
        ItemStack armor = new ItemStack(TCItems.voidArmor(VoidEquipment.Armor.HELMET));
        armor.m_41784_().m_128344_("RS.HARDEN", (byte) 3);

        RunicShieldState.Equipment equipment =
                RunicShieldEvents.equipment(List.of(armor), List.of(airStack, earthStack));
        // 2 + 1 + 3 = 6, so every hardening level is counted toward the maximum.
        test.m_246336_(equipment.maximum() == 6,
                "Zero intrinsic charge does not prevent hardening on rings or void armor");
        // The earth ring is asked about the air aspect, so its 0 shows that the discount applies
        // only to a ring's own primal; the player is passed as null.
        test.m_246336_(air.visDiscount(airStack, null, ElementalRingType.AIR.aspect()) == 1
                        && earth.visDiscount(earthStack, null, ElementalRingType.AIR.aspect()) == 0,
                "Only the matching primal receives a percentage point");
        // The hardened air ring adds no warp, and the void helmet adds only its own 1.
        test.m_246336_(WarpingGear.contribution(airStack, null) == 0
                        && WarpingGear.contribution(armor, null) == 1,
                "Hardening and vis discounts do not manufacture equipment warp");
        test.m_246336_(ElementalRingType.EARTH.metadata() == 4
                        && ElementalRingType.FIRE.metadata() == 5,
                "Loot metadata follows primal order, not shard order");
        VelleNix.LOGGER.info("PASS ringDiscountAndRunicHardeningComposeWithoutAddingWarp");
        test.m_177412_();
    }
}
