// Stand-in for Minecraft's net.minecraft.world.item.ShovelItem: only what this mod calls, with plain bodies.
package net.minecraft.world.item;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraftforge.common.ToolAction;

public class ShovelItem extends DiggerItem {
    public ShovelItem(Tier tier, float attackDamage, float attackSpeed, Item.Properties properties) { super(attackDamage, attackSpeed, tier, null, properties); }
    /**
     * Always passes here; Minecraft's shovel flattens grass into a path.
     */
    public InteractionResult m_6225_(UseOnContext context) { return InteractionResult.PASS; }
    public boolean canPerformAction(ItemStack stack, ToolAction toolAction) { return false; }
}
