// Stand-in for Minecraft's net.minecraft.world.item.enchantment.EnchantmentCategory: only what this mod calls, with plain bodies.
package net.minecraft.world.item.enchantment;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.DiggerItem;
import net.minecraft.world.item.FishingRodItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TridentItem;

public enum EnchantmentCategory {
    ARMOR, ARMOR_FEET, ARMOR_LEGS, ARMOR_CHEST, ARMOR_HEAD, WEAPON, DIGGER, FISHING_ROD, TRIDENT, BREAKABLE, BOW, WEARABLE, CROSSBOW, VANISHABLE;
    /**
     * WEARABLE, CROSSBOW and VANISHABLE accept no item here. Minecraft matches equippable items,
     * crossbows, and vanishable or damageable items for them.
     */
    public boolean m_7454_(Item item) { switch (this) { case ARMOR: return item instanceof ArmorItem; case ARMOR_FEET: return item instanceof ArmorItem a && a.m_40402_() == EquipmentSlot.FEET; case ARMOR_LEGS: return item instanceof ArmorItem a && a.m_40402_() == EquipmentSlot.LEGS; case ARMOR_CHEST: return item instanceof ArmorItem a && a.m_40402_() == EquipmentSlot.CHEST; case ARMOR_HEAD: return item instanceof ArmorItem a && a.m_40402_() == EquipmentSlot.HEAD; case WEAPON: return item instanceof SwordItem; case DIGGER: return item instanceof DiggerItem; case FISHING_ROD: return item instanceof FishingRodItem; case TRIDENT: return item instanceof TridentItem; case BREAKABLE: return item.m_41465_(); case BOW: return item instanceof BowItem; default: return false; } }
}
