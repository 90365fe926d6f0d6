// Stand-in for Minecraft's net.minecraft.world.level.material.Fluid: only what this mod calls, with plain bodies.
package net.minecraft.world.level.material;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.fluids.FluidType;

public abstract class Fluid {
    protected final StateDefinition<Fluid, FluidState> f_76105_;
    private FluidState defaultFluidState;

    protected Fluid() {
        StateDefinition.Builder<Fluid, FluidState> builder = new StateDefinition.Builder<>(this);
        m_7180_(builder);
        this.f_76105_ = builder.m_61101_(FluidState::new);
        m_76142_(f_76105_.m_61090_());
    }

    protected void m_7180_(StateDefinition.Builder<Fluid, FluidState> builder) {}
    protected final void m_76142_(FluidState state) { this.defaultFluidState = state; }
    public final FluidState m_76145_() { return defaultFluidState; }
    public boolean m_6212_(Fluid other) { return other == this; }
    public FluidType getFluidType() { return null; }

    public abstract Item m_6859_();
    public abstract int m_6718_(LevelReader level);
    protected abstract float m_6752_();
    public abstract int m_7430_(FluidState state);
    public abstract boolean m_7444_(FluidState state);
    protected abstract BlockState m_5804_(FluidState state);
    protected abstract boolean m_5486_(FluidState state, BlockGetter level, BlockPos pos, Fluid other, Direction direction);
    public abstract float m_7427_(FluidState state);
    public abstract float m_6098_(FluidState state, BlockGetter level, BlockPos pos);
    public abstract VoxelShape m_7999_(FluidState state, BlockGetter level, BlockPos pos);
    protected abstract Vec3 m_7000_(BlockGetter level, BlockPos pos, FluidState state);
}
