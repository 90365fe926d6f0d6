// Stand-in for Forge's net.minecraftforge.common.IPlantable: only what this mod calls, with plain bodies.
package net.minecraftforge.common;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

public interface IPlantable {
    /**
     * Always PLAINS here. Forge chooses by the block's kind.
     */
    default PlantType getPlantType(BlockGetter level, BlockPos pos) { return PlantType.PLAINS; }
    BlockState getPlant(BlockGetter level, BlockPos pos);
}
