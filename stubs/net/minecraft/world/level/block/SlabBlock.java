// Stand-in for Minecraft's net.minecraft.world.level.block.SlabBlock: only what this mod calls, with plain bodies.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.SlabType;

public class SlabBlock extends Block implements SimpleWaterloggedBlock {
    public static final EnumProperty<SlabType> f_56353_ = EnumProperty.m_61587_("type", SlabType.class);

    /**
     * Unlike Minecraft's slab, this stub sets no default state and keeps a full cube for every
     * type.
     */
    public SlabBlock(BlockBehaviour.Properties properties) { super(properties); }

    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.m_61104_(f_56353_, BlockStateProperties.f_61362_); }
}
