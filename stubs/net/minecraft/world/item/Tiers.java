// Stand-in for Minecraft's net.minecraft.world.item.Tiers: only what this mod calls, with plain bodies.
package net.minecraft.world.item;

import net.minecraft.world.item.crafting.Ingredient;

public enum Tiers implements Tier {
    WOOD(0, 59, 2.0F, 0.0F, 15), STONE(1, 131, 4.0F, 1.0F, 5), IRON(2, 250, 6.0F, 2.0F, 14), DIAMOND(3, 1561, 8.0F, 3.0F, 10), GOLD(0, 32, 12.0F, 0.0F, 22), NETHERITE(4, 2031, 9.0F, 4.0F, 15);
    private final int level;
    private final int uses;
    private final float speed;
    private final float damage;
    private final int enchantmentValue;
    Tiers(int level, int uses, float speed, float damage, int enchantmentValue) { this.level = level; this.uses = uses; this.speed = speed; this.damage = damage; this.enchantmentValue = enchantmentValue; }
    public int m_6609_() { return uses; }
    public float m_6624_() { return speed; }
    public float m_6631_() { return damage; }
    public int m_6604_() { return level; }
    public int m_6601_() { return enchantmentValue; }
    /**
     * Every tier gets the same ingredient here; Minecraft gives each tier its own repair material.
     */
    public Ingredient m_6282_() { return Ingredient.f_43901_; }
}
