/*
 * Keeps a saved, per-level queue of block positions that should each get one random tick after a
 * delay, so pending growth survives a save and reload. candidate narrows a position down to plants
 * that can still grow, schedule queues a position once with a due game time, and the end-of-tick
 * handler takes due entries in loaded chunks out of the queue and random-ticks each whose block is
 * unchanged. All three share the Pending data returned by pending, which is marked dirty whenever
 * entries are added or removed.
 */
package vellenix.content;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.AttachedStemBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.CactusBlock;
import net.minecraft.world.level.block.CocoaBlock;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.NetherWartBlock;
import net.minecraft.world.level.block.StemBlock;
import net.minecraft.world.level.block.SugarCaneBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/** Lamp-driven plant growth: delayed random ticks, persisted per level. */
@Mod.EventBusSubscriber(modid = "thaumcraft")
public class LampPlantGrowth {
    /**
     * Block paths accepted by candidate only in the minecraft namespace; this mod's own plant
     * blocks bypass this list.
     */
    private static final Set<String> VANILLA = Set.of("wheat", "carrots", "potatoes", "nether_wart",
            "cocoa", "sugar_cane", "cactus", "oak_sapling", "spruce_sapling", "birch_sapling", "jungle_sapling",
            "acacia_sapling", "dark_oak_sapling", "melon_stem", "pumpkin_stem", "attached_melon_stem", "attached_pumpkin_stem",
            "brown_mushroom", "red_mushroom", "dandelion", "poppy", "blue_orchid", "allium", "azure_bluet",
            "red_tulip", "orange_tulip", "white_tulip", "pink_tulip", "oxeye_daisy", "grass", "fern",
            "dead_bush", "vine", "lily_pad", "sunflower", "lilac", "tall_grass", "large_fern", "rose_bush", "peony");

    /**
     * The block expected at the position when the tick fires, and the game time at or after which
     * it fires.
     */
    private record Scheduled(Block block, long due) {}

    static class Pending extends SavedData {
        /**
         * Keyed by immutable position, so a position is queued at most once; insertion order is
         * kept, so due entries are ticked in the order they were queued.
         */
        final Map<BlockPos, Scheduled> entries = new LinkedHashMap<>();

        /**
         * Rebuilds the queue from the "updates" list; a row whose block id doesn't parse, has no
         * registry entry, or resolves to Blocks.f_50016_ is dropped rather than restored.
         */
        static Pending load(CompoundTag tag) {
            Pending result = new Pending();
            for (Tag entry : tag.m_128437_("updates", 10)) {
                CompoundTag row = (CompoundTag) entry;
                ResourceLocation id = ResourceLocation.m_135820_(row.m_128461_("block"));
                Block block = id == null ? null : ForgeRegistries.BLOCKS.getValue(id);
                if (block != null && block != Blocks.f_50016_)
                    result.entries.put(BlockPos.m_122022_(row.m_128454_("pos")), new Scheduled(block, row.m_128454_("due")));
            }
            return result;
        }

        /**
         * Writes one row per entry, with the position and due time packed as longs and the block
         * as its registry id string, under the same keys load reads back.
         */
        @Override public CompoundTag m_7176_(CompoundTag tag) {
            ListTag rows = new ListTag();
            entries.forEach((pos, scheduled) -> {
                CompoundTag row = new CompoundTag();
                row.m_128356_("pos", pos.m_121878_());
                row.m_128356_("due", scheduled.due());
                row.m_128359_("block", ForgeRegistries.BLOCKS.getKey(scheduled.block()).toString());
                rows.add(row);
            });
            tag.m_128365_("updates", rows);
            return tag;
        }
    }

    /**
     * Fetches the queue from this level's saved-data storage under a fixed name, loading it or
     * creating an empty one on first use, so every caller works on the same instance for a level.
     */
    static Pending pending(ServerLevel level) {
        return level.m_8895_().m_164861_(Pending::load, Pending::new, "thaumcraft_lamp_growth_updates");
    }

    private LampPlantGrowth() {}

    /**
     * Returns true only for this mod's plant blocks or a listed vanilla plant that still has
     * growth left. Examples are mana pods below age 7, crops not at max age, nether wart below age
     * 3 and cocoa below age 2. Sugar cane and cactus count only when the block underneath is not
     * the same block. Any other bonemealable block must pass its own bonemeal check, while stems
     * and non-bonemealable blocks pass outright.
     */
    public static boolean candidate(ServerLevel level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        Block block = state.m_60734_();
        ResourceLocation id = ForgeRegistries.BLOCKS.getKey(block);
        boolean own = block instanceof MagicalPlantBlock || block instanceof MagicalSaplingBlock
                || block instanceof ManaPodBlock;
        if (!own && (id == null || !id.m_135827_().equals("minecraft") || !VANILLA.contains(id.m_135815_())))
            return false;
        // The mana pod returns here, so age is its only test; the other own block types fall
        // through to the checks below.
        if (block instanceof ManaPodBlock) return state.m_61143_(ManaPodBlock.AGE) < 7;
        if (block instanceof CropBlock crop && crop.m_52307_(state)) return false;
        if (block instanceof NetherWartBlock && state.m_61143_(NetherWartBlock.f_54967_) >= 3) return false;
        if (block instanceof CocoaBlock && state.m_61143_(CocoaBlock.f_51736_) >= 2) return false;
        if ((block instanceof SugarCaneBlock || block instanceof CactusBlock)
                && level.m_8055_(pos.m_7495_()).m_60713_(block)) return false;
        return !(block instanceof BonemealableBlock plant)
                || block instanceof StemBlock || block instanceof AttachedStemBlock
                || plant.m_7370_(level, pos, state, false);
    }

    /**
     * A delay of 1 makes the entry due at the first tick end after the current game time.
     */
    public static void schedule(ServerLevel level, BlockPos pos, BlockState state) { schedule(level, pos, state, 1); }

    /** Schedules a random tick of the block at pos once the given number of ticks has passed. */
    public static void schedule(ServerLevel level, BlockPos pos, BlockState state, int delayTicks) {
        Pending pending = pending(level);
        // putIfAbsent keeps an entry that is already queued along with its earlier due time, so
        // repeated calls neither postpone nor double a tick, and the data is marked dirty only
        // when a new entry went in. At game time 1000 with a delay of 20, the entry is due at
        // 1020.
        if (pending.entries.putIfAbsent(pos.m_7949_(),
                new Scheduled(state.m_60734_(), level.m_46467_() + delayTicks)) == null)
            pending.m_77762_();
    }

    @SubscribeEvent public static void tick(TickEvent.LevelTickEvent event) {
        // Runs once per level tick, after the tick's work, and only for server levels, where the
        // queue lives.
        if (event.phase != TickEvent.Phase.END || !(event.level instanceof ServerLevel level)) return;
        Pending pending = pending(level);
        if (pending.entries.isEmpty()) return;
        // Due entries are first taken out of the map and only then ticked, so any schedule call
        // made during a random tick changes the map after iteration has finished. Entries whose
        // chunk isn't loaded stay queued past their due time until it is.
        ArrayList<Map.Entry<BlockPos, Scheduled>> ready = new ArrayList<>();
        Iterator<Map.Entry<BlockPos, Scheduled>> iterator = pending.entries.entrySet().iterator();
        while (iterator.hasNext()) {
            var entry = iterator.next();
            if (entry.getValue().due() <= level.m_46467_() && level.m_46805_(entry.getKey())) {
                // Copies key and value because the live entry is removed from the map on the next
                // line.
                ready.add(Map.entry(entry.getKey(), entry.getValue()));
                iterator.remove();
            }
        }
        for (var entry : ready) {
            BlockPos pos = entry.getKey();
            if (!level.m_46805_(pos)) continue;
            BlockState state = level.m_8055_(pos);
            // If the block at the position changed since scheduling, the entry is dropped without
            // a tick.
            if (state.m_60713_(entry.getValue().block())) state.m_222972_(level, pos, level.f_46441_);
        }
        // The entries were removed above, so the data is dirty whenever anything was ticked or
        // skipped.
        if (!ready.isEmpty()) pending.m_77762_();
    }
}
