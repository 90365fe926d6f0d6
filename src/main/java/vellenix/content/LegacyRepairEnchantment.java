/*
 * Defines an enchantment with RARE rarity that covers the BREAKABLE category and every equipment
 * slot, and takes its level cap and cost window from LegacyEnchantmentRules.Kind.REPAIR. It
 * applies only to stacks that pass their own check and carry the thaumcraft:repairable tag. The
 * enchanting table uses the same test. Compatibility keeps the base rule and also refuses
 * Enchantments.f_44986_.
 */
package vellenix.content;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentCategory;
import net.minecraft.world.item.enchantment.Enchantments;

public class LegacyRepairEnchantment extends Enchantment {
    public static final TagKey<Item> REPAIRABLE = ItemTags.create(ResourceLocation.parse("thaumcraft:repairable"));
    public static final TagKey<Item> HOTBAR = ItemTags.create(ResourceLocation.parse("thaumcraft:repairable_in_hotbar"));

    public LegacyRepairEnchantment() {
        super(Rarity.RARE, EnchantmentCategory.BREAKABLE, EquipmentSlot.values());
    }

    @Override public int m_6586_() { return LegacyEnchantmentRules.Kind.REPAIR.maxLevel(); }
    @Override public int m_6183_(int level) { return LegacyEnchantmentRules.Kind.REPAIR.minCost(level); }
    @Override public int m_6175_(int level) { return LegacyEnchantmentRules.Kind.REPAIR.maxCost(level); }
    @Override public boolean m_6081_(ItemStack stack) { return stack.m_41763_() && stack.m_204117_(REPAIRABLE); }
    @Override public boolean canApplyAtEnchantingTable(ItemStack stack) { return m_6081_(stack); }
    @Override protected boolean m_5975_(Enchantment other) { return super.m_5975_(other) && other != Enchantments.f_44986_; }
}
