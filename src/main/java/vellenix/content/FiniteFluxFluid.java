/*
 * A Forge fluid whose states carry the same QUANTA as its `FiniteFluidBlock`. It is tied to that
 * block and to a FluidType through suppliers that are read on every call. Amount, height and
 * source status are all computed from quanta against the block's capacity. The legacy block state
 * and the flow vector come from the block, so the fluid and block views stay in step.
 * Lighter-than-air types take their collision shape from the top of the cell.
 */
package vellenix.content;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.fluids.FluidType;

public class FiniteFluxFluid extends Fluid {

    /**
     * Read on every call rather than stored, so the type is resolved only when first needed.
     */
    private final Supplier<FluidType> type;
    private final Supplier<? extends FiniteFluidBlock> block;

    FiniteFluxFluid(Supplier<FluidType> type, Supplier<? extends FiniteFluidBlock> block) {
        this.type = type;
        this.block = block;
        // The default state holds one quantum, matching the block's default.
        m_76142_(f_76105_.m_61090_().m_61124_(FiniteFluidBlock.QUANTA, 1));
    }

    @Override
    protected void m_7180_(StateDefinition.Builder<Fluid, FluidState> builder) {
        builder.m_61104_(FiniteFluidBlock.QUANTA);
    }

    @Override
    public FluidType getFluidType() {
        return type.get();
    }

    @Override
    public Item m_6859_() {
        // Only the fluid tied to `LiquidDeathBlock` has a real bucket; the others return a fixed
        // default item.
        return block.get() instanceof LiquidDeathBlock ? TCItems.LIQUID_DEATH_BUCKET.get() : Items.f_41852_;
    }

    @Override
    public int m_6718_(LevelReader level) {
        // Same formula as the block's `delay`, so fluid and block tick at the same rate.
        return Math.max(1, getFluidType().getViscosity() / 200);
    }

    @Override
    protected float m_6752_() {
        return 0.0F;
    }

    @Override
    public int m_7430_(FluidState state) {
        return state.m_61143_(FiniteFluidBlock.QUANTA);
    }

    @Override
    public boolean m_7444_(FluidState state) {
        // Counts as a source only when full; for example, 8 quanta with capacity 8.
        return m_7430_(state) == block.get().capacity();
    }

    @Override
    protected BlockState m_5804_(FluidState state) {
        // Converting back to a block keeps the quanta unchanged.
        return block.get().m_49966_().m_61124_(FiniteFluidBlock.QUANTA, m_7430_(state));
    }

    @Override
    protected boolean m_5486_(FluidState state, BlockGetter level, BlockPos pos, Fluid other, Direction direction) {
        // Only a different fluid with a higher density can replace this one.
        return other != this && other.getFluidType().getDensity() > getFluidType().getDensity();
    }

    @Override
    public float m_7427_(FluidState state) {
        // Height is quanta divided by capacity; for example, 4 of 8 gives 0.5.
        return (float) m_7430_(state) / block.get().capacity();
    }

    @Override
    public float m_6098_(FluidState state, BlockGetter level, BlockPos pos) {
        return m_7427_(state);
    }

    @Override
    public VoxelShape m_7999_(FluidState state, BlockGetter level, BlockPos pos) {
        float height = m_7427_(state);
        // With height 0.25, a lighter-than-air type fills from 0.75 to 1 and any other type from 0
        // to 0.25.
        return getFluidType().isLighterThanAir()
                ? Shapes.m_83048_(0.0D, 1.0F - height, 0.0D, 1.0D, 1.0D, 1.0D)
                : Shapes.m_83048_(0.0D, 0.0D, 0.0D, 1.0D, height, 1.0D);
    }

    @Override
    protected Vec3 m_7000_(BlockGetter level, BlockPos pos, FluidState state) {
        // Delegates to the block, so the flow reported for the fluid matches the block's own
        // computation.
        return block.get().flowVector(level, pos);
    }
}
