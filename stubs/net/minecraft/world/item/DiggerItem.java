// Stand-in for Minecraft's net.minecraft.world.item.DiggerItem: only what this mod calls, with plain bodies.
package net.minecraft.world.item;

import com.google.common.collect.Multimap;
import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class DiggerItem extends TieredItem {
    private final TagKey<Block> blocks;
    protected final float f_40980_;
    private final float attackDamageBaseline;
    public DiggerItem(float attackDamage, float attackSpeed, Tier tier, TagKey<Block> blocks, Item.Properties properties) { super(tier, properties); this.blocks = blocks; this.f_40980_ = tier.m_6624_(); this.attackDamageBaseline = attackDamage + tier.m_6631_(); }
    public float m_8102_(ItemStack stack, BlockState state) { return state.m_204336_(blocks) ? f_40980_ : 1.0F; }
    public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker) { stack.m_41622_(2, attacker, e -> { }); return true; }
    /**
     * Causes no tool wear on breaking a block, unlike Minecraft, which damages the tool by one.
     */
    public boolean m_6813_(ItemStack stack, Level level, BlockState state, BlockPos pos, LivingEntity entity) { return true; }
    public Multimap<Attribute, AttributeModifier> m_7167_(EquipmentSlot slot) { return super.m_7167_(slot); }
    public boolean m_8096_(BlockState state) { return state.m_204336_(blocks); }
    /**
     * Checks only the block tag and skips the tier check that Forge adds.
     */
    public boolean isCorrectToolForDrops(ItemStack stack, BlockState state) { return state.m_204336_(blocks); }
}
