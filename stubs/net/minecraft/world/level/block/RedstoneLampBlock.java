// Stand-in for Minecraft's net.minecraft.world.level.block.RedstoneLampBlock: only what this mod calls, with plain bodies.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public class RedstoneLampBlock extends Block {
    public static final BooleanProperty f_55654_ = BlockStateProperties.f_61443_;

    /**
     * Unlike Minecraft's lamp, this stub sets no default state and never reacts to redstone.
     */
    public RedstoneLampBlock(BlockBehaviour.Properties properties) { super(properties); }

    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.m_61104_(f_55654_); }
}
