// Stand-in for Minecraft's net.minecraft.world.level.block.CocoaBlock: only what this mod calls, with plain bodies.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/**
 * Inherits this stub's no-op bonemeal growth, while Minecraft's cocoa raises its age by one.
 */
public class CocoaBlock extends HorizontalDirectionalBlock implements BonemealableBlock {
    public static final IntegerProperty f_51736_ = IntegerProperty.m_61631_("age", 0, 2);

    public CocoaBlock(BlockBehaviour.Properties properties) { super(properties); }

    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.m_61104_(f_54117_, f_51736_); }
    @Override public boolean m_7370_(LevelReader level, BlockPos pos, BlockState state, boolean client) { return state.m_61143_(f_51736_) < 2; }
}
