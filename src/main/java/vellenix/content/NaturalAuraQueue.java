/*
 * Collects natural aura candidates and builds them only once their surrounding chunks are loaded.
 * enqueue puts each chunk and seed into a concurrent in-memory queue. On every server tick, drain
 * moves that level's entries into per-level saved data, where the first seed stored for a chunk
 * wins. The tick then builds at most one candidate per level, and only after TempleAuraMigration
 * reports the level ready. Stopping drains the queue again so candidates reach the saved data.
 * Stopped discards queue entries that belong to the stopped server. Saved data that cannot be read
 * is kept as it was and blocks all processing for that level.
 */
package vellenix.content;

import com.mojang.logging.LogUtils;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;

/** Persists duplicate-free natural aura candidates and generates them once their neighbourhood is loaded. */
public class NaturalAuraQueue {
    private record Incoming(ServerLevel level, long chunk, long seed) {}

    /**
     * A concurrent queue lets enqueue add entries while a tick-side drain iterates and removes
     * them, with no extra locking.
     */
    private static final ConcurrentLinkedQueue<Incoming> INCOMING = new ConcurrentLinkedQueue<>();

    private NaturalAuraQueue() {}

    public static void enqueue(ServerLevel level, ChunkPos chunk, long seed) {
        // The chunk is stored as its packed long key, which Pending also uses as its map key.
        INCOMING.add(new Incoming(level, chunk.m_45588_(), seed));
    }

    /**
     * entries maps packed chunk keys to seeds in insertion order. When unreadable is set, it holds
     * a copy of the raw tag that failed to load.
     */
    static class Pending extends SavedData {
        final LinkedHashMap<Long, Long> entries = new LinkedHashMap<>();
        CompoundTag unreadable;

        /**
         * Validation is all or nothing. Candidates must be a list of compounds, unless the list is
         * empty. Each row needs long Chunk and Seed values, and a chunk key repeated across rows
         * counts as corrupt.
         */
        static Pending load(CompoundTag tag) {
            Pending pending = new Pending();
            try {
                // 10 = compound tag, 4 = long tag
                if (!(tag.m_128423_("Candidates") instanceof ListTag list)
                        || (!list.isEmpty() && list.m_7264_() != 10))
                    throw new IllegalArgumentException("Malformed natural aura queue");
                for (int i = 0; i < list.size(); i++) {
                    CompoundTag row = list.m_128728_(i);
                    if (!row.m_128425_("Chunk", 4)
                            || !row.m_128425_("Seed", 4)
                            || pending.entries.putIfAbsent(row.m_128454_("Chunk"),
                            row.m_128454_("Seed")) != null)
                        throw new IllegalArgumentException("Invalid natural aura candidate");
                }
            } catch (RuntimeException failure) {
                // Rows read before the failure are dropped so a partial queue is never processed.
                pending.entries.clear();
                pending.unreadable = tag.m_6426_();
                LogUtils.getLogger().error("Natural aura queue unreadable; preserving original data", failure);
            }
            return pending;
        }

        @Override
        public CompoundTag m_7176_(CompoundTag tag) {
            // Saving returns a copy of the original unreadable tag rather than an empty list, so
            // the bad data survives a save untouched.
            if (unreadable != null) return unreadable.m_6426_();
            ListTag list = new ListTag();
            entries.forEach((chunk, seed) -> {
                CompoundTag row = new CompoundTag();
                row.m_128356_("Chunk", chunk);
                row.m_128356_("Seed", seed);
                list.add(row);
            });
            tag.m_128365_("Candidates", list);
            return tag;
        }
    }

    private static Pending drain(ServerLevel level) {
        // Gets the level's saved queue under this name, loading it or creating an empty one.
        Pending pending = level.m_8895_().m_164861_(Pending::load, Pending::new, "thaumcraft_natural_aura");
        // When the saved data is unreadable, incoming entries stay in the in-memory queue instead
        // of being moved into it.
        if (pending.unreadable != null) return pending;
        for (Incoming incoming : INCOMING)
            if (incoming.level() == level && INCOMING.remove(incoming)) {
                // A chunk already pending keeps its first seed. A later enqueue for the same chunk
                // is dropped, though the data is still marked dirty.
                pending.entries.putIfAbsent(incoming.chunk(), incoming.seed());
                pending.m_77762_();
            }
        return pending;
    }

    public static void tick(TickEvent.ServerTickEvent event) {
        // Handling only the END phase makes this run once per server tick.
        if (event.phase != TickEvent.Phase.END) return;
        for (ServerLevel level : event.getServer().m_129785_()) {
            Pending pending = drain(level);
            // The level is skipped while its data is unreadable or migration is not ready. Its
            // entries wait in the saved queue.
            if (pending.unreadable != null || !TempleAuraMigration.ready(level)) continue;
            Iterator<Map.Entry<Long, Long>> iterator = pending.entries.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Long, Long> entry = iterator.next();
                ChunkPos chunk = new ChunkPos(entry.getKey());
                // The 4x4 block of chunks from x-1 to x+2 and z-1 to z+2 must all be loaded. For
                // chunk (0,0) that means -1 through 2 on both axes. Any null lookup marks the
                // candidate as not ready.
                boolean loaded = true;
                for (int x = chunk.f_45578_ - 1; x <= chunk.f_45578_ + 2; x++)
                    for (int z = chunk.f_45579_ - 1; z <= chunk.f_45579_ + 2; z++)
                        if (level.m_7726_().m_7131_(x, z) == null) loaded = false;
                if (loaded) {
                    NaturalAuraStructures.generate(level, chunk, RandomSource.m_216335_(entry.getValue()), true);
                    iterator.remove();
                    pending.m_77762_();
                    // After one build the loop stops, so each level builds at most one structure
                    // per tick. Unready entries keep their order for the next tick.
                    break;
                }
            }
        }
    }

    public static void stopping(ServerStoppingEvent event) {
        // A final drain moves any still-queued candidates into saved data before the server shuts
        // down.
        for (ServerLevel level : event.getServer().m_129785_()) drain(level);
    }

    public static void stopped(ServerStoppedEvent event) {
        // Drops only entries whose level belongs to the stopped server.
        INCOMING.removeIf(incoming -> incoming.level().m_7654_() == event.getServer());
    }
}
