// Stand-in for Minecraft's net.minecraft.world.level.block.CactusBlock: only what this mod calls, with plain bodies.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class CactusBlock extends Block {
    public static final IntegerProperty f_51131_ = IntegerProperty.m_61631_("age", 0, 15);

    public CactusBlock(BlockBehaviour.Properties properties) { super(properties); }

    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.m_61104_(f_51131_); }
}
