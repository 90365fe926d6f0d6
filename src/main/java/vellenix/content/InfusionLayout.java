/*
 * Scans around an infusion matrix for pedestals and stabilisers and turns their layout into a
 * symmetry score. scan gathers both column by column, then scores each against its mirror
 * position, reflected through the matrix on x and z, so symmetric layouts lower the score. The
 * compact constructor stores an immutable copy of the pedestal list, which is reordered clockwise
 * when the server config enables ordered infusion.
 */
package vellenix.content;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import vellenix.config.TCConfig;

import thaumcraft.api.crafting.IInfusionStabiliser;

/** Immutable matrix radius scan plus the resulting symmetry score. */
public record InfusionLayout(List<BlockPos> pedestals, int symmetry) {
    /**
     * Blocks in this tag stabilise only when neither the block nor its block entity implements
     * IInfusionStabiliser.
     */
    public static final TagKey<Block> STABILIZERS = TagKey.m_203882_(Registries.f_256747_,
            ResourceLocation.parse("thaumcraft:infusion_stabilizers"));

    public InfusionLayout {
        pedestals = List.copyOf(pedestals);
    }

    public static InfusionLayout scan(Level level, BlockPos matrix) {
        ArrayList<BlockPos> pedestals = new ArrayList<>();
        ArrayList<BlockPos> stabilizers = new ArrayList<>();
        // Covers a 25 by 25 column area without the matrix column, from 5 above to 10 below the
        // matrix, since y is offset by -depth.
        for (int x = -12; x <= 12; x++) {
            for (int z = -12; z <= 12; z++) {
                if (x == 0 && z == 0) continue;
                boolean foundPedestal = false;
                for (int depth = -5; depth <= 10; depth++) {
                    BlockPos pos = matrix.m_7918_(x, -depth, z);
                    if (!available(level, pos)) continue;
                    // The wider region is scanned for stabilisers, but pedestals only count below
                    // the matrix within 8 blocks horizontally, and only the topmost per column.
                    if (!foundPedestal && depth > 0 && Math.abs(x) <= 8 && Math.abs(z) <= 8
                            && level.m_7702_(pos) instanceof ArcanePedestalBlockEntity) {
                        pedestals.add(pos);
                        foundPedestal = true;
                    } else if (stabilizes(level, pos)) {
                        stabilizers.add(pos);
                    }
                }
            }
        }
        // Each pedestal adds 2, or 3 if occupied; a pedestal at its mirror takes off 2, and 1 more
        // when both are occupied. Example: two occupied mirrored pedestals give 3-2-1 each, total
        // 0, while one lone occupied pedestal gives 3.
        int score = 0;
        for (BlockPos pos : pedestals) {
            var pedestal = (ArcanePedestalBlockEntity) level.m_7702_(pos);
            boolean occupied = pedestal != null && !pedestal.m_7983_();
            if (pedestal != null) score += occupied ? 3 : 2;
            BlockPos mirror = mirror(matrix, pos);
            if (available(level, mirror)
                    && level.m_7702_(mirror) instanceof ArcanePedestalBlockEntity other) {
                score -= 2;
                if (occupied && !other.m_7983_()) score--;
            }
        }
        // Each stabiliser adds 0.1 and loses 0.2 when its mirror also stabilises, so a mirrored
        // pair nets -0.2 in total.
        float decorative = 0.0F;
        for (BlockPos pos : stabilizers) {
            if (stabilizes(level, pos)) decorative += 0.1F;
            BlockPos mirror = mirror(matrix, pos);
            if (available(level, mirror) && stabilizes(level, mirror)) decorative -= 0.2F;
        }
        // The float sum is cut toward zero: score 3 with decorative -0.2 is 2.8 and becomes 2.
        return new InfusionLayout(TCConfig.SERVER.orderedInfusion.get()
                ? InfusionOrder.clockwise(matrix, pedestals) : pedestals,
                (int) (score + decorative));
    }

    private static boolean stabilizes(Level level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        // The block is asked first, then the block entity, then the tag; the first that applies
        // decides.
        if (state.m_60734_() instanceof IInfusionStabiliser block) {
            return block.canStabiliseInfusion(level, pos);
        }
        if (level.m_7702_(pos) instanceof IInfusionStabiliser entity) {
            return entity.canStabiliseInfusion(level, pos);
        }
        return state.m_204336_(STABILIZERS);
    }

    private static BlockPos mirror(BlockPos matrix, BlockPos pos) {
        // Reflects through the matrix on x and z and keeps y; for example matrix x 10 and pos x 13
        // give x 7.
        return new BlockPos(matrix.m_123341_() * 2 - pos.m_123341_(), pos.m_123342_(),
                matrix.m_123343_() * 2 - pos.m_123343_());
    }

    private static boolean available(Level level, BlockPos pos) {
        // Positions that fail this check are skipped in the scan and never count as mirrors.
        return !level.m_151570_(pos) && level.m_46805_(pos);
    }
}
