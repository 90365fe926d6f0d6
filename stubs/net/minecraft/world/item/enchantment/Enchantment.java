// Stand-in for Minecraft's net.minecraft.world.item.enchantment.Enchantment: only what this mod calls, with plain bodies.
package net.minecraft.world.item.enchantment;

import java.util.EnumMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

public abstract class Enchantment {
    public enum Rarity {
        COMMON(10), UNCOMMON(5), RARE(2), VERY_RARE(1);
        private final int weight;
        Rarity(int weight) { this.weight = weight; }
        public int m_44716_() { return weight; }
    }
    private final EquipmentSlot[] slots;
    private final Rarity rarity;
    public final EnchantmentCategory f_44672_;
    @Nullable protected String f_44673_;
    protected Enchantment(Rarity rarity, EnchantmentCategory category, EquipmentSlot[] slots) { this.rarity = rarity; this.f_44672_ = category; this.slots = slots; }
    public Map<EquipmentSlot, ItemStack> m_44684_(LivingEntity entity) { Map<EquipmentSlot, ItemStack> out = new EnumMap<>(EquipmentSlot.class); for (EquipmentSlot slot : slots) { ItemStack s = entity.m_6844_(slot); if (!s.m_41619_()) out.put(slot, s); } return out; }
    public Rarity m_44699_() { return rarity; }
    public int m_6586_() { return 1; }
    public int m_6183_(int level) { return 1 + level * 10; }
    public int m_6175_(int level) { return m_6183_(level) + 5; }
    public final boolean m_44695_(Enchantment other) { return m_5975_(other) && other.m_5975_(this); }
    protected boolean m_5975_(Enchantment other) { return this != other; }
    /**
     * An unregistered enchantment gets "enchantment.unknown" here, where the game gives
     * "enchantment.unregistered_sadface".
     */
    protected String m_44703_() { if (f_44673_ == null) { ResourceLocation key = ForgeRegistries.ENCHANTMENTS.getKey(this); f_44673_ = key == null ? "enchantment.unknown" : "enchantment." + key.m_135827_() + "." + key.m_135815_(); } return f_44673_; }
    public String m_44704_() { return m_44703_(); }
    public boolean m_6081_(ItemStack stack) { return canApplyAtEnchantingTable(stack); }
    public boolean m_8037_() { return false; }
    public boolean canApplyAtEnchantingTable(ItemStack stack) { return f_44672_ != null && f_44672_.m_7454_(stack.m_41720_()); }
}
