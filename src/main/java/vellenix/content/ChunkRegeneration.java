/*
 * Queues already-generated chunks whose saved data lacks the current regeneration marker, then
 * later re-runs vegetation and aura-structure decoration on them. Chunk loads add a level and
 * position to a shared concurrent queue. Each server tick, drain moves that level's entries into
 * per-level saved data with a seed, and process decorates up to ten ready chunks. Every
 * server-level chunk save writes the marker, and shutdown drains each level before discarding
 * leftovers.
 */
package vellenix.content;

import java.util.Random;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.chunk.ImposterProtoChunk;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.ChunkDataEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;

import vellenix.config.TCConfig;

public class ChunkRegeneration {
    private ChunkRegeneration() {}

    /**
     * Regeneration counts as on when any feature other than TAINT is set to regenerate; TAINT
     * alone leaves it off.
     */
    static boolean enabled() {
        for (var feature : TCConfig.WorldFeature.values()) {
            if (feature != TCConfig.WorldFeature.TAINT && TCConfig.SERVER.regenerates(feature)) {
                return true;
            }
        }
        return false;
    }

    // A chunk qualifies when regeneration is on and its saved data lacks the current marker key.
    static boolean eligible(CompoundTag forgeData, String key, boolean enabled) {
        return enabled && !forgeData.m_128469_("Thaumcraft").m_128441_(key);
    }

    /**
     * Two longs from a Random seeded by the world seed are shifted right by three with sign kept,
     * multiplied by the chunk's coordinates and summed, then XORed with the world seed, since ^
     * binds looser than + and *. Chunk (0, 0) therefore gets the world seed itself.
     */
    static long seed(long worldSeed, ChunkPos pos) {
        var random = new Random(worldSeed);
        long x = random.nextLong() >> 3;
        long z = random.nextLong() >> 3;
        return x * pos.f_45578_ + z * pos.f_45579_ ^ worldSeed;
    }

    public static void load(ChunkDataEvent.Load event) {
        if (event.getStatus() != ChunkStatus.ChunkType.LEVELCHUNK || !eligible(
                event.getData(), TCConfig.SERVER.regenerationKey.get(), enabled())) {
            return;
        }
        ChunkAccess chunk = event.getChunk();
        // A wrapped proto chunk is unwrapped so level and position come from the chunk it holds.
        if (chunk instanceof ImposterProtoChunk wrapper) chunk = wrapper.m_62768_();
        if (chunk.getWorldForge() instanceof ServerLevel level) {
            INCOMING.add(new Incoming(level, chunk.m_7697_()));
        }
    }

    public static void save(ChunkDataEvent.Save event) {
        if (!(event.getLevel() instanceof ServerLevel)) return;
        var compound = new CompoundTag();
        compound.m_128379_(TCConfig.SERVER.regenerationKey.get(), true);
        event.getData().m_128365_("Thaumcraft", compound);
    }

    private record Incoming(ServerLevel level, ChunkPos chunk) {}

    private static final ConcurrentLinkedQueue<Incoming> INCOMING = new ConcurrentLinkedQueue<>();

    static NaturalAuraQueue.Pending drain(ServerLevel level) {
        var pending = level.m_8895_().m_164861_(
                NaturalAuraQueue.Pending::load, NaturalAuraQueue.Pending::new,
                "thaumcraft_regeneration");
        // An unreadable record is returned untouched, leaving this level's queued items in place.
        if (pending.unreadable != null) return pending;
        for (var item : INCOMING) {
            // Only the call whose remove succeeds copies an item, so it lands once; putIfAbsent
            // keeps the first seed for a repeated position.
            if (item.level == level && INCOMING.remove(item)) {
                pending.entries.putIfAbsent(item.chunk.m_45588_(), seed(level.m_7328_(), item.chunk));
                pending.m_77762_();
            }
        }
        return pending;
    }

    public static void tick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        for (ServerLevel level : event.getServer().m_129785_()) {
            process(level);
        }
    }

    static void process(ServerLevel level) {
        var pending = drain(level);
        if (pending.unreadable != null || !TempleAuraMigration.ready(level)) return;
        // Chunks skipped as not ready use no budget and stay for a later tick.
        int budget = 10;
        var iterator = pending.entries.entrySet().iterator();
        while (iterator.hasNext() && budget > 0) {
            var next = iterator.next();
            ChunkPos chunk = new ChunkPos(next.getKey());
            // Decorate only once the surrounding chunks are loaded.
            boolean ready = true;
            // The area runs from one chunk behind to two ahead on each axis, 16 chunks; any one
            // not loaded defers this chunk.
            for (int dx = chunk.f_45578_ - 1; dx <= chunk.f_45578_ + 2; dx++) {
                for (int dz = chunk.f_45579_ - 1; dz <= chunk.f_45579_ + 2; dz++) {
                    if (level.m_7726_().m_7131_(dx, dz) == null) ready = false;
                }
            }
            if (!ready) continue;
            // Both generators share one random seeded with the stored value, in this order, so an
            // entry always gives the same result.
            var random = RandomSource.m_216335_(next.getValue());
            LegacyVegetationFeature.decorate(level, chunk, random, false);
            NaturalAuraStructures.generate(level, chunk, random, false);
            level.m_7726_().m_7131_(chunk.f_45578_, chunk.f_45579_).m_8092_(true);
            iterator.remove();
            pending.m_77762_();
            budget--;
        }
    }

    public static void stopping(ServerStoppingEvent event) {
        for (var level : event.getServer().m_129785_()) drain(level);
    }

    public static void stopped(ServerStoppedEvent event) {
        // Items still queued for this server, such as those kept back by an unreadable record, are
        // discarded.
        INCOMING.removeIf(item -> item.level.m_7654_() == event.getServer());
    }
}
