// Stand-in for Forge's net.minecraftforge.fluids.ForgeFlowingFluid: only what this mod calls, with plain bodies.
package net.minecraftforge.fluids;

import java.util.function.Supplier;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class ForgeFlowingFluid extends FlowingFluid {
    private final Supplier<? extends FluidType> fluidType;
    private final Supplier<? extends Fluid> flowing, still;
    private final Supplier<? extends Item> bucket;
    private final Supplier<? extends LiquidBlock> block;
    private final int slopeFindDistance, levelDecreasePerBlock, tickRate;
    private final float explosionResistance;
    protected ForgeFlowingFluid(Properties properties) {
        fluidType = properties.fluidType; still = properties.still; flowing = properties.flowing; bucket = properties.bucket; block = properties.block;
        slopeFindDistance = properties.slopeFindDistance; levelDecreasePerBlock = properties.levelDecreasePerBlock; explosionResistance = properties.explosionResistance; tickRate = properties.tickRate;
    }
    public FluidType getFluidType() { return fluidType.get(); }
    public Fluid getSource() { return still.get(); }
    /**
     * Gives null when no bucket supplier was set, while Forge gives the air item.
     */
    public Item m_6859_() { return bucket == null ? null : bucket.get(); }
    public int m_6718_(LevelReader level) { return tickRate; }
    public float m_6752_() { return explosionResistance; }
    /**
     * Gives null with no block supplier and ignores the state's level, while Forge gives air or
     * sets the block's level from the state.
     */
    public BlockState m_5804_(FluidState state) { return block == null ? null : block.get().m_49966_(); }
    /**
     * Always false here, while Forge allows replacement from below by a different fluid.
     */
    public boolean m_5486_(FluidState state, BlockGetter level, BlockPos pos, Fluid fluidIn, Direction direction) { return false; }
    public float m_7427_(FluidState state) { return 0F; }
    public float m_6098_(FluidState state, BlockGetter level, BlockPos pos) { return 0F; }
    public VoxelShape m_7999_(FluidState state, BlockGetter level, BlockPos pos) { return null; }
    public Vec3 m_7000_(BlockGetter level, BlockPos pos, FluidState state) { return null; }
    public static class Flowing extends ForgeFlowingFluid {
        public Flowing(Properties properties) { super(properties); }
        /**
         * Returns 0 for every state, while Forge reads the level from the state.
         */
        public int m_7430_(FluidState state) { return 0; }
        public boolean m_7444_(FluidState state) { return false; }
    }
    public static class Source extends ForgeFlowingFluid {
        public Source(Properties properties) { super(properties); }
        public int m_7430_(FluidState state) { return 8; }
        public boolean m_7444_(FluidState state) { return true; }
    }
    public static class Properties {
        private final Supplier<? extends FluidType> fluidType;
        private final Supplier<? extends Fluid> still, flowing;
        private Supplier<? extends Item> bucket;
        private Supplier<? extends LiquidBlock> block;
        private int slopeFindDistance = 4, levelDecreasePerBlock = 1, tickRate = 5;
        private float explosionResistance = 1;
        public Properties(Supplier<? extends FluidType> fluidType, Supplier<? extends Fluid> still, Supplier<? extends Fluid> flowing) { this.fluidType = fluidType; this.still = still; this.flowing = flowing; }
        public Properties bucket(Supplier<? extends Item> bucket) { this.bucket = bucket; return this; }
        public Properties block(Supplier<? extends LiquidBlock> block) { this.block = block; return this; }
        public Properties slopeFindDistance(int v) { slopeFindDistance = v; return this; }
        public Properties levelDecreasePerBlock(int v) { levelDecreasePerBlock = v; return this; }
        public Properties explosionResistance(float v) { explosionResistance = v; return this; }
        public Properties tickRate(int v) { tickRate = v; return this; }
    }
}
