// Stand-in for Minecraft's net.minecraft.world.level.block.HopperBlock: only what this mod calls, with plain bodies.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

public class HopperBlock extends BaseEntityBlock {
    public static final DirectionProperty f_54021_ = DirectionProperty.m_61546_("facing", d -> d != Direction.UP);

    public HopperBlock(BlockBehaviour.Properties properties) { super(properties); }

    /**
     * Registers only facing; Minecraft's hopper also has an enabled property.
     */
    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.m_61104_(f_54021_); }
}
