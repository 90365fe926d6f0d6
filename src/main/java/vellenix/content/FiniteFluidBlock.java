/*
 * Base block for finite fluids whose level is a QUANTA value from 1 to 9, where `capacity`
 * (default 8) means a full cell. Placement and every neighbour change schedule a tick after
 * `delay` ticks. In `flow`, `vertical` first pours into, fills or swaps with the cell in
 * `flowDirection`. Only a remainder of two or more quanta then spreads sideways, averaged with
 * open neighbours holding at least two fewer; that averaging keeps the total. `flowVector` turns
 * level differences with neighbours into a unit push direction that `FiniteFluxFluid` reports as
 * its flow.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.Vec3;

public abstract class FiniteFluidBlock extends Block {

    /**
     * Level of a cell, from 1 to 9; a cell holding `capacity` quanta is full.
     */
    public static final IntegerProperty QUANTA = IntegerProperty.m_61631_("quanta", 1, 9);
    private static final Direction[] SIDES = {Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST};

    /**
     * Compared with other fluids' densities to decide swaps; its sign also picks `flowDirection`.
     */
    protected final int density;
    /**
     * Ticks between flow steps, equal to viscosity divided by 200. For example, viscosity 1000
     * gives 5, and anything below 400 gives 1.
     */
    protected final int delay;
    protected final int capacity;
    protected final Direction flowDirection;

    protected FiniteFluidBlock(BlockBehaviour.Properties properties, int density, int viscosity) {
        this(properties, density, viscosity, 8);
    }

    protected FiniteFluidBlock(BlockBehaviour.Properties properties, int density, int viscosity, int capacity) {
        super(properties);
        this.capacity = capacity;
        this.density = density;
        this.delay = Math.max(1, viscosity / 200);
        this.flowDirection = density > 0 ? Direction.DOWN : Direction.UP;
        m_49959_(f_49792_.m_61090_().m_61124_(QUANTA, 1));
    }

    public int capacity() {
        return capacity;
    }

    public boolean liquidMaterial() {
        return false;
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(QUANTA);
    }

    @Override
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState old, boolean moving) {
        // Schedules only when a different block was replaced. Level changes by this same block
        // rely on neighbour updates or on `put` scheduling.
        if (!old.m_60713_(this)) {
            level.m_186460_(pos, this, delay);
        }
    }

    @Override
    public void m_6861_(BlockState state, Level level, BlockPos pos, Block neighbour, BlockPos changed, boolean moving) {
        level.m_186460_(pos, this, delay);
    }

    /**
     * Returns the level only for a cell that can still receive fluid: air counts as 0. Unloaded
     * cells, foreign blocks and cells already at or above `below` give -1. With `below` 8: air
     * gives 0, 5 gives 5, and 8 gives -1.
     */
    private int quantity(ServerLevel level, BlockPos pos, int below) {
        if (!level.m_46805_(pos)) {
            return -1;
        }

        BlockState state = level.m_8055_(pos);
        int quantity = state.m_60795_() ? 0 : state.m_60713_(this) ? state.m_61143_(QUANTA) : -1;
        return quantity >= below ? -1 : quantity;
    }

    public int quantity(BlockGetter level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        // Same reading as above without loading or limit checks: this block's quanta, 0 for air,
        // and -1 otherwise.
        return state.m_60713_(this) ? state.m_61143_(QUANTA) : state.m_60795_() ? 0 : -1;
    }

    public Vec3 flowVector(BlockGetter level, BlockPos pos) {
        Vec3 flow = Vec3.f_82478_;
        // Decay is how far the cell is below full; a full cell has decay 0.
        int decay = capacity - quantity(level, pos);

        for (Direction side : new Direction[]{Direction.WEST, Direction.NORTH, Direction.EAST, Direction.SOUTH}) {
            BlockPos neighbor = pos.m_121945_(side);
            int neighborDecay = capacity - quantity(level, neighbor);
            int strength;

            // Decay of at least `capacity` means the neighbour is air (exactly `capacity`) or a
            // foreign block (`capacity` + 1).
            if (neighborDecay >= capacity) {
                BlockState adjacent = level.m_8055_(neighbor);
                // Solid blocks and other finite fluids are walls and add no flow.
                if (adjacent.m_280555_() || adjacent.m_60734_() instanceof FiniteFluidBlock) {
                    continue;
                }

                // Open side: the flow is driven by the cell below the neighbour.
                neighborDecay = capacity - quantity(level, neighbor.m_7495_());
                // An open side pulls by the decay of the cell under it plus `capacity`. With
                // capacity 8 and this cell at 6 (decay 2), an air neighbour above fluid at 8 pulls
                // 0 - (2 - 8) = 6, and one above more air pulls 14.
                strength = neighborDecay - (decay - capacity);
            } else {
                // A fluid neighbour pulls by the level difference. For example, this cell at 8 and
                // a neighbour at 4 gives strength 4 toward that side.
                strength = neighborDecay - decay;
            }

            // Sides whose resulting decay is negative add nothing.
            if (neighborDecay >= 0) {
                flow = flow.m_82520_(side.m_122429_() * strength, 0.0D, side.m_122431_() * strength);
            }
        }

        // When the same fluid sits above and a solid wall stands beside this cell or diagonally
        // above it, a -6 downward component is added to the normalised vector, so the result
        // points mostly down.
        if (level.m_8055_(pos.m_7494_()).m_60713_(this)) {
            for (Direction side : SIDES) {
                BlockPos neighbor = pos.m_121945_(side);
                if (solidMaterial(level.m_8055_(neighbor)) || solidMaterial(level.m_8055_(neighbor.m_7494_()))) {
                    flow = flow.m_82541_().m_82520_(0.0D, -6.0D, 0.0D);
                    break;
                }
            }
        }

        // Normalised, so only the direction carries information, not the size of the differences.
        return flow.m_82541_();
    }

    /**
     * Counts as a wall only when the state's own solidity test passes and it is not a finite fluid
     * or a taint block.
     */
    public static boolean solidMaterial(BlockState state) {
        return state.m_280555_()
                && !(state.m_60734_() instanceof FiniteFluidBlock)
                && !(state.m_60734_() instanceof TaintFibreBlock)
                && !(state.m_60734_() instanceof TaintSolidBlock);
    }

    /**
     * Tells whether this fluid may take over `pos`. For plain blocks it also drops their
     * resources, so the caller must then overwrite the cell.
     */
    protected boolean displace(ServerLevel level, BlockPos pos) {
        if (!level.m_46805_(pos) || level.m_151570_(pos)) {
            return false;
        }

        BlockState state = level.m_8055_(pos);
        if (state.m_60795_()) {
            return true;
        }
        // Protected cells: other finite fluids, taint fibre, block entities, two block tags, three
        // specific blocks and solid states all refuse.
        if (state.m_60734_() instanceof FiniteFluidBlock
                || state.m_60734_() instanceof TaintFibreBlock
                || state.m_155947_()
                || level.m_7702_(pos) != null
                || state.m_204336_(BlockTags.f_13103_)
                || state.m_204336_(BlockTags.f_13068_)
                || state.m_60713_(Blocks.f_50130_)
                || state.m_60713_(Blocks.f_50142_)
                || state.m_60713_(Blocks.f_50257_)
                || state.m_280555_()) {
            return false;
        }

        int otherDensity = density(state);
        // Another fluid gives way only to a denser one; nothing is dropped, and the caller is left
        // to overwrite it.
        if (otherDensity != Integer.MAX_VALUE) {
            return density > otherDensity;
        }

        // Drops the replaced block's resources; the block itself stays until the caller sets the
        // new state.
        Block.m_49950_(state, level, pos);
        return true;
    }

    /**
     * `Integer.MAX_VALUE` marks a state that holds no fluid at all.
     */
    private static int density(BlockState state) {
        if (state.m_60734_() instanceof FiniteFluidBlock finite) {
            return finite.density;
        }
        if (!state.m_60819_().m_76178_()) {
            return state.m_60819_().getFluidType().getDensity();
        }
        return Integer.MAX_VALUE;
    }

    private void put(ServerLevel level, BlockPos pos, int quantity, int flags) {
        // A quantity of 0 writes air, so `put` also empties cells. Only non-empty cells get a
        // follow-up tick.
        level.m_7731_(pos, quantity == 0 ? Blocks.f_50016_.m_49966_() : m_49966_().m_61124_(QUANTA, quantity), flags);
        if (quantity > 0) {
            level.m_186460_(pos, this, delay);
        }
    }

    /**
     * Flag 2 updates clients without notifying neighbours, and no tick is scheduled. It is used
     * for the cell currently flowing.
     */
    private void retain(ServerLevel level, BlockPos pos, int quantity) {
        level.m_7731_(pos, m_49966_().m_61124_(QUANTA, quantity), 2);
    }

    private int vertical(ServerLevel level, BlockPos pos, int amount) {
        BlockPos destination = pos.m_121945_(flowDirection);

        // Past the build limit, the whole cell is deleted and all its quanta are gone.
        if (level.m_151570_(destination)) {
            level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
            return 0;
        }
        // An unloaded destination blocks movement entirely; the full amount stays.
        if (!level.m_46805_(destination)) {
            return amount;
        }

        int below = quantity(level, destination, capacity);
        if (below >= 0) {
            // Fills the destination up to capacity and returns the overflow. With capacity 8, 5
            // below and 6 pouring in, the destination becomes 8 and 3 remain here.
            int total = below + amount;
            put(level, destination, Math.min(total, capacity), 3);
            if (total <= capacity) {
                level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
                return 0;
            }
            return total - capacity;
        }

        BlockState displaced = level.m_8055_(destination);
        int otherDensity = density(displaced);
        // A non-fluid destination is taken over whole when `displace` allows it.
        if (otherDensity == Integer.MAX_VALUE) {
            if (displace(level, destination)) {
                put(level, destination, amount, 3);
                level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
                return 0;
            }
        } else if (flowDirection == Direction.DOWN ? otherDensity < density : otherDensity > density) {
            // Cells with block entities are never swapped, so nothing moves.
            if (displaced.m_155947_() || level.m_7702_(destination) != null) {
                return amount;
            }

            // Swap places with the lighter (or heavier) fluid.
            put(level, destination, amount, 3);
            // The displaced fluid's original state moves into this cell.
            level.m_7731_(pos, displaced, 3);
            // Reschedules the displaced fluid at its own rate so it keeps flowing from its new
            // cell.
            if (displaced.m_60734_() instanceof FiniteFluidBlock finite) {
                level.m_186460_(pos, finite, finite.delay);
            } else if (!displaced.m_60819_().m_76178_()) {
                level.m_186469_(pos, displaced.m_60819_().m_76152_(), displaced.m_60819_().m_76152_().m_6718_(level));
            }
            return 0;
        }

        return amount;
    }

    protected void flow(ServerLevel level, BlockPos pos, RandomSource random) {
        BlockState original = level.m_8055_(pos);
        if (!original.m_60713_(this)) {
            return;
        }

        int previous = original.m_61143_(QUANTA);
        int amount = vertical(level, pos, previous);
        // Zero means everything moved down; a foreign block here means a swap took this cell.
        // Either way, this cell has nothing left to spread.
        if (amount == 0 || !level.m_8055_(pos).m_60713_(this)) {
            return;
        }

        // A single quantum never spreads sideways; it is only written back if the vertical step
        // changed the level.
        if (amount == 1) {
            if (amount != previous) {
                retain(level, pos, amount);
            }
            return;
        }

        for (Direction side : SIDES) {
            BlockPos neighbor = pos.m_121945_(side);
            // Clears every displaceable neighbour to air first, including lighter fluids, so the
            // scan below sees those cells as empty.
            if (displace(level, neighbor)) {
                level.m_7731_(neighbor, Blocks.f_50016_.m_49966_(), 3);
            }
        }

        int[] quantities = new int[4];
        int total = amount;
        int cells = 1;
        for (int i = 0; i < SIDES.length; i++) {
            // The limit `amount - 1` counts a neighbour only if it holds at least two fewer. For
            // example, with 5 here, neighbours at 0 to 3 share the fluid.
            quantities[i] = quantity(level, pos.m_121945_(SIDES[i]), amount - 1);
            if (quantities[i] >= 0) {
                total += quantities[i];
                cells++;
            }
        }

        if (cells == 1) {
            if (amount != previous) {
                retain(level, pos, amount);
            }
            return;
        }

        // Spread the total evenly over this cell and the open neighbours.
        int average = total / cells;
        // The leftover is handed out one quantum at a time.
        int remaining = total % cells;
        for (int i = 0; i < SIDES.length; i++) {
            if (quantities[i] >= 0) {
                int assigned = average;
                // An extra is forced when the leftover equals the cells still to fill, and is
                // otherwise given at random while more than one remains. Because of this, a
                // nonzero leftover always ends at exactly 1, and this cell keeps that extra
                // quantum, so the total is conserved.
                if (remaining == cells || (remaining > 1 && random.m_188503_(cells - remaining) != 0)) {
                    assigned++;
                    remaining--;
                }
                if (assigned != quantities[i]) {
                    // A neighbour set to 0 becomes air with full updates. Otherwise flag 2 is
                    // used, because `put` already schedules the tick.
                    put(level, pos.m_121945_(SIDES[i]), assigned, assigned == 0 ? 3 : 2);
                }
                cells--;
            }
        }

        if (level.m_8055_(pos).m_60713_(this)) {
            // Worked trace: 7 quanta with one open empty neighbour gives total 7 over 2 cells. The
            // average is 3 with 1 left over; the neighbour gets 3 and this cell 4.
            retain(level, pos, average + (remaining > 0 ? 1 : 0));
        }
    }
}
