/*
 * A single fixed tier supplying constant Tier values for the elemental tools, repaired with the
 * thaumium material from TCItems.material.
 */
package vellenix.content;

import net.minecraft.world.item.Tier;
import net.minecraft.world.item.crafting.Ingredient;

public enum ElementalToolTier implements Tier {
    INSTANCE;

    @Override public int m_6609_() { return 1500; }
    @Override public float m_6624_() { return 10F; }
    @Override public float m_6631_() { return 3F; }
    @Override public int m_6604_() { return 3; }
    @Override public int m_6601_() { return 18; }

    @Override public Ingredient m_6282_() {
        return Ingredient.m_43929_(TCItems.material(MaterialType.THAUMIUM));
    }
}
