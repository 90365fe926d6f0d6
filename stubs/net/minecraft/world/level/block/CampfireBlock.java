// Stand-in for Minecraft's net.minecraft.world.level.block.CampfireBlock: only what this mod calls, with plain bodies.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public class CampfireBlock extends BaseEntityBlock implements SimpleWaterloggedBlock {
    public static final BooleanProperty f_51227_ = BlockStateProperties.f_61443_;

    public CampfireBlock(BlockBehaviour.Properties properties) { super(properties); }

    /**
     * Registers only this one property, while Minecraft's campfire also has signal-fire,
     * waterlogged and facing properties.
     */
    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.m_61104_(f_51227_); }
}
