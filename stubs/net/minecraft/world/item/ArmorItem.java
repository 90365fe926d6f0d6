// Stand-in for Minecraft's net.minecraft.world.item.ArmorItem: only what this mod calls, with plain bodies.
package net.minecraft.world.item;

import com.google.common.collect.Multimap;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ArmorItem extends Item {
    public enum Type {
        HELMET(EquipmentSlot.HEAD, "helmet"), CHESTPLATE(EquipmentSlot.CHEST, "chestplate"), LEGGINGS(EquipmentSlot.LEGS, "leggings"), BOOTS(EquipmentSlot.FEET, "boots");
        private final EquipmentSlot slot;
        private final String name;
        Type(EquipmentSlot slot, String name) { this.slot = slot; this.name = name; }
        public EquipmentSlot m_266308_() { return slot; }
        public EquipmentSlot getSlot() { return slot; }
        public String getName() { return name; }
    }
    protected final ArmorItem.Type f_265916_;
    protected final ArmorMaterial f_40379_;
    private final int defense;
    private final float toughness;
    protected final float f_40378_;
    public ArmorItem(ArmorMaterial material, ArmorItem.Type type, Item.Properties properties) { super(properties.m_41499_(material.m_266425_(type))); this.f_40379_ = material; this.f_265916_ = type; this.defense = material.m_7366_(type); this.toughness = material.m_6651_(); this.f_40378_ = material.m_6649_(); }
    public ArmorItem.Type m_266204_() { return f_265916_; }
    public ArmorItem.Type getType() { return f_265916_; }
    public EquipmentSlot m_40402_() { return f_265916_.m_266308_(); }
    public int m_6473_() { return f_40379_.m_6646_(); }
    public boolean m_6832_(ItemStack stack, ItemStack repair) { return f_40379_.m_6230_().test(repair) || super.m_6832_(stack, repair); }
    /**
     * Just defers to Item, unlike Minecraft, where using armor from the hand swaps it into its
     * equipment slot.
     */
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) { return super.m_7203_(level, player, hand); }
    /**
     * Adds no armor, toughness or knockback modifiers, unlike Minecraft.
     */
    public Multimap<Attribute, AttributeModifier> m_7167_(EquipmentSlot slot) { return super.m_7167_(slot); }
    public int m_40404_() { return defense; }
    public float m_40405_() { return toughness; }
}
