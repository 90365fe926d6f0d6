// Stand-in for Minecraft's net.minecraft.world.item.SwordItem: only what this mod calls, with plain bodies.
package net.minecraft.world.item;

import com.google.common.collect.Multimap;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.ToolAction;

public class SwordItem extends TieredItem {
    private final float attackDamage;
    public SwordItem(Tier tier, int attackDamage, float attackSpeed, Item.Properties properties) { super(tier, properties); this.attackDamage = attackDamage + tier.m_6631_(); }
    public float m_8102_(ItemStack stack, BlockState state) { return 1.0F; }
    /**
     * Returns true without wearing the stack; Minecraft's sword loses one durability per hit.
     */
    public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker) { return true; }
    public boolean m_6813_(ItemStack stack, Level level, BlockState state, BlockPos pos, LivingEntity entity) { return true; }
    /**
     * Adds no attack modifiers, unlike Minecraft, which grants damage and speed in the main hand.
     */
    public Multimap<Attribute, AttributeModifier> m_7167_(EquipmentSlot slot) { return super.m_7167_(slot); }
    public boolean m_8096_(BlockState state) { return false; }
    public boolean canPerformAction(ItemStack stack, ToolAction toolAction) { return false; }
}
