// Stand-in for Minecraft's net.minecraft.world.level.block.CropBlock: only what this mod calls, with plain bodies.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/**
 * Bonemeal does nothing and any ground is accepted here, while Minecraft's crop grows several
 * stages and needs farmland.
 */
public class CropBlock extends BushBlock implements BonemealableBlock {
    public static final IntegerProperty f_52244_ = IntegerProperty.m_61631_("age", 0, 7);

    public CropBlock(BlockBehaviour.Properties properties) { super(properties); }

    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.m_61104_(f_52244_); }
    public int m_7419_() { return 7; }
    public int m_52305_(BlockState state) { return state.m_61143_(f_52244_); }
    public BlockState m_52289_(int age) { return m_49966_().m_61124_(f_52244_, age); }
    public boolean m_52307_(BlockState state) { return m_52305_(state) >= m_7419_(); }
    @Override public boolean m_7370_(LevelReader level, BlockPos pos, BlockState state, boolean client) { return !m_52307_(state); }
}
