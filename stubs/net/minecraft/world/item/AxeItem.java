// Stand-in for Minecraft's net.minecraft.world.item.AxeItem: only what this mod calls, with plain bodies.
package net.minecraft.world.item;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraftforge.common.ToolAction;

public class AxeItem extends DiggerItem {
    public AxeItem(Tier tier, float attackDamage, float attackSpeed, Item.Properties properties) { super(attackDamage, attackSpeed, tier, null, properties); }
    /**
     * Always returns PASS, unlike Minecraft's axe, which strips logs and scrapes or unwaxes
     * copper.
     */
    public InteractionResult m_6225_(UseOnContext context) { return InteractionResult.PASS; }
    public boolean canPerformAction(ItemStack stack, ToolAction toolAction) { return false; }
}
