/*
 * Builds the temple index from chunks already saved on disk, advancing one level's scan a little
 * each server tick. tick first drains live rows into the level's index, then calls Scan.step. The
 * scan lists region files, turns each file's header into chunk positions, and keeps up to 32
 * asynchronous chunk reads in flight. Finished reads go through accept, which adds temple centers
 * unless the key was observed live. A finished scan sets diskScanComplete, after which ready
 * reports true for that level.
 */
package vellenix.content;

import com.mojang.logging.LogUtils;

import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.storage.ChunkStorage;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;

public class TempleAuraMigration {
  private static final Map<ServerLevel, Scan> ACTIVE = new WeakHashMap<>();
  /**
   * Such levels are skipped until the server stops; diskScanComplete stays false, so the next
   * start retries.
   */
  private static final Set<ServerLevel> ENUM_FAILED = Collections.newSetFromMap(
      new WeakHashMap<>());

  private TempleAuraMigration() {}

  /**
   * Two vanilla dimension keys and the outer lands take no part in temple indexing.
   */
  static boolean applies(ServerLevel level) {
    return !level.m_46472_().equals(Level.f_46429_) && !level.m_46472_().equals(Level.f_46430_)
        && !level.m_46472_().equals(TCEldritch.OUTER_LANDS);
  }

  public static boolean ready(ServerLevel level) {
    // Excluded levels never wait; an unreadable index keeps the level not ready.
    if (!applies(level)) return true;
    TempleAura.Index index = TempleAura.index(level);
    return index.unreadable == null && index.diskScanComplete;
  }

  /**
   * The 4096-byte header holds 1024 big-endian ints, one per slot. For r.-2.2.mca the base chunk
   * is (-64,64), and slot 56 maps to x = -64 + 56 % 32 = -40 and z = 64 + 56 / 32 = 65.
   */
  static List<ChunkPos> positions(Path region) throws IOException {
    Matcher match = Pattern.compile("r\\.(-?\\d+)\\.(-?\\d+)\\.mca")
        .matcher(region.getFileName().toString());
    if (!match.matches()) throw new IOException("Invalid region filename " + region);
    int rx = Integer.parseInt(match.group(1)), rz = Integer.parseInt(match.group(2));
    ByteBuffer bytes = ByteBuffer.allocate(4096);
    try (FileChannel channel = FileChannel.open(region, StandardOpenOption.READ)) {
      // A zero-byte file holds no chunks, while a shorter non-empty header throws EOFException.
      if (channel.size() == 0L) return List.of();
      while (bytes.hasRemaining()) if (channel.read(bytes) < 0) throw new EOFException(
          "Truncated region header " + region);
    }
    bytes.flip();
    ArrayList<ChunkPos> result = new ArrayList<>();
    for (int slot = 0; slot < 1024; slot++) {
      // Header entry: sector offset in the upper 24 bits, sector count in the low byte.
      int entry = bytes.getInt();
      if (entry == 0) continue;
      // Offsets below 2 would point into the two header sectors, and a zero count means no data;
      // both count as corruption.
      if ((entry >>> 8) < 2 || (entry & 255) == 0) throw new IOException(
          "Invalid chunk sector entry in " + region);
      // Exact arithmetic throws ArithmeticException instead of wrapping, and step treats it as a
      // scan failure.
      result.add(new ChunkPos(Math.addExact(Math.multiplyExact(rx, 32),
          slot % 32),
          Math.addExact(Math.multiplyExact(rz, 32),
              slot / 32)));
    }
    return result;
  }

  static void accept(CompoundTag chunk, TempleAura.Index index) {
    // Handles the older layout, nested under Level with capitalised keys, and the flat lower-case
    // one; missing compounds read as empty, so a chunk without starts adds nothing.
    CompoundTag root = chunk.m_128425_("Level", 10) ? chunk.m_128469_("Level") : chunk;
    CompoundTag structures = root.m_128469_(
        root.m_128425_("structures", 10) ? "structures" : "Structures");
    CompoundTag starts = structures.m_128469_(
        structures.m_128425_("starts", 10) ? "starts" : "Starts");
    for (String name : starts.m_128431_()) {
      // An unparsable name gives null, which temple rejects.
      ResourceLocation id = ResourceLocation.m_135820_(name);
      if (!TempleAura.temple(id)) continue;
      CompoundTag start = starts.m_128469_(name);
      // Starts saved as INVALID are skipped; any other inconsistency throws and fails the whole
      // scan.
      if (start.m_128461_("id").equals("INVALID")) continue;
      if (!name.equals(start.m_128461_("id")) || !start.m_128425_("ChunkX", 3) || !start.m_128425_(
          "ChunkZ", 3)) throw new IllegalArgumentException("Malformed temple start " + name);
      ListTag children = start.m_128437_("Children", 10);
      if (children.isEmpty()) throw new IllegalArgumentException("Missing temple pieces " + name);
      // Only the first piece sets the center, as in live indexing; the array holds min x, y, z,
      // then max x, y, z.
      int[] box = children.m_128728_(0).m_128465_("BB");
      if (box.length != 6 || box[3] < box[0] || box[4] < box[1] || box[5] < box[2]) throw new IllegalArgumentException(
          "Invalid temple bounds " + name);
      BlockPos center = TempleAura.center(new BoundingBox(box[0], box[1], box[2], box[3], box[4],
          box[5]));
      String key = name + "@"
          + ChunkPos.m_45589_(start.m_128451_("ChunkX"), start.m_128451_("ChunkZ"));
      // A key observed live this session is left untouched; otherwise a new or changed center
      // marks the index dirty.
      if (!index.observed.contains(key) && !center.equals(
          index.centers.put(key, center))) index.m_77762_();
    }
  }

  /**
   * read counts every harvested read, including chunks with no saved tag. Once failed or done is
   * set, later steps do nothing.
   */
  static class Scan {
    final Iterator<Path> regions;
    Iterator<ChunkPos> chunks = Collections.emptyIterator();
    final Function<ChunkPos, CompletableFuture<Optional<CompoundTag>>> reader;
    final List<CompletableFuture<Optional<CompoundTag>>> pending = new ArrayList<>();
    boolean exhausted, failed, done;
    int read;

    Scan(Path folder, Function<ChunkPos, CompletableFuture<Optional<CompoundTag>>> reader)
        throws IOException {
      this.reader = reader;
      // A dimension without a region folder has nothing to scan, so its first step completes it.
      if (!Files.isDirectory(folder)) {
        regions = Collections.emptyIterator();
        return;
      }
      try (Stream<Path> files = Files.list(folder)) {
        // Sorting gives a stable file order.
        regions = files.filter(p -> p.getFileName().toString().matches("r\\.-?\\d+\\.-?\\d+\\.mca"))
            .sorted().toList().iterator();
      }
    }

    /**
     * Never blocks. Any exception, including a failed read rethrown by join, sets failed and
     * leaves diskScanComplete false.
     */
    void step(TempleAura.Index index) {
      if (failed || done) return;
      try {
        Iterator<CompletableFuture<Optional<CompoundTag>>> iterator = pending.iterator();
        while (iterator.hasNext()) {
          CompletableFuture<Optional<CompoundTag>> future = iterator.next();
          // Unfinished reads wait for a later step, so join here never waits.
          if (!future.isDone()) continue;
          future.join().ifPresent(tag -> accept(tag, index));
          iterator.remove();
          read++;
        }
        while (pending.size() < 32 && !exhausted) {
          if (!chunks.hasNext()) {
            if (!regions.hasNext()) {
              exhausted = true;
              break;
            }

            chunks = positions(regions.next()).iterator();

            // A region with no chunks moves straight on to the next file.
            if (!chunks.hasNext()) continue;
          }

          pending.add(reader.apply(chunks.next()));
        }
        // Completion needs every region listed and every read harvested, so no chunk is skipped.
        if (exhausted && pending.isEmpty()) {
          done = true;
          index.diskScanComplete = true;
          index.m_77762_();
        }
      } catch (Exception failure) {
        failed = true;
        LogUtils.getLogger().error(
            "Temple disk indexing failed; partial index retained and completion left false for retry next start",
            failure);
      }
    }
  }

  public static void tick(TickEvent.ServerTickEvent event) {
    if (event.phase != TickEvent.Phase.END) return;
    for (ServerLevel level : event.getServer().m_129785_()) {
      if (!applies(level) || ENUM_FAILED.contains(level)) continue;
      // Draining live rows first fills observed before any disk row is accepted.
      TempleAura.Index index = TempleAura.index(level);
      if (index.unreadable != null || index.diskScanComplete) continue;
      Scan scan = ACTIVE.get(level);
      if (scan == null) {
        try {
          Path root = level.m_7654_().m_129843_(LevelResource.f_78182_);
          Path region = DimensionType.m_196975_(level.m_46472_(), root).resolve("region");
          // Each saved chunk tag is read asynchronously through the level's chunk storage.
          scan = new Scan(region, ((ChunkStorage) (Object) level.m_7726_().f_8325_)::m_223454_);
          ACTIVE.put(level, scan);
        } catch (IOException failure) {
          ENUM_FAILED.add(level);
          LogUtils.getLogger().error(
              "Cannot enumerate temple region files; retry next start", failure);
          continue;
        }
      }
      scan.step(index);
      if (scan.done) {
        LogUtils.getLogger().info(
            "Temple disk index complete: dimension={}, chunks={}, temples={}",
            level.m_46472_().m_135782_(), scan.read, index.centers.size());
        // Later ticks skip the level because diskScanComplete is now set.
        ACTIVE.remove(level);
      }
    }
  }

  public static void stopped(ServerStoppedEvent event) {
    ACTIVE.keySet().removeIf(level -> level.m_7654_() == event.getServer());
    ENUM_FAILED.removeIf(level -> level.m_7654_() == event.getServer());
  }
}
