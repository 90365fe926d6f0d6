/*
 * Picks the blocks an arcane bore digs, walking a spiral of columns in front of it. nextColumn
 * advances a shared spiral angle and a radius that swings back and forth between the positive and
 * negative area limits, and turns that offset to face the bore. find then walks each column up to
 * 64 blocks deep to reach the first solid block. If a ray from the bore hits something nearer,
 * that block is targeted instead. delay converts block hardness, speed and acceleration into a
 * tick countdown.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class ArcaneBoreScan {
    /**
     * Angle in degrees, advanced by 2 per generated column and kept in 0–358, so one full turn
     * takes 180 columns.
     */
    private int spiral;
    /**
     * Signed spiral radius; after passing the limit it runs down through zero to the negative
     * limit and back.
     */
    private float radius;
    private float increment;
    /**
     * Column returned by the previous call, so that consecutive calls never return the same
     * position.
     */
    private BlockPos last = BlockPos.f_121853_;

    public record Target(BlockPos pos, int delay) {}

    /**
     * Keeps only the height of the last column and zeroes the increment, so the next nextColumn
     * call recomputes the step from its current area.
     */
    public void reorient() {
        last = new BlockPos(0, last.m_123342_(), 0);
        increment = 0;
    }

    /**
     * area must exceed -2; for example area 1 gives a limit of 3 and an increment of 3/360, so the
     * radius grows by 1.5 per 180-column turn.
     */
    public BlockPos nextColumn(BlockPos origin, Direction direction, int area) {
        int maximum = 2 + area;
        if (maximum <= 0) throw new IllegalArgumentException("Bore radius must be positive");
        if (increment == 0) increment = maximum / 360f;
        BlockPos column;
        // Repeats until the rounded position differs from the last one, because small radii and
        // angle steps often land in the same block.
        do {
            spiral = (spiral + 2) % 360;
            radius += increment;
            // Reverses direction once the radius passes either limit; the step that crosses it is
            // kept, so the radius can overshoot by one increment.
            if (radius > maximum || radius < -maximum) increment = -increment;
            float angle = spiral / 180f * 3.1415927F;
            double x = (double) radius * Mth.m_14031_(angle);
            double y = (double) radius * Mth.m_14089_(angle);
            double z = 0;
            // Quarter-turn rotations scaled by the direction's x and then y offsets move the
            // spiral plane so it faces the bore; a zero offset leaves it unrotated.
            angle = 1.5707964F * direction.m_122429_();
            double rotatedX = x * Mth.m_14089_(angle) + z * Mth.m_14031_(angle);
            z = z * Mth.m_14089_(angle) - x * Mth.m_14031_(angle);
            x = rotatedX;
            angle = 1.5707964F * direction.m_122430_();
            double rotatedY = y * Mth.m_14089_(angle) + z * Mth.m_14031_(angle);
            z = z * Mth.m_14089_(angle) - y * Mth.m_14031_(angle);
            y = rotatedY;
            // Centres the offset on the block one step ahead of the origin; the 0.5 makes the
            // rounding land on block centres.
            column = BlockPos.m_274561_(
                    origin.m_123341_() + direction.m_122429_() + 0.5 + x,
                    origin.m_123342_() + direction.m_122430_() + 0.5 + y,
                    origin.m_123343_() + direction.m_122431_() + 0.5 + z);
        } while (column.equals(last));
        last = column;
        return column;
    }

    /**
     * Returns null when the column reaches a position that fails either level check, hits a block
     * with negative hardness, or finds nothing within 64 steps.
     */
    public Target find(ServerLevel level, BlockPos origin, Direction direction, int area, int speed, float acceleration) {
        BlockPos column = nextColumn(origin, direction, area);
        for (int depth = 0; depth < 64; depth++) {
            column = column.m_121945_(direction);
            if (level.m_151570_(column) || !level.m_46805_(column)) return null;
            BlockState state = level.m_8055_(column);
            float hardness = state.m_60800_(level, column);
            if (hardness < 0) return null;
            // Liquids and blocks that fail these state and shape checks are passed through, so the
            // scan continues deeper.
            if (state.m_60795_() || state.m_60734_() instanceof LiquidBlock || state.m_60812_(level, column).m_83281_()) continue;
            BlockPos target = column;
            // The line of sight runs between block centres, from the block in front of the bore to
            // the candidate. A hit with hardness above -1 and a non-empty shape replaces the
            // candidate, so nearer blocks are cleared first.
            Vec3 start = Vec3.m_82512_(origin.m_121945_(direction));
            BlockHitResult hit = level.m_45547_(new ClipContext(
                    start, Vec3.m_82512_(target), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, null));
            if (hit.m_6662_() != HitResult.Type.MISS) {
                BlockPos obstruction = hit.m_82425_();
                BlockState obstructionState = level.m_8055_(obstruction);
                float obstructionHardness = obstructionState.m_60800_(level, obstruction);
                if (obstructionHardness > -1
                        && !obstructionState.m_60812_(level, obstruction).m_83281_()) {
                    target = obstruction;
                    hardness = obstructionHardness;
                }
            }
            return new Target(target, delay(hardness, speed, acceleration));
        }
        return null;
    }

    /**
     * For example, hardness 1.5 at speed 1 gives max(9, 1) = 9 ticks, and 36 when acceleration is
     * below 1.
     */
    public static int delay(float hardness, int speed, float acceleration) {
        int delay = Math.max(10 - speed, (int) (hardness * 2) - speed * 2);
        return acceleration < 1 ? delay * 4 : delay;
    }
}
