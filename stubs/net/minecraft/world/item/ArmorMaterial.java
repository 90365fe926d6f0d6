// Stand-in for Minecraft's net.minecraft.world.item.ArmorMaterial: only what this mod calls, with plain bodies.
package net.minecraft.world.item;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.crafting.Ingredient;

public interface ArmorMaterial {
    default int m_266425_(ArmorItem.Type type) { return getDurabilityForType(type); }
    default int m_7366_(ArmorItem.Type type) { return getDefenseForType(type); }
    default int m_6646_() { return getEnchantmentValue(); }
    default SoundEvent m_7344_() { return getEquipSound(); }
    default Ingredient m_6230_() { return getRepairIngredient(); }
    default String m_6082_() { return getName(); }
    default float m_6651_() { return getToughness(); }
    default float m_6649_() { return getKnockbackResistance(); }
    /**
     * Each getter here has a zero, empty or null default, whereas Minecraft leaves them abstract
     * for implementers.
     */
    default int getDurabilityForType(ArmorItem.Type type) { return 0; }
    default int getDefenseForType(ArmorItem.Type type) { return 0; }
    default int getEnchantmentValue() { return 0; }
    default SoundEvent getEquipSound() { return null; }
    default Ingredient getRepairIngredient() { return Ingredient.f_43901_; }
    default String getName() { return ""; }
    default float getToughness() { return 0.0F; }
    default float getKnockbackResistance() { return 0.0F; }
}
