// Stand-in for Minecraft's net.minecraft.world.item.ShearsItem: only what this mod calls, with plain bodies.
package net.minecraft.world.item;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.ToolAction;

public class ShearsItem extends Item {
    public ShearsItem(Item.Properties properties) { super(properties); }
    /**
     * Always 1 here, unlike the game, which mines cobweb, leaves and wool faster.
     */
    public float m_8102_(ItemStack stack, BlockState state) { return 1.0F; }
    public boolean canPerformAction(ItemStack stack, ToolAction toolAction) { return false; }
}
