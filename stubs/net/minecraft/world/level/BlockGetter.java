// Stand-in for Minecraft's net.minecraft.world.level.BlockGetter: only what this mod calls, with plain bodies.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import java.util.function.BiFunction;
import java.util.function.Function;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * By default, block queries here return null or an empty fluid.
 */
public interface BlockGetter extends LevelHeightAccessor {
    default BlockState m_8055_(BlockPos pos) { return null; }
    default BlockEntity m_7702_(BlockPos pos) { return null; }
    default FluidState m_6425_(BlockPos pos) { return Fluids.f_76191_.m_76145_(); }
    default BlockHitResult m_45547_(ClipContext context) { return null; }
    /**
     * Samples about eight points per block of length, so a cell the line clips only at a corner
     * can be skipped, unlike the game's exact cell-by-cell walk.
     */
    static <T, C> T m_151361_(Vec3 from, Vec3 to, C context, BiFunction<C, BlockPos, T> visitor, Function<C, T> onMiss) {
        double dx = to.f_82479_ - from.f_82479_, dy = to.f_82480_ - from.f_82480_, dz = to.f_82481_ - from.f_82481_;
        int steps = (int) Math.ceil(Math.sqrt(dx * dx + dy * dy + dz * dz) * 8.0D) + 1;
        BlockPos last = null;
        for (int i = 0; i <= steps; i++) {
            double t = (double) i / steps;
            BlockPos pos = new BlockPos((int) Math.floor(from.f_82479_ + dx * t), (int) Math.floor(from.f_82480_ + dy * t), (int) Math.floor(from.f_82481_ + dz * t));
            if (pos.equals(last)) continue;
            last = pos;
            T result = visitor.apply(context, pos);
            if (result != null) return result;
        }
        return onMiss.apply(context);
    }
    default BlockState getBlockState(BlockPos pos) { return m_8055_(pos); }
    default BlockEntity getBlockEntity(BlockPos pos) { return m_7702_(pos); }
}
