// Stand-in for Minecraft's net.minecraft.world.level.block.WallBannerBlock: only what this mod calls, with plain bodies.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

public class WallBannerBlock extends BaseEntityBlock {
    public WallBannerBlock(BlockBehaviour.Properties properties) { super(properties); }

    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.m_61104_(HorizontalDirectionalBlock.f_54117_); }
}
