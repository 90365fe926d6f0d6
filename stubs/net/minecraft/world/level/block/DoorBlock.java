// Stand-in for Minecraft's net.minecraft.world.level.block.DoorBlock: only what this mod calls, with plain bodies.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.DoorHingeSide;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.EnumProperty;

public class DoorBlock extends Block {
    public static final DirectionProperty f_52726_ = HorizontalDirectionalBlock.f_54117_;
    public static final BooleanProperty f_52727_ = BlockStateProperties.f_61446_;
    public static final EnumProperty<DoorHingeSide> f_52728_ = EnumProperty.m_61587_("hinge", DoorHingeSide.class);
    public static final EnumProperty<DoubleBlockHalf> f_52730_ = EnumProperty.m_61587_("half", DoubleBlockHalf.class);

    /**
     * Ignores the set type, which Minecraft's door keeps for its sounds.
     */
    public DoorBlock(BlockBehaviour.Properties properties, BlockSetType type) { super(properties); }

    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.m_61104_(f_52730_, f_52726_, f_52727_, f_52728_, BlockStateProperties.f_61448_); }
    /**
     * A no-op here; Minecraft's version sets the open flag and plays a sound.
     */
    public void m_153165_(Entity entity, Level level, BlockState state, BlockPos pos, boolean open) {}
}
