// Stand-in for Minecraft's net.minecraft.world.level.block.entity.BannerBlockEntity: only what this mod calls, with plain bodies.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public class BannerBlockEntity extends BlockEntity {
    private DyeColor baseColor;

    public BannerBlockEntity(BlockPos pos, BlockState state) { super(BlockEntityType.f_58935_, pos, state); }

    /**
     * Stack ignored; Minecraft reads patterns from it.
     */
    public void m_58489_(ItemStack stack, DyeColor color) { this.baseColor = color; }
}
