// Stand-in for Minecraft's net.minecraft.world.level.block.RotatedPillarBlock: only what this mod calls, with plain bodies.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;

public class RotatedPillarBlock extends Block {
    public static final EnumProperty<Direction.Axis> f_55923_ = EnumProperty.m_61587_("axis", Direction.Axis.class);

    /**
     * Unlike Minecraft, this stub sets no default axis and ignores the clicked face on placement.
     */
    public RotatedPillarBlock(BlockBehaviour.Properties properties) { super(properties); }

    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.m_61104_(f_55923_); }
}
