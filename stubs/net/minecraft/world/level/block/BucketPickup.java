// Stand-in for Minecraft's net.minecraft.world.level.block.BucketPickup: only what this mod calls, with plain bodies.
package net.minecraft.world.level.block;

import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;

public interface BucketPickup {
    ItemStack m_142598_(LevelAccessor level, BlockPos pos, BlockState state);
    /**
     * Empty here; abstract in Minecraft.
     */
    default Optional<SoundEvent> m_142298_() { return Optional.empty(); }
}
