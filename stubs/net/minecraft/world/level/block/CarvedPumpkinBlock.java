// Stand-in for Minecraft's net.minecraft.world.level.block.CarvedPumpkinBlock: only what this mod calls, with plain bodies.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

public class CarvedPumpkinBlock extends HorizontalDirectionalBlock {
    public static final DirectionProperty f_51367_ = HorizontalDirectionalBlock.f_54117_;

    public CarvedPumpkinBlock(BlockBehaviour.Properties properties) { super(properties); }

    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.m_61104_(f_51367_); }
}
