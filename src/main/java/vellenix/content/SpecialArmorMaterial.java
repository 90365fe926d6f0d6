/*
 * A single-instance armor material whose durability, defense, enchantability, sound, repair
 * ingredient and other values are fixed per armor slot.
 */
package vellenix.content;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.crafting.Ingredient;

public enum SpecialArmorMaterial implements ArmorMaterial {
    INSTANCE;

    @Override
    public int m_266425_(ArmorItem.Type type) {
        int slot = switch (type) {
            case HELMET -> 11;
            case CHESTPLATE -> 16;
            case LEGGINGS -> 15;
            case BOOTS -> 13;
        };
        // Durability is 25 times the slot base: helmet 275, chestplate 400, leggings 375, boots
        // 325.
        return 25 * slot;
    }

    @Override
    public int m_7366_(ArmorItem.Type type) {
        // Defense per slot is helmet and boots 1, leggings 2, chestplate 3; both switches cover
        // all four armor types, so neither needs a default.
        return switch (type) {
            case HELMET, BOOTS -> 1;
            case LEGGINGS -> 2;
            case CHESTPLATE -> 3;
        };
    }

    @Override
    public int m_6646_() {
        return 25;
    }

    @Override
    public SoundEvent m_7344_() {
        return SoundEvents.f_11678_;
    }

    @Override
    public Ingredient m_6230_() {
        return Ingredient.f_43901_;
    }

    @Override
    public String m_6082_() {
        return "thaumcraft:special";
    }

    /**
     * Toughness and knockback resistance are both zero.
     */
    @Override
    public float m_6651_() {
        return 0.0F;
    }

    @Override
    public float m_6649_() {
        return 0.0F;
    }
}
