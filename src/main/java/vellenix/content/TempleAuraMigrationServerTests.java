/*
 * GameTests for the disk scan that use a temporary folder or a standalone Index instead of a
 * level's save. They drive Scan.step, positions and accept directly and check the resulting index.
 * One test writes real region files through an IOWorker and reads them back, one covers zero-byte
 * and truncated region files, and one checks that live observations win and that an empty folder
 * completes.
 */
package vellenix.content;

import com.mojang.logging.LogUtils;

import java.io.EOFException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.storage.IOWorker;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class TempleAuraMigrationServerTests {
  /**
   * Used both to write the test regions and to read them back.
   */
  private static class Worker extends IOWorker {
    Worker(Path path) {
      super(path, false, "temple-migration-test");
    }
  }

  /**
   * Every start built here has a single piece spanning (-10,60,-4) to (1,69,6), so its accepted
   * center is (-4,65,1).
   */
  private static CompoundTag chunk(String id, ChunkPos pos) {
    CompoundTag piece = new CompoundTag();
    piece.m_128385_("BB", new int[]{-10, 60, -4, 1, 69, 6});
    ListTag pieces = new ListTag();
    pieces.add(piece);
    CompoundTag start = new CompoundTag();
    start.m_128359_("id", id);
    start.m_128405_("ChunkX", pos.f_45578_);
    start.m_128405_("ChunkZ", pos.f_45579_);
    start.m_128365_("Children", pieces);
    CompoundTag starts = new CompoundTag();
    starts.m_128365_(id, start);
    CompoundTag structures = new CompoundTag();
    structures.m_128365_("starts", starts);
    CompoundTag root = new CompoundTag();
    root.m_128365_("structures", structures);
    return root;
  }

  @GameTest(template = "wand_test_empty", timeoutTicks = 400)
  public static void templeMigrationRegionRoundTrip(GameTestHelper test) throws Exception {
    Path folder = Files.createTempDirectory("tc4-temple-index-");
    try (Worker writer = new Worker(folder)) {
      // Chunk (-40,65) lies in region r.-2.2 and covers negative region coordinates; (40,65) and
      // (41,65) share region r.1.2.
      writer.m_63538_(new ChunkPos(-40, 65), chunk("minecraft:desert_pyramid", new ChunkPos(-40, 65))).join();
      writer.m_63538_(new ChunkPos(40, 65), chunk("minecraft:swamp_hut", new ChunkPos(40, 65))).join();
      writer.m_63538_(new ChunkPos(41, 65), chunk("minecraft:igloo", new ChunkPos(41, 65))).join();
      // Flushes the writes before the folder is scanned.
      writer.m_182498_(true).join();
    }
    Worker reader = new Worker(folder);
    TempleAura.Index index = new TempleAura.Index();
    TempleAuraMigration.Scan scan = new TempleAuraMigration.Scan(folder, reader::m_156587_);
    // Closes the reader one tick before the 400-tick timeout if the check never passes.
    test.m_177127_(399L, () -> {
      try {
        reader.close();
      } catch (Exception ignored) {
      }
    });
    // The check reruns each tick until no assertion throws, so early ticks fail on done while
    // reads are pending.
    test.m_177361_(() -> {
      scan.step(index);
      test.m_246336_(!scan.failed, "Region scan must not fail");
      test.m_246336_(scan.done, "Waiting for asynchronous region reads");
      // Three chunks are read, but the igloo is not a temple, which leaves two centers.
      test.m_246336_(scan.read == 3 && index.centers.size() == 2,
          "Read positive and negative region coordinates; exclude igloo");
      test.m_246336_(index.centers.containsKey(
          "minecraft:desert_pyramid@" + ChunkPos.m_45589_(-40, 65)),
          "Negative region slot is mapped correctly");
      test.m_246336_(index.centers.values().stream().allMatch(new BlockPos(-4, 65, 1)::equals),
          "First piece supplies inclusive center");
      // Saving into a fresh tag and loading it back must keep the flag and every center.
      TempleAura.Index restored = TempleAura.Index.load(index.m_7176_(new CompoundTag()));
      test.m_246336_(restored.diskScanComplete && restored.centers.equals(index.centers),
          "Completion and index survive save/load");
      try {
        reader.close();
      } catch (Exception error) {
        throw new RuntimeException(error);
      }
      LogUtils.getLogger().info("Temple migration test passed: real-region-round-trip");
    });
  }

  @GameTest(template = "wand_test_empty")
  public static void templeMigrationNewEmptyRegion(GameTestHelper test) throws Exception {
    Path folder = Files.createTempDirectory("tc4-empty-region-");
    Path file = folder.resolve("r.0.0.mca");
    Files.createFile(file);
    TempleAura.Index index = new TempleAura.Index();
    TempleAuraMigration.Scan scan = new TempleAuraMigration.Scan(folder, p -> {
      throw new AssertionError("Empty region has no saved chunks");
    });
    // The empty file yields no positions, so one step finishes without calling the reader.
    scan.step(index);
    test.m_246336_(scan.done && !scan.failed && index.diskScanComplete,
        "Newly created zero-byte region does not block natural aura");
    // Three bytes fall short of the 4096-byte header, so reading hits end of file.
    Files.write(file, new byte[]{0, 0, 1});
    boolean rejected = false;
    try {
      TempleAuraMigration.positions(file);
    } catch (EOFException expected) {
      rejected = true;
    }
    test.m_246336_(rejected, "Nonempty truncated headers remain corruption errors");
    LogUtils.getLogger().info("Temple migration test passed: new-empty-region-truncation");
    test.m_177412_();
  }

  @GameTest(template = "wand_test_empty")
  public static void templeMigrationLiveObservationWins(GameTestHelper test) throws Exception {
    TempleAura.Index index = new TempleAura.Index();
    ChunkPos pos = new ChunkPos(2, 3);
    String key = "minecraft:swamp_hut@" + pos.m_45588_();
    index.centers.put(key, BlockPos.f_121853_);
    // The key is not yet observed, so the disk center replaces the cached value.
    TempleAuraMigration.accept(chunk("minecraft:swamp_hut", pos), index);
    test.m_246336_(index.centers.get(key).equals(new BlockPos(-4, 65, 1)),
        "Disk data refreshes unobserved cache");
    index.observed.add(key);
    index.centers.put(key, BlockPos.f_121853_);
    TempleAuraMigration.accept(chunk("minecraft:swamp_hut", pos), index);
    test.m_246336_(index.centers.get(key).equals(BlockPos.f_121853_),
        "Live observation wins over stale disk data");
    // A folder with no region files completes on the first step without any read.
    TempleAuraMigration.Scan scan = new TempleAuraMigration.Scan(Files.createTempDirectory("tc4-temple-empty-"), p -> {
      throw new AssertionError("Empty folder must not read chunks");
    });
    scan.step(index);
    test.m_246336_(scan.done && index.diskScanComplete,
        "Empty save completes without generating chunks");
    LogUtils.getLogger().info("Temple migration test passed: live-observation-empty-save");
    test.m_177412_();
  }
}
