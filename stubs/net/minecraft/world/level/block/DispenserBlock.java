// Stand-in for Minecraft's net.minecraft.world.level.block.DispenserBlock: only what this mod calls, with plain bodies.
package net.minecraft.world.level.block;

import net.minecraft.core.dispenser.DispenseItemBehavior;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

public class DispenserBlock extends BaseEntityBlock {
    public DispenserBlock(BlockBehaviour.Properties properties) { super(properties); }

    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.m_61104_(DirectionalBlock.f_52588_); }
    /**
     * Discards the behaviour; Minecraft's version records it for dispensing that item.
     */
    public static void m_52672_(ItemLike item, DispenseItemBehavior behavior) {}
}
