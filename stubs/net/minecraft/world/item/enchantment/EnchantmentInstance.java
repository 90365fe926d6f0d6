// Stand-in for Minecraft's net.minecraft.world.item.enchantment.EnchantmentInstance: only what this mod calls, with plain bodies.
package net.minecraft.world.item.enchantment;

import net.minecraft.util.random.Weight;
import net.minecraft.util.random.WeightedEntry;

public class EnchantmentInstance implements WeightedEntry {
    public final Enchantment f_44947_;
    public final int f_44948_;
    public EnchantmentInstance(Enchantment enchantment, int level) { this.f_44947_ = enchantment; this.f_44948_ = level; }
    public Weight m_142631_() { return Weight.m_146282_(f_44947_.m_44699_().m_44716_()); }
}
