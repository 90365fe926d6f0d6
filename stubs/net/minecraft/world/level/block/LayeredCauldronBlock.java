// Stand-in for Minecraft's net.minecraft.world.level.block.LayeredCauldronBlock: only what this mod calls, with plain bodies.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class LayeredCauldronBlock extends Block {
    public static final IntegerProperty f_153514_ = IntegerProperty.m_61631_("level", 1, 3);

    public LayeredCauldronBlock(BlockBehaviour.Properties properties) { super(properties); }

    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.m_61104_(f_153514_); }
    /**
     * No-op here; Minecraft's version lowers the level by one, emptying the cauldron at level one.
     */
    public static void m_153559_(BlockState state, Level level, BlockPos pos) {}
}
