/*
 * Single-instance tool tier that returns fixed numeric values for all five numeric tier methods
 * and uses the primal charm item as its repair ingredient.
 */
package vellenix.content;

import net.minecraft.world.item.Tier;
import net.minecraft.world.item.crafting.Ingredient;

public enum VoidToolTier implements Tier {
    INSTANCE;

    @Override public int m_6609_() { return 150; }
    @Override public float m_6624_() { return 8F; }
    @Override public float m_6631_() { return 3F; }
    @Override public int m_6604_() { return 4; }
    @Override public int m_6601_() { return 10; }
    @Override public Ingredient m_6282_() { return Ingredient.m_43929_(TCItems.PRIMAL_CHARM.get()); }
}
