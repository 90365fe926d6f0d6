// Stand-in for Minecraft's net.minecraft.world.item.EnchantedBookItem: only what this mod calls, with plain bodies.
package net.minecraft.world.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.EnchantmentInstance;

public class EnchantedBookItem extends Item {
    public static final String f_150830_ = "StoredEnchantments";
    public EnchantedBookItem(Item.Properties properties) { super(properties); }
    public boolean m_5812_(ItemStack stack) { return true; }
    public boolean m_8120_(ItemStack stack) { return false; }
    public static ListTag m_41163_(ItemStack stack) { CompoundTag tag = stack.m_41783_(); return tag != null ? tag.m_128437_(f_150830_, 10) : new ListTag(); }
    /**
     * Always appends a new entry, even a duplicate; Minecraft instead raises the level of an
     * existing entry for that enchantment.
     */
    public static void m_41153_(ItemStack stack, EnchantmentInstance instance) { ListTag list = m_41163_(stack); CompoundTag e = new CompoundTag(); e.m_128359_("id", String.valueOf(EnchantmentHelper.m_182432_(instance.f_44947_))); e.m_128376_("lvl", (short) instance.f_44948_); list.add(e); stack.m_41784_().m_128365_(f_150830_, list); }
    public static ItemStack m_41161_(EnchantmentInstance instance) { ItemStack stack = new ItemStack(Items.f_42690_); m_41153_(stack, instance); return stack; }
}
