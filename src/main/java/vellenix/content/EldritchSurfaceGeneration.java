/*
 * Queues natural eldritch ring sites and builds them later in the overworld, at most one per
 * server tick. enqueue only appends to a concurrent queue, and drain moves entries belonging to
 * the same server into saved data keyed by chunk, so pending sites survive restarts. drain runs at
 * tick end and at server stopping. tick then builds the first pending site whose surrounding
 * chunks are loaded and removes it. Saved data that fails validation is kept unchanged and stops
 * both draining and generation.
 */
package vellenix.content;

import com.mojang.logging.LogUtils;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraftforge.event.TickEvent;

import vellenix.config.TCConfig;

public class EldritchSurfaceGeneration {
  /**
   * A ring's surface column, grid width and height, and seed; load accepts only odd sizes from 7
   * to 63.
   */
  private record Candidate(BlockPos column, int width, int height, long seed) {}

  private record Incoming(net.minecraft.server.level.ServerLevel level, Candidate candidate) {}

  private static final java.util.concurrent.ConcurrentLinkedQueue<Incoming> INCOMING =
      new java.util.concurrent.ConcurrentLinkedQueue<>();

  private EldritchSurfaceGeneration() {}

  /**
   * immutable() keeps a mutable position that the caller changes later from altering the queued
   * entry.
   */
  public static void enqueue(
      net.minecraft.server.level.ServerLevel level, BlockPos column,
      int width, int height, long seed) {
    INCOMING.add(new Incoming(level,
        new Candidate(column.immutable(), width, height, seed)));
  }

  /**
   * Insertion order decides which site tick tries first, and keying by chunk allows one candidate
   * per chunk.
   */
  private static class Pending extends net.minecraft.world.level.saveddata.SavedData {
    final Map<Long, Candidate> entries = new LinkedHashMap<>();
    /**
     * Non-null only when load failed; it then holds a copy of the raw tag.
     */
    net.minecraft.nbt.CompoundTag unreadable;

    /**
     * Any problem rejects the whole tag: a missing or non-compound list, a missing field, a size
     * such as 8 (even) or 65 (too large), or two candidates in the same chunk. In that case the
     * entries are cleared and the original tag is kept for save.
     */
    static Pending load(net.minecraft.nbt.CompoundTag tag) {
      Pending result = new Pending();
      try {
        if (!(tag.get("Candidates") instanceof net.minecraft.nbt.ListTag list)
            || (!list.isEmpty()
            && list.getElementType() != net.minecraft.nbt.Tag.TAG_COMPOUND)) {
          throw new IllegalArgumentException("Malformed natural ring candidates");
        }
        for (int i = 0; i < list.size(); i++) {
          CompoundTag entry = list.getCompound(i);
          if (!entry.contains("Column", net.minecraft.nbt.Tag.TAG_LONG)
              || !entry.contains("Seed", net.minecraft.nbt.Tag.TAG_LONG)
              || !entry.contains("Width", net.minecraft.nbt.Tag.TAG_INT)
              || !entry.contains("Height", net.minecraft.nbt.Tag.TAG_INT)) {
            throw new IllegalArgumentException("Incomplete natural ring candidate");
          }
          BlockPos pos = BlockPos.of(entry.getLong("Column"));
          int width = entry.getInt("Width");
          int height = entry.getInt("Height");
          if (width < 7 || width > 63 || height < 7 || height > 63
              || (width & 1) == 0 || (height & 1) == 0) {
            throw new IllegalArgumentException("Invalid natural ring dimensions");
          }
          if (result.entries.putIfAbsent(ChunkPos.asLong(
              pos.getX() >> 4, pos.getZ() >> 4),
              new Candidate(pos, width, height, entry.getLong("Seed"))) != null) {
            throw new IllegalArgumentException("Duplicate natural ring candidate");
          }
        }
      } catch (RuntimeException failure) {
        result.entries.clear();
        result.unreadable = tag.copy();
        LogUtils.getLogger().error(
            "Unable to read natural eldritch ring candidates; original data preserved",
            failure);
      }
      return result;
    }

    @Override
    public net.minecraft.nbt.CompoundTag save(net.minecraft.nbt.CompoundTag tag) {
      // Unreadable data is written back untouched.
      if (unreadable != null) return unreadable.copy();
      net.minecraft.nbt.ListTag list = new net.minecraft.nbt.ListTag();
      for (Candidate candidate : entries.values()) {
        CompoundTag entry = new CompoundTag();
        entry.putLong("Column", candidate.column().asLong());
        entry.putLong("Seed", candidate.seed());
        entry.putInt("Width", candidate.width());
        entry.putInt("Height", candidate.height());
        list.add(entry);
      }
      tag.put("Candidates", list);
      return tag;
    }
  }

  /**
   * Runs once per tick in the END phase, on the overworld only.
   */
  public static void tick(TickEvent.ServerTickEvent event) {
    if (event.phase != TickEvent.Phase.END) return;
    net.minecraft.server.level.ServerLevel level =
        event.getServer().overworld();
    Pending pending = drain(level);
    if (pending.unreadable != null) return;
    // While structures are disabled in config, drained candidates stay saved and wait.
    if (!TCConfig.SERVER.generates(TCConfig.WorldFeature.STRUCTURES)) return;
    Iterator<Candidate> it = pending.entries.values().iterator();
    while (it.hasNext()) {
      Candidate candidate = it.next();
      BlockPos pos = candidate.column();
      boolean loaded = true;
      // Every chunk within 8 blocks of the column must already be loaded. For example, X 100 spans
      // chunks 5 to 6 (92>>4 to 108>>4). getChunkNow returns null instead of loading a chunk.
      for (int cx = (pos.getX() - 8) >> 4; cx <= (pos.getX() + 8) >> 4; cx++) {
        for (int cz = (pos.getZ() - 8) >> 4; cz <= (pos.getZ() + 8) >> 4; cz++) {
          if (level.getChunkSource().getChunkNow(cx, cz) == null) loaded = false;
        }
      }
      if (!loaded) continue;
      // The ring's base sits one block below the surface height at the column.
      int by = LegacySurfaceHeight.at(level, pos.getX(), pos.getZ()) - 1;
      EldritchRing.generate(level, new BlockPos(pos.getX(), by, pos.getZ()),
          candidate.width(), candidate.height(),
          RandomSource.create(candidate.seed()));
      it.remove();
      pending.setDirty();
      // Returning after one build limits the work to one ring per tick.
      return;
    }
  }

  /**
   * Gets or creates the saved data under its fixed name, then moves this server's queued
   * candidates into it. remove returning true lets only one caller move a given entry. A second
   * candidate for an already pending chunk is dropped. While the data is unreadable, the queue is
   * left as it is.
   */
  private static Pending drain(net.minecraft.server.level.ServerLevel level) {
    Pending pending = level.getDataStorage().computeIfAbsent(
        Pending::load, Pending::new, "thaumcraft_surface_rings");
    if (pending.unreadable != null) return pending;
    for (Incoming incoming : INCOMING) {
      if (incoming.level().getServer() == level.getServer()
          && INCOMING.remove(incoming)) {
        Candidate candidate = incoming.candidate();
        BlockPos pos = candidate.column();
        pending.entries.putIfAbsent(
            ChunkPos.asLong(pos.getX() >> 4, pos.getZ() >> 4), candidate);
        pending.setDirty();
      }
    }
    return pending;
  }

  /**
   * Moves anything still queued into saved data before the server writes its data on shutdown.
   */
  public static void stopping(net.minecraftforge.event.server.ServerStoppingEvent event) {
    drain(event.getServer().overworld());
  }

  /**
   * Drops entries still queued for the stopped server, such as ones held back while the data was
   * unreadable.
   */
  public static void stopped(net.minecraftforge.event.server.ServerStoppedEvent event) {
    INCOMING.removeIf(incoming -> incoming.level().getServer() == event.getServer());
  }
}
