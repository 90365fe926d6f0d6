/*
 * Turns released flux into world blocks: each attempt rolls one in four, then places flux gas or
 * goo above the origin, adds a quantum to gas or goo there, or falls back to a random neighbor.
 * Batches go through empty, which runs part of them at once and records the rest in per-level
 * saved data. The level tick handler drains that map in insertion order, and load and save
 * round-trip it as packed positions with counts.
 */
package vellenix.content;

import java.util.LinkedHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.event.TickEvent;

/// Persistent flux spill attempts. Up to 256 attempts run immediately; the
/// remainder is stored per position and worked off on later level ticks, at
/// most 64 positions and 256 attempts per tick.
public class FluxSpills extends SavedData {
    /**
     * Remaining attempts keyed by position; insertion order lets tick serve the oldest entry
     * first, and re-adding a partly drained entry moves it to the back.
     */
    private final LinkedHashMap<BlockPos, Long> pending = new LinkedHashMap<>();

    /**
     * Gets this level's instance from its data storage, loading the saved file or creating an
     * empty one on first use.
     */
    private static FluxSpills get(ServerLevel level) {
        return level.m_8895_().m_164861_(FluxSpills::load, FluxSpills::new,
                "thaumcraft_flux_spills");
    }

    /// One spill attempt: a 1/4 chance to add flux above the origin, or at a
    /// random neighbor when the cell above cannot take more.
    public static void spill(ServerLevel level, BlockPos origin) {
        spill(level, origin, level.f_46441_);
    }

    /**
     * The draw order is fixed: nextInt(4), then either one boolean for placement, or three
     * nextInt(3) offsets followed by that boolean; the tests replay exactly this order. The roll
     * is spent even when the target turns out to be unloaded.
     */
    static void spill(ServerLevel level, BlockPos origin, RandomSource random) {
        if (random.m_188503_(4) != 0) return;
        BlockPos above = origin.m_7494_();
        if (!loaded(level, above)) return;
        BlockState state = level.m_8055_(above);
        if (state.m_60795_()) {
            place(level, above, random);
        } else if ((state.m_60713_(TCArcane.FLUX_GAS.get()) || state.m_60713_(TCArcane.FLUX_GOO.get()))
                && state.m_61143_(FiniteFluidBlock.QUANTA) < 8) {
            // Adds one quantum with flag 3 so neighbors and clients update; the guard below 8 lets
            // a cell at 7 reach 8 and then stop growing.
            level.m_7731_(above, state.m_61124_(FiniteFluidBlock.QUANTA,
                    state.m_61143_(FiniteFluidBlock.QUANTA) + 1), 3);
        } else {
            // Each offset is 0..2 minus 1, so the target can be any cell of the 3×3×3 cube, the
            // origin and the cell above included, and it is used only if it is air; draws 2,1,1
            // give (+1,0,0).
            BlockPos target = origin.m_7918_(random.m_188503_(3) - 1, random.m_188503_(3) - 1,
                    random.m_188503_(3) - 1);
            if (loaded(level, target) && level.m_46859_(target)) {
                place(level, target, random);
            }
        }
    }

    /**
     * True when the position is within build height and its chunk is loaded.
     */
    private static boolean loaded(ServerLevel level, BlockPos pos) {
        return !level.m_151570_(pos) && level.m_46805_(pos);
    }

    private static void place(ServerLevel level, BlockPos pos, RandomSource random) {
        Block block = random.m_188499_() ? TCArcane.FLUX_GAS.get() : TCArcane.FLUX_GOO.get();
        level.m_7731_(pos, block.m_49966_(), 3);
    }

    public static void empty(ServerLevel level, BlockPos origin, long attempts) {
        // Run up to 256 attempts right away.
        int now = (int) Math.min(256L, Math.max(0L, attempts));
        for (int i = 0; i < now; i++) spill(level, origin);
        // Store the rest for later ticks.
        long remaining = attempts - now;
        if (remaining > 0L) {
            var data = get(level);
            // Stores an immutable copy of the position as the key; Math.addExact throws on long
            // overflow instead of wrapping.
            data.pending.merge(origin.m_7949_(), remaining, Math::addExact);
            data.m_77762_();
        }
    }

    public static void tick(TickEvent.LevelTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.level instanceof ServerLevel level)) return;
        var data = get(level);
        if (data.pending.isEmpty()) return;
        // At most 64 positions and 256 attempts per tick.
        int budget = 256;
        // The entry count is fixed at the start and re-added entries go behind all others, so no
        // entry is handled twice in one tick. Example: {A:300, B:10} runs 256 at A, re-adds A with
        // 44 behind B and stops; the next tick runs B's 10, then A's 44.
        for (int positions = Math.min(64, data.pending.size());
             positions-- > 0 && budget > 0; ) {
            var entry = data.pending.entrySet().iterator().next();
            BlockPos pos = entry.getKey();
            long remaining = entry.getValue();
            data.pending.remove(pos);
            // Unloaded positions spend no budget and are re-added unchanged at the back.
            if (level.m_46805_(pos)) {
                int count = (int) Math.min(remaining, budget);
                for (int i = 0; i < count; i++) spill(level, pos);
                remaining -= count;
                budget -= count;
            }
            if (remaining > 0L) data.pending.put(pos, remaining);
        }
        // Marks the data dirty on every tick that had pending entries, even if nothing ran.
        data.m_77762_();
    }

    static FluxSpills load(CompoundTag tag) {
        var data = new FluxSpills();
        // Reads a list of compound entries (tag type 10); entries with zero or negative attempts
        // are dropped.
        for (Tag raw : tag.m_128437_("Pending", 10)) {
            var entry = (CompoundTag) raw;
            long attempts = entry.m_128454_("Attempts");
            if (attempts > 0L) data.pending.put(BlockPos.m_122022_(entry.m_128454_("Position")), attempts);
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        var list = new ListTag();
        pending.forEach((pos, attempts) -> {
            var entry = new CompoundTag();
            entry.m_128356_("Position", pos.m_121878_());
            entry.m_128356_("Attempts", attempts);
            list.add(entry);
        });
        tag.m_128365_("Pending", list);
        return tag;
    }
}
