package vellenix.content;

import net.minecraft.world.item.Tier;
import net.minecraft.world.item.crafting.Ingredient;

/**
 * The thaumium tool material shared by the sword and the four tools.
 */
public enum ThaumiumToolTier implements Tier {
    INSTANCE;

    /**
     * Uses 400, speed 7, damage bonus 2, level 3 and enchantability 22.
     */
    @Override public int m_6609_() { return 400; }
    @Override public float m_6624_() { return 7F; }
    @Override public float m_6631_() { return 2F; }
    /**
     * Level 3 is the diamond mining level.
     */
    @Override public int m_6604_() { return 3; }
    @Override public int m_6601_() { return 22; }
    /**
     * Repaired with thaumium.
     */
    @Override public Ingredient m_6282_() { return Ingredient.m_43929_(TCItems.material(MaterialType.THAUMIUM)); }
}
