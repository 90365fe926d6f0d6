// Stand-in for Minecraft's net.minecraft.world.level.block.LeavesBlock: only what this mod calls, with plain bodies.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class LeavesBlock extends Block {
    public static final IntegerProperty f_54418_ = IntegerProperty.m_61631_("distance", 1, 7);
    public static final BooleanProperty f_54419_ = BlockStateProperties.f_61447_;

    public LeavesBlock(BlockBehaviour.Properties properties) { super(properties); }

    /**
     * Minecraft's leaves also register a waterlogged property, which this stub lacks.
     */
    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.m_61104_(f_54418_, f_54419_); }
}
