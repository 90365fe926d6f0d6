// Stand-in for Minecraft's net.minecraft.world.level.material.LavaFluid: only what this mod calls, with plain bodies.
package net.minecraft.world.level.material;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public class LavaFluid extends FlowingFluid {
    /**
     * No bucket item (null) here, unlike Minecraft's lava, which gives the lava bucket.
     */
    public Item m_6859_() { return null; }
    public int m_6718_(LevelReader level) { return 5; }
    protected float m_6752_() { return 100.0F; }
    /**
     * Every state counts as an amount-8 source here, flowing ones included.
     */
    public int m_7430_(FluidState state) { return 8; }
    public boolean m_7444_(FluidState state) { return true; }
    protected BlockState m_5804_(FluidState state) { return null; }
    protected boolean m_5486_(FluidState state, BlockGetter level, BlockPos pos, Fluid other, Direction direction) { return false; }
    public float m_7427_(FluidState state) { return 0.0F; }
    public float m_6098_(FluidState state, BlockGetter level, BlockPos pos) { return 0.0F; }
    public VoxelShape m_7999_(FluidState state, BlockGetter level, BlockPos pos) { return null; }
    protected Vec3 m_7000_(BlockGetter level, BlockPos pos, FluidState state) { return null; }
}
