/*
 * Keeps a per-dimension index of vanilla temple centers and places one aura node near the temple
 * closest to a generating chunk. Chunk-load events only queue Incoming rows in a thread-safe
 * queue. index(level) drains that level's rows into the saved Index, so every read of the index
 * first applies queued observations. generate picks the nearest stored center and records its hash
 * in a per-server set, giving each center at most one attempt per server run. The tick and
 * stopping handlers drain the queue for every level, and stopped drops all state held for a
 * server.
 */
package vellenix.content;

import com.mojang.logging.LogUtils;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ImposterProtoChunk;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;

public class TempleAura {
  /**
   * Rows may belong to several levels and servers; index takes a row only when the queue's remove
   * succeeds.
   */
  private static final ConcurrentLinkedQueue<Incoming> INCOMING = new ConcurrentLinkedQueue<>();
  /**
   * Keyed by server, not level, so equal hashes in two dimensions share one attempt; weak keys let
   * a dropped server be collected.
   */
  private static final Map<MinecraftServer, Set<Integer>> ATTEMPTED = new WeakHashMap<>();

  private TempleAura() {}

  /**
   * A null id, as from an unregistered structure or an unparsable name, yields false.
   */
  static boolean temple(ResourceLocation id) {
    return id != null
        && id.m_135827_().equals("minecraft")
        && Set.of("desert_pyramid", "jungle_pyramid", "swamp_hut").contains(id.m_135815_());
  }

  /**
   * Spans are inclusive, so the box (-10,60,-4)..(1,69,6) has spans 12, 10 and 11, and its center
   * is (-10+6, 60+5, -4+5) = (-4,65,1); each half-span rounds down.
   */
  static BlockPos center(BoundingBox box) {
    return new BlockPos(
        box.m_162395_() + box.m_71056_() / 2,
        box.m_162396_() + box.m_71057_() / 2,
        box.m_162398_() + box.m_71058_() / 2);
  }

  /**
   * Int arithmetic wraps on overflow; generate only compares results, so two centers with equal
   * hashes count as one.
   */
  static int hash(BlockPos pos) {
    return pos.m_123341_() * 8976890 + pos.m_123342_() * 981131 + pos.m_123343_();
  }

  static Optional<BlockPos> nearest(Collection<BlockPos> centers, BlockPos query) {
    double best = Double.MAX_VALUE;
    BlockPos result = null;
    for (BlockPos pos : centers) {
      int x = pos.m_123341_() - query.m_123341_();
      int y = pos.m_123342_() - query.m_123342_();
      int z = pos.m_123343_() - query.m_123343_();
      // Summed in double so large coordinate differences cannot overflow int; the strict
      // comparison keeps the first of equally distant centers.
      double distance = (double) x * x + (double) y * y + (double) z * z;
      if (distance < best) {
        best = distance;
        result = pos;
      }
    }
    return Optional.ofNullable(result);
  }

  /**
   * Only centers and diskScanComplete are saved; observed holds keys seen live since load and
   * starts empty after each restart, and unreadable keeps a copy of a tag that failed to parse.
   */
  static class Index extends SavedData {
    final Map<String, BlockPos> centers = new LinkedHashMap<>();
    final Set<String> observed = new HashSet<>();
    CompoundTag unreadable;
    boolean diskScanComplete;

    static Index load(CompoundTag tag) {
      Index index = new Index();
      index.diskScanComplete = tag.m_128471_("DiskScanComplete");
      try {
        // A missing Temples tag, a non-list, or a non-empty list of non-compounds (type 10) all
        // count as corrupt.
        if (!(tag.m_128423_("Temples") instanceof ListTag list)
            || (!list.isEmpty() && list.m_7264_() != 10)) throw new IllegalArgumentException(
            "Invalid temple index");
        for (int i = 0; i < list.size(); i++) {
          CompoundTag row = list.m_128728_(i);
          // Rows need a string Key (type 8) and a long Center (type 4); putIfAbsent makes a
          // repeated key an error instead of an overwrite.
          if (!row.m_128425_("Key", 8)
              || !row.m_128425_("Center", 4)
              || index.centers.putIfAbsent(row.m_128461_("Key"),
                  BlockPos.m_122022_(row.m_128454_("Center"))) != null) throw new IllegalArgumentException(
                  "Invalid temple record");
        }
      } catch (RuntimeException failure) {
        // Partial rows are discarded, and the whole input is copied so it can be written back
        // unchanged.
        index.centers.clear();
        index.unreadable = tag.m_6426_();
        LogUtils.getLogger().error("Temple index unreadable; retaining original data", failure);
      }
      return index;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
      // An unreadable index ignores both the passed tag and in-memory state, so the stored data
      // stays as it was.
      if (unreadable != null) return unreadable.m_6426_();
      ListTag list = new ListTag();
      centers.forEach((key, pos) -> {
        CompoundTag row = new CompoundTag();
        row.m_128359_("Key", key);
        row.m_128356_("Center", pos.m_121878_());
        list.add(row);
      });
      tag.m_128365_("Temples", list);
      tag.m_128379_("DiskScanComplete", diskScanComplete);
      return tag;
    }
  }

  /**
   * The key joins the structure id with the start's chunk position packed as a long, the same
   * format the disk scan builds, so live and disk records for one temple match.
   */
  public static void chunkLoaded(ChunkEvent.Load event) {
    ChunkAccess chunk = event.getChunk();
    if (chunk instanceof ImposterProtoChunk wrapper) chunk = wrapper.m_62768_();
    if (!(chunk.getWorldForge() instanceof ServerLevel level)) return;
    Registry<Structure> registry = level.m_9598_().m_175515_(Registries.f_256944_);
    for (Map.Entry<Structure, StructureStart> row : chunk.m_6633_().entrySet()) {
      ResourceLocation id = registry.m_7981_(row.getKey());
      StructureStart start = row.getValue();
      if (temple(id) && start.m_73603_() && !start.m_73602_().isEmpty())
        INCOMING.add(new Incoming(level, id + "@" + start.m_163625_().m_45588_(),
            center(start.m_73602_().get(0).m_73547_())));
    }
  }

  static Index index(ServerLevel level) {
    Index index = level.m_8895_()
        .m_164861_(Index::load, Index::new, "thaumcraft_temple_index");
    // While unreadable, queued rows stay in the queue instead of being applied.
    if (index.unreadable != null) return index;
    for (Incoming row : INCOMING) {
      if (row.level() != level || !INCOMING.remove(row)) continue;
      index.observed.add(row.key());
      // put returns the old center, or null for a new key; any difference marks the index dirty.
      if (!row.center().equals(index.centers.put(row.key(), row.center()))) index.m_77762_();
    }
    return index;
  }

  public static boolean generate(ServerLevel level, ChunkPos chunk, RandomSource random) {
    Map<String, BlockPos> centers = index(level).centers;
    // The query is the chunk's middle column at surface height; chunk (2,3) gives block x 40, z
    // 56.
    BlockPos query = new BlockPos(chunk.m_45604_() + 8,
        LegacySurfaceHeight.at(level, chunk.m_45604_() + 8, chunk.m_45605_() + 8),
        chunk.m_45605_() + 8);
    Optional<BlockPos> closest = nearest(centers.values(), query);
    if (closest.isEmpty()) return false;
    BlockPos center = closest.get();
    // The first call for a center records its hash; later calls for it return false until the
    // server stops.
    if (!ATTEMPTED.computeIfAbsent(level.m_7654_(), server -> new HashSet<>())
        .add(hash(center))) return false;
    // The node goes three blocks above the surface at the center's column, not at the stored y.
    BlockPos target = new BlockPos(center.m_123341_(),
        LegacySurfaceHeight.at(level, center.m_123341_(), center.m_123343_()) + 3,
        center.m_123343_());
    AuraNodeGeneration.createRandom(level, target, random, false, false, false);
    return true;
  }

  public static void tick(TickEvent.ServerTickEvent event) {
    if (event.phase != TickEvent.Phase.END) return;
    for (ServerLevel level : event.getServer().m_129785_()) index(level);
  }

  public static void stopping(ServerStoppingEvent event) {
    for (ServerLevel level : event.getServer().m_129785_()) index(level);
  }

  public static void stopped(ServerStoppedEvent event) {
    // Lets a later server in the same process start with no queued rows or attempts.
    INCOMING.removeIf(row -> row.level().m_7654_() == event.getServer());
    ATTEMPTED.remove(event.getServer());
  }

  private record Incoming(ServerLevel level, String key, BlockPos center) {}
}
