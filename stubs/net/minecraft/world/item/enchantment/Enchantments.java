// Stand-in for Minecraft's net.minecraft.world.item.enchantment.Enchantments: only what this mod calls, with plain bodies.
package net.minecraft.world.item.enchantment;

import net.minecraft.world.entity.EquipmentSlot;

public class Enchantments {
    private static Enchantment plain(EnchantmentCategory category) { return new Enchantment(Enchantment.Rarity.COMMON, category, EquipmentSlot.values()) { }; }
    public static final Enchantment f_220304_ = plain(EnchantmentCategory.ARMOR);
    public static final Enchantment f_44952_ = plain(EnchantmentCategory.BOW);
    public static final Enchantment f_44962_ = plain(EnchantmentCategory.BREAKABLE);
    public static final Enchantment f_44977_ = plain(EnchantmentCategory.WEAPON);
    public static final Enchantment f_44981_ = plain(EnchantmentCategory.WEAPON);
    public static final Enchantment f_44982_ = plain(EnchantmentCategory.WEAPON);
    public static final Enchantment f_44984_ = plain(EnchantmentCategory.DIGGER);
    public static final Enchantment f_44985_ = plain(EnchantmentCategory.BREAKABLE);
    public static final Enchantment f_44986_ = plain(EnchantmentCategory.BREAKABLE);
    public static final Enchantment f_44987_ = plain(EnchantmentCategory.DIGGER);
    public static final Enchantment f_44988_ = plain(EnchantmentCategory.BREAKABLE);
    public static final Enchantment f_44989_ = plain(EnchantmentCategory.BOW);
    public static final Enchantment f_44990_ = plain(EnchantmentCategory.BOW);
}
