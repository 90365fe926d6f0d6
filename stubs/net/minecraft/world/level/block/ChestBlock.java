// Stand-in for Minecraft's net.minecraft.world.level.block.ChestBlock: only what this mod calls, with plain bodies.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;

public class ChestBlock extends BaseEntityBlock implements SimpleWaterloggedBlock {
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;
    public static final EnumProperty<ChestType> TYPE = EnumProperty.m_61587_("type", ChestType.class);

    public ChestBlock(BlockBehaviour.Properties properties) { super(properties); }

    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.m_61104_(FACING, TYPE, BlockStateProperties.f_61362_); }
    /**
     * For a vertical facing this stub returns the facing itself, where Minecraft's clockwise or
     * counter-clockwise turn throws; horizontal facings match.
     */
    public static Direction getConnectedDirection(BlockState state) { Direction d = state.m_61143_(FACING); Direction[] order = {Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST}; int i = java.util.Arrays.asList(order).indexOf(d); if (i < 0) return d; return order[(i + (state.m_61143_(TYPE) == ChestType.LEFT ? 1 : 3)) % 4]; }
}
