/*
 * A game test that checks the worn vis discount and the vis a wand is charged for every ordered
 * pair of elemental rings, every primal aspect and four exhaustion states. A fake player wears the
 * same four armour pieces throughout, while ring slots 0 and 1 are refilled for each pair. For
 * each case the test compares WandInventory.discount with a computed percentage, then pays 137 vis
 * from a fresh wand and checks the truncated debit. Finally the gear is moved into ordinary
 * inventory slots to show that carried items add nothing.
 */
package vellenix.content;

import com.mojang.authlib.GameProfile;

import java.util.Map;
import java.util.UUID;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import vellenix.VelleNix;
import vellenix.aspect.TCAspects;

import top.theillusivec4.curios.api.CuriosApi;

@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class VisDiscountServerTests {
  @GameTest(template = "wand_test_empty")
  public static void allElementalRingPairsArmorAndVisExhaustionProduceLegacyPayments(GameTestHelper test) {
    var player = new FakePlayer(test.m_177100_(),
        new GameProfile(UUID.randomUUID(), "DiscountAudit"));
    var inventory = CuriosApi.getCuriosInventory(player).resolve().orElseThrow();
    inventory.reset();
    var rings = inventory.getStacksHandler("ring").orElseThrow().getStacks();
    test.m_246336_(rings.getSlots() >= 2, "Loaded slots include the two legacy ring positions");
    // When a third ring slot exists it holds an Air ring, but the expected value only counts slots
    // 0 and 1, so a ring past the first two must not raise the discount.
    if (rings.getSlots() > 2) rings.setStackInSlot(2, new ItemStack(TCItems.elementalRing(ElementalRingType.AIR)));
    player.m_8061_(EquipmentSlot.HEAD, new ItemStack(TCItems.GOGGLES.get()));
    player.m_8061_(EquipmentSlot.CHEST, new ItemStack(TCItems.HOVER_HARNESS.get()));
    player.m_8061_(EquipmentSlot.LEGS, new ItemStack(TCItems.ROBE_LEGS.get()));
    player.m_8061_(EquipmentSlot.FEET, new ItemStack(TCItems.ROBE_BOOTS.get()));
    // One case per ring pair, exhaustion state and primal aspect.
    int cases = 0;
    for (var ring1 : ElementalRingType.values())
      for (var ring2 : ElementalRingType.values()) {
        rings.setStackInSlot(0, new ItemStack(TCItems.elementalRing(ring1)));
        rings.setStackInSlot(1, new ItemStack(TCItems.elementalRing(ring2)));
        test.m_246336_(CuriosApi.getItemStackSlots(rings.getStackInSlot(0), player).containsKey("ring"),
            "Actual ring has the loaded slot tag");
        // Exhaustion states: 0 none, 1 vis exhaustion at amplifier 0, 2 infectious exhaustion at
        // amplifier 1, 3 both, at amplifiers 3 and 1.
        for (int disease = 0; disease < 4; disease++) {
          // Both effects are cleared first, so effects added in the previous state never leak into
          // this one.
          player.m_21195_(TCEffects.VIS_EXHAUST.get());
          player.m_21195_(TCEffects.INFECTIOUS_VIS_EXHAUST.get());
          if (disease == 1) player.m_7292_(new MobEffectInstance(TCEffects.VIS_EXHAUST.get(), 200, 0));
          if (disease == 2) player.m_7292_(new MobEffectInstance(TCEffects.INFECTIOUS_VIS_EXHAUST.get(), 200, 1));
          if (disease == 3) {
            player.m_7292_(new MobEffectInstance(TCEffects.VIS_EXHAUST.get(), 200, 3));
            player.m_7292_(new MobEffectInstance(TCEffects.INFECTIOUS_VIS_EXHAUST.get(), 200, 1));
          }
          player.m_9240_();
          // The penalty follows the highest amplifier, not the sum of both effects: state 3 has
          // amplifiers 3 and 1 and costs 40, not 60.
          int penalty = switch (disease) { case 1 -> 10; case 2 -> 20; case 3 -> 40; default -> 0; };
          for (var key : TCAspects.catalog().primals()) {
            // With the fixed armour set, the expected base discount is 13 points for aer and 10
            // for every other primal.
            int baseline = key.tag().equals("aer") ? 13 : 10;
            int ringMatches = (ring1.aspectTag().equals(key.tag()) ? 1 : 0)
                + (ring2.aspectTag().equals(key.tag()) ? 1 : 0);
            // Example: two Air rings under state 3 on aer give 13 + 2 - 40 = -25, a negative
            // discount that raises the cost.
            int expected = baseline + ringMatches - penalty;
            test.m_246336_(Math.abs(WandInventory.discount(player, key) - expected / 100f) < 1e-6,
                "Legacy gear sum and maximum disease amplifier, not sum of both diseases");
            // A new wand per case keeps debits from earlier cases out of the before/after
            // comparison.
            var wand = TCItems.CASTING_WAND.get().create(WandParts.Rod.WOOD, WandParts.Cap.GOLD, false, true);
            int before = TCItems.CASTING_WAND.get().vis(wand, key);
            // The cost is truncated toward zero: a discount of 11 gives 137 * 0.89 = 121.93, so
            // 121 vis; a discount of -25 gives 171.25, so 171.
            int expectedCost = (int)((float)137 * (1f - expected / 100f));
            boolean paid = TCItems.CASTING_WAND.get().consumeForPlayer(wand, player, Map.of(key, 137),
                false, true, true);
            test.m_246336_(paid, "Actual crafting payment succeeds");
            test.m_246336_(TCItems.CASTING_WAND.get().vis(wand, key) == before - expectedCost,
                "Actual wand debit retains legacy float truncation for "
                    + ring1 + "/" + ring2 + "/" + key.tag() + "/" + disease);
            cases++;
          }
        }
      }
    // Removes the effects and worn gear, leaving only carried items to be checked.
    player.m_21195_(TCEffects.VIS_EXHAUST.get());
    player.m_21195_(TCEffects.INFECTIOUS_VIS_EXHAUST.get());
    for (var slot : new EquipmentSlot[] {EquipmentSlot.HEAD, EquipmentSlot.CHEST,
        EquipmentSlot.LEGS, EquipmentSlot.FEET}) player.m_8061_(slot, ItemStack.f_41583_);
    for (int i = 0; i < rings.getSlots(); i++) rings.setStackInSlot(i, ItemStack.f_41583_);
    // Goggles and an Air ring go into plain inventory slots 0 and 1, so any aer discount would
    // come from carried items.
    player.m_150109_().m_6836_(0, new ItemStack(TCItems.GOGGLES.get()));
    player.m_150109_().m_6836_(1, new ItemStack(TCItems.elementalRing(ElementalRingType.AIR)));
    player.m_9240_();
    test.m_246336_(WandInventory.discount(player, TCAspects.catalog().require("aer")) == 0F,
        "Carried gear contributes no worn discount");
    VelleNix.LOGGER.info("PASS allElementalRingPairsArmorAndVisExhaustionProduceLegacyPayments: {} cases",
        cases);
    test.m_177412_();
  }
}
