/*
 * Helpers shared by the liquid goals. They look up a fluid handler on a block face, list which of
 * water and lava the home handler would accept and the filters allow, and test liquid blocks. They
 * also enumerate markers in the golem's current dimension that hold drainable liquid or are plain
 * adjacent blocks, and search for the nearest liquid target within range. Every list is empty, and
 * find returns null, when the golem is not in a server level.
 */
package vellenix.content;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.FluidUtil;
import net.minecraftforge.fluids.capability.IFluidHandler;

/** Public Forge fluid source enumeration using normalized golem markers. */
public class GolemLiquidSources {
    private GolemLiquidSources() { }

    /**
     * Same null rules as the item lookup: a failed level check, no block entity, or no fluid
     * handler on that face all give null.
     */
    public static IFluidHandler at(ServerLevel level, BlockPos pos, Direction face) {
        if (level.m_151570_(pos) || !level.m_46805_(pos)) return null;
        BlockEntity tile = level.m_7702_(pos);
        return tile == null ? null : tile.getCapability(ForgeCapabilities.FLUID_HANDLER, face).resolve().orElse(null);
    }

    /** Water and lava that the home handler accepts and the filters allow. */
    public static List<Fluid> needed(GolemWorkHost host) {
        if (!(host.mob().m_9236_() instanceof ServerLevel level)) return List.of();
        IFluidHandler home = at(level, host.homeInventory(), host.homeFacing());
        if (home == null) return List.of();
        ArrayList<Fluid> result = new ArrayList<>();
        for (FlowingFluid fluid : List.of(Fluids.f_76193_, Fluids.f_76195_)) {
            // While a liquid is carried, only that liquid is considered, so the result has at most
            // one entry.
            if (!host.fluid().isEmpty() && host.fluid().getFluid() != fluid) continue;
            // The huge amount is used only for type tests, and no transfer uses it.
            FluidStack typed = new FluidStack(fluid, Integer.MAX_VALUE);
            boolean plausible = false;
            // At least one tank must call the liquid valid, and a 1 mB simulated fill must also
            // succeed, so a full home tank drops the liquid.
            for (int tank = 0; tank < home.getTanks(); tank++) if (home.isFluidValid(tank, typed)) plausible = true;
            if (!plausible || home.fill(new FluidStack(fluid, 1), IFluidHandler.FluidAction.SIMULATE) <= 0) continue;
            // With no filters, every accepted liquid counts. Otherwise some filter item must
            // contain the same liquid, which FluidStack.isFluidEqual compares without regard to
            // amount.
            if (!host.filters().isEmpty()) {
                boolean wanted = false;
                for (int slot = 0; slot < host.filters().size(); slot++) {
                    Optional<FluidStack> filter = FluidUtil.getFluidContained(host.filters().sample(slot));
                    if (filter.isPresent() && filter.get().isFluidEqual(typed)) wanted = true;
                }
                if (!wanted) continue;
            }
            result.add(fluid);
        }
        return result;
    }

    /**
     * Requires a loaded position that passes the level check, a LiquidBlock there, and a fluid
     * state whose type passes the m_6212_ comparison with the given fluid.
     */
    public static boolean connected(ServerLevel level, BlockPos pos, Fluid fluid) {
        return level.m_46805_(pos) && !level.m_151570_(pos)
                && level.m_8055_(pos).m_60734_() instanceof LiquidBlock
                && level.m_6425_(pos).m_76152_().m_6212_(fluid);
    }

    public static boolean source(ServerLevel level, BlockPos pos, Fluid fluid) {
        // Adds a further fluid-state test to connected. Gather and travel use this check before
        // counting a block as 1000 mB.
        return connected(level, pos, fluid) && level.m_6425_(pos).m_76170_();
    }

    public static boolean takeSource(ServerLevel level, BlockPos pos, Fluid fluid) {
        // Rechecks the block, then replaces it with the default state of Blocks.f_50016_. The
        // result is false when the block no longer qualifies or the set fails.
        return source(level, pos, fluid) && level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
    }

    /**
     * Keeps markers whose handler yields at least 1 mB in a simulated drain of the liquid. When
     * adjacentOnly is set, only markers next to the golem are kept.
     */
    public static List<GolemMarker> handlers(GolemWorkHost host, Fluid fluid, boolean adjacentOnly) {
        if (!(host.mob().m_9236_() instanceof ServerLevel level)) return List.of();
        ArrayList<GolemMarker> result = new ArrayList<>();
        for (GolemMarker marker : host.markers().inDimension(level.m_46472_().m_135782_())) {
            if (adjacentOnly && !GolemWorkRange.adjacent(host, marker.pos())) continue;
            IFluidHandler handler = at(level, marker.pos(), marker.face());
            if (handler != null && !handler.drain(new FluidStack(fluid, 1), IFluidHandler.FluidAction.SIMULATE).isEmpty())
                result.add(marker);
        }
        return result;
    }

    public static List<BlockPos> adjacentBlocks(GolemWorkHost host) {
        if (!(host.mob().m_9236_() instanceof ServerLevel level)) return List.of();
        ArrayList<BlockPos> result = new ArrayList<>();
        for (GolemMarker marker : host.markers().inDimension(level.m_46472_().m_135782_())) {
            // Marked positions that hold an inventory are left out, so only bare blocks next to
            // the golem remain. Their liquid is not checked here, and callers must test it.
            if (!level.m_46805_(marker.pos()) || GolemInventoryViews.exists(level, marker.pos())
                    || !GolemWorkRange.adjacent(host, marker.pos()))
                continue;
            result.add(marker.pos());
        }
        return result;
    }

    public static BlockPos find(GolemWorkHost host, Fluid fluid) {
        if (!(host.mob().m_9236_() instanceof ServerLevel level)) return null;
        // Distances are squared, so a range of 16 allows up to 256. A marker 10 blocks away, at
        // 100, qualifies.
        double range = host.configuration().range(), best = Double.MAX_VALUE;
        BlockPos answer = null;
        for (GolemMarker marker : handlers(host, fluid, false)) {
            double distance = host.mob().m_20182_().m_82557_(Vec3.m_82512_(marker.pos()));
            if (distance <= range * range && distance < best) { best = distance; answer = marker.pos(); }
        }
        // Liquid blocks are searched only when no handler marker is in range, so a handler always
        // wins over a closer liquid block.
        if (answer != null) return answer;
        for (GolemMarker marker : host.markers().inDimension(level.m_46472_().m_135782_())) {
            if (!source(level, marker.pos(), fluid)) continue;
            double distance = host.mob().m_20182_().m_82557_(Vec3.m_82512_(marker.pos()));
            if (distance <= range * range && distance < best) { best = distance; answer = marker.pos(); }
        }
        return answer;
    }
}
