// Stand-in for Minecraft's net.minecraft.world.item.enchantment.EnchantmentHelper: only what this mod calls, with plain bodies.
package net.minecraft.world.item.enchantment;

import java.util.LinkedHashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.item.EnchantedBookItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

public class EnchantmentHelper {
    @Nullable public static ResourceLocation m_182432_(Enchantment enchantment) { return ForgeRegistries.ENCHANTMENTS.getKey(enchantment); }
    public static int m_44843_(Enchantment enchantment, ItemStack stack) { if (stack.m_41619_()) return 0; Integer level = m_44831_(stack).get(enchantment); return level == null ? 0 : level; }
    public static Map<Enchantment, Integer> m_44831_(ItemStack stack) { ListTag list = stack.m_150930_(Items.f_42690_) ? EnchantedBookItem.m_41163_(stack) : stack.m_41785_(); return m_44882_(list); }
    public static Map<Enchantment, Integer> getEnchantments(ItemStack stack) { return m_44831_(stack); }
    public static Map<Enchantment, Integer> m_44882_(ListTag list) { Map<Enchantment, Integer> out = new LinkedHashMap<>(); for (int i = 0; i < list.size(); i++) { CompoundTag e = list.m_128728_(i); ResourceLocation id = ResourceLocation.m_135820_(e.m_128461_("id")); Enchantment ench = id == null ? null : ForgeRegistries.ENCHANTMENTS.getValue(id); if (ench != null) out.put(ench, (int) e.m_128448_("lvl")); } return out; }
    public static void m_44865_(Map<Enchantment, Integer> enchantments, ItemStack stack) { ListTag list = new ListTag(); for (Map.Entry<Enchantment, Integer> en : enchantments.entrySet()) { if (en.getKey() == null) continue; CompoundTag e = new CompoundTag(); e.m_128359_("id", String.valueOf(m_182432_(en.getKey()))); e.m_128376_("lvl", (short) (int) en.getValue()); list.add(e); } if (stack.m_150930_(Items.f_42690_)) stack.m_41784_().m_128365_(EnchantedBookItem.f_150830_, list); else if (list.isEmpty()) stack.m_41749_(ItemStack.f_150917_); else stack.m_41784_().m_128365_(ItemStack.f_150917_, list); }
    public static void setEnchantments(Map<Enchantment, Integer> enchantments, ItemStack stack) { m_44865_(enchantments, stack); }
    public static int m_44836_(Enchantment enchantment, LivingEntity entity) { int best = 0; for (ItemStack s : enchantment.m_44684_(entity).values()) best = Math.max(best, m_44843_(enchantment, s)); return best; }
    /**
     * This always returns 0. Minecraft sums each enchantment's damage bonus against the mob type
     * at its level.
     */
    public static float m_44833_(ItemStack stack, MobType type) { return 0.0F; }
    /**
     * This hook and m_44896_ do nothing here. Minecraft runs each enchantment's post-hurt and
     * post-attack effects, such as Thorns.
     */
    public static void m_44823_(LivingEntity user, Entity attacker) { }
    public static void m_44896_(LivingEntity user, Entity target) { }
    public static int m_44894_(LivingEntity entity) { return m_44836_(Enchantments.f_44981_, entity); }
    public static int m_44914_(LivingEntity entity) { return m_44836_(Enchantments.f_44982_, entity); }
    /**
     * The stack is returned unchanged. Minecraft adds random enchantments chosen for the cost and
     * turns a book into an enchanted book.
     */
    public static ItemStack m_220292_(RandomSource random, ItemStack stack, int cost, boolean treasure) { return stack; }
}
