// Stand-in for Minecraft's net.minecraft.world.level.block.piston.PistonBaseBlock: only what this mod calls, with plain bodies.
package net.minecraft.world.level.block.piston;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public class PistonBaseBlock extends DirectionalBlock {
    public static final BooleanProperty f_60153_ = BooleanProperty.m_61465_("extended");
    private final boolean isSticky;

    /**
     * Unlike Minecraft's piston, this stub never extends or pushes blocks, and the sticky flag
     * changes nothing.
     */
    public PistonBaseBlock(boolean sticky, BlockBehaviour.Properties properties) { super(properties); this.isSticky = sticky; }

    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.m_61104_(f_52588_, f_60153_); }
}
