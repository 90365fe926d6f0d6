// Stand-in for Minecraft's net.minecraft.world.item.PickaxeItem: only what this mod calls, with plain bodies.
package net.minecraft.world.item;

import net.minecraft.tags.BlockTags;
import net.minecraftforge.common.ToolAction;

public class PickaxeItem extends DiggerItem {
    public PickaxeItem(Tier tier, int attackDamage, float attackSpeed, Item.Properties properties) { super((float) attackDamage, attackSpeed, tier, BlockTags.f_144282_, properties); }
    /**
     * Always false here, even for the dig action the game's pickaxe allows.
     */
    public boolean canPerformAction(ItemStack stack, ToolAction toolAction) { return false; }
}
