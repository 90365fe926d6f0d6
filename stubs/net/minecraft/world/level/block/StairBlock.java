// Stand-in for Minecraft's net.minecraft.world.level.block.StairBlock: only what this mod calls, with plain bodies.
package net.minecraft.world.level.block;

import java.util.function.Supplier;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.Half;

public class StairBlock extends Block implements SimpleWaterloggedBlock {
    public static final DirectionProperty f_56841_ = HorizontalDirectionalBlock.f_54117_;
    public static final EnumProperty<Half> f_56842_ = EnumProperty.m_61587_("half", Half.class);

    /**
     * The base-state supplier is dropped here; Minecraft keeps it and the base block.
     */
    public StairBlock(Supplier<BlockState> base, BlockBehaviour.Properties properties) { super(properties); }

    /**
     * Minecraft's stairs also declare a shape property, which this stub lacks.
     */
    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.m_61104_(f_56841_, f_56842_, BlockStateProperties.f_61362_); }
}
