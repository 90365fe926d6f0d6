/*
 * Defines a rare armor enchantment for the feet and chest slots. Its maximum level, costs and
 * selection weight all come from the HASTE kind in LegacyEnchantmentRules. It accepts one specific
 * item, boots, and any armor item implementing the Harness marker, and the enchanting table
 * accepts exactly the same items.
 */
package vellenix.content;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentCategory;

public class LegacyHasteEnchantment extends Enchantment {

    /**
     * This marker has no methods; an armor item that implements it accepts the enchantment
     * whatever its armor type.
     */
    public interface Harness {
    }

    public LegacyHasteEnchantment() {
        super(Rarity.RARE, EnchantmentCategory.ARMOR, new EquipmentSlot[]{EquipmentSlot.FEET, EquipmentSlot.CHEST});
    }

    @Override
    public int m_6586_() {
        return LegacyEnchantmentRules.Kind.HASTE.maxLevel();
    }

    @Override
    public int m_6183_(int level) {
        return LegacyEnchantmentRules.Kind.HASTE.minCost(level);
    }

    @Override
    public int m_6175_(int level) {
        return LegacyEnchantmentRules.Kind.HASTE.maxCost(level);
    }

    @Override
    public boolean m_6081_(ItemStack stack) {
        // Because && binds tighter than ||, this reads as the specific item, or an armor item that
        // is boots or a Harness.
        return stack.m_150930_(Items.f_42517_)
                || stack.m_41720_() instanceof ArmorItem armor
                && (armor.m_266204_() == ArmorItem.Type.BOOTS || armor instanceof Harness);
    }

    @Override
    public boolean canApplyAtEnchantingTable(ItemStack stack) {
        return m_6081_(stack);
    }

    /**
     * Receives a weight already chosen elsewhere and swaps in the HASTE weight only for this
     * enchantment, passing every other enchantment's weight through.
     */
    public static int selectionWeight(int vanilla, Enchantment enchantment) {
        return enchantment instanceof LegacyHasteEnchantment
                ? LegacyEnchantmentRules.Kind.HASTE.weight()
                : vanilla;
    }
}
