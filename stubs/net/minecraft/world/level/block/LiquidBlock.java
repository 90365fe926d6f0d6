// Stand-in for Minecraft's net.minecraft.world.level.block.LiquidBlock: only what this mod calls, with plain bodies.
package net.minecraft.world.level.block;

import java.util.function.Supplier;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.material.FlowingFluid;

public class LiquidBlock extends Block implements BucketPickup {
    public static final IntegerProperty f_54688_ = IntegerProperty.m_61631_("level", 0, 15);

    public LiquidBlock(Supplier<? extends FlowingFluid> fluid, BlockBehaviour.Properties properties) { super(properties); }

    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.m_61104_(f_54688_); }
    /**
     * Always empty here and the block stays; Minecraft's removes a source block and returns its
     * bucket.
     */
    @Override public ItemStack m_142598_(LevelAccessor level, BlockPos pos, BlockState state) { return ItemStack.f_41583_; }
}
