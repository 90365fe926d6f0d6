/*
 * Runs two server game tests for the temple aura logic. The first checks standalone helpers: which
 * structure ids count as temples, how a piece center is derived, which position is chosen as
 * nearest, the position hash, and which keys an index writes when saved and reloaded. The second
 * builds a real desert pyramid start in a loaded chunk and feeds it through the chunk-load
 * handler. It then checks that the index captures it, the height the node is placed at, and that
 * each center is tried only once. It snapshots the chunk's starts, the index entries and two block
 * states first, and restores them in a finally block so the shared test level is left as it was
 * found.
 */
package vellenix.content;

import com.mojang.logging.LogUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.pieces.PiecesContainer;
import net.minecraft.world.level.levelgen.structure.structures.DesertPyramidPiece;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class TempleAuraServerTests {
    @GameTest(template = "wand_test_empty")
    public static void templeSelectionIndexAndLegacyHash(GameTestHelper test) {
        // The three ids from the older scattered family must count as temples, while igloo and
        // ancient city below must not.
        for (String path : new String[]{"desert_pyramid", "jungle_pyramid", "swamp_hut"}) {
            test.m_246336_(TempleAura.temple(ResourceLocation.parse("minecraft:" + path)), "Original scattered structure family");
        }
        test.m_246336_(!TempleAura.temple(ResourceLocation.parse("minecraft:igloo"))
                && !TempleAura.temple(ResourceLocation.parse("minecraft:ancient_city")), "New structures do not acquire automatic node adaptation");
        // The expected values match min + (max - min + 1) / 2 on each axis: x is -10 + 12/2 = -4,
        // y is 60 + 10/2 = 65, z is -4 + 11/2 = 1.
        BlockPos center = TempleAura.center(new BoundingBox(-10, 60, -4, 1, 69, 6));
        test.m_246336_(center.equals(new BlockPos(-4, 65, 1)), "Old inclusive-span piece center");
        // From the origin, (0,100,0) differs only in height by 100 and (3,0,0) is 3 away, so the
        // lower point must be chosen.
        test.m_246336_(TempleAura.nearest(List.of(new BlockPos(0, 100, 0), new BlockPos(3, 0, 0)),
                BlockPos.f_121853_).orElseThrow().equals(new BlockPos(3, 0, 0)), "Nearest lookup includes height distance");
        // The farther point is expected to win: as a 32-bit int, 50,000 squared (2,500,000,000)
        // wraps to -1,794,967,296, which is below 1.
        test.m_246336_(TempleAura.nearest(List.of(new BlockPos(1, 0, 0), new BlockPos(50_000, 0, 0)),
                BlockPos.f_121853_).orElseThrow().equals(new BlockPos(50_000, 0, 0)), "Old squared-int overflow remains an ordinary selection quirk");
        // The origin and (1, 0, -8,976,890) must produce the same hash value, so the test pins
        // that collision rather than requiring distinct hashes.
        test.m_246336_(TempleAura.hash(BlockPos.f_121853_) == TempleAura.hash(new BlockPos(1, 0, -8_976_890)),
                "Original position hash collision semantics preserved");
        TempleAura.Index index = new TempleAura.Index();
        index.centers.put("minecraft:desert_pyramid@1", center);
        // The index is written into a fresh tag and read back, and the tag's keys must be exactly
        // Temples and DiskScanComplete, so per-run attempt state is never written out.
        CompoundTag saved = index.m_7176_(new CompoundTag());
        TempleAura.Index loaded = TempleAura.Index.load(saved);
        test.m_246336_(loaded.centers.equals(index.centers)
                && saved.m_128431_().equals(Set.of("Temples", "DiskScanComplete")),
                "Only structural index persists, not runtime attempted-node set");
        pass(test, "selection-index-legacy-hash");
    }

    @GameTest(template = "wand_test_empty")
    public static void templeChunkCaptureAndNodeHeight(GameTestHelper test) {
        ServerLevel level = test.m_177100_();
        LevelChunk chunk = level.m_46745_(test.m_177449_(new BlockPos(4, 4, 4)));
        Registry<Structure> structures = level.m_9598_().m_175515_(Registries.f_256944_);
        Structure structure = structures.m_7745_(ResourceLocation.parse("minecraft:desert_pyramid"));
        // The piece is built from a fixed seed at coordinates taken from the chunk's position, so
        // its bounding box and center are the same on every run.
        DesertPyramidPiece piece = new DesertPyramidPiece(RandomSource.m_216335_(3), chunk.m_7697_().m_45604_(), chunk.m_7697_().m_45605_());
        StructureStart valid = new StructureStart(structure, chunk.m_7697_(), 0, new PiecesContainer(List.of(piece)));
        // Copies of the chunk's starts and the index centers are taken before anything changes,
        // and the finally block puts them back.
        HashMap<Structure, StructureStart> originalStarts = new HashMap<>(chunk.m_6633_());
        TempleAura.Index index = TempleAura.index(level);
        LinkedHashMap<String, BlockPos> originalCenters = new LinkedHashMap<>(index.centers);
        // Clearing the centers lets the size-1 check below see only the entry this test adds.
        index.centers.clear();
        BlockPos center = TempleAura.center(piece.m_73547_());
        // Ground sits at y 80 and the surface height read back is 81, so nodePos, four from
        // ground, is three above that value.
        BlockPos ground = new BlockPos(center.m_123341_(), 80, center.m_123343_());
        BlockPos nodePos = ground.m_6630_(4);
        BlockState originalGround = level.m_8055_(ground);
        BlockState originalNode = level.m_8055_(nodePos);
        try {
            chunk.m_213792_(structure, valid);
            // A synthetic load event runs the same handler that real chunk loads use, and the
            // index is fetched again afterwards instead of reusing the earlier reference.
            TempleAura.chunkLoaded(new ChunkEvent.Load(chunk, false));
            index = TempleAura.index(level);
            test.m_246336_(index.centers.size() == 1 && index.centers.containsValue(center),
                    "Real structure start and chunk-load handler populate temple index");
            level.m_46597_(ground, Blocks.f_50069_.m_49966_());
            test.m_246336_(LegacySurfaceHeight.at(level, ground.m_123341_(), ground.m_123343_()) == 81,
                    "Opaque ground supplies old surface height");
            // generate must report success and leave an aura node with a positive aspect total at
            // nodePos, and the height is then read again to show the node itself does not count as
            // ground.
            test.m_246336_(TempleAura.generate(level, chunk.m_7697_(), RandomSource.m_216335_(31))
                    && level.m_7702_(nodePos) instanceof AuraNodeBlockEntity node && node.aspects().total() > 0L,
                    "Temple node generated three blocks above old height value");
            test.m_246336_(LegacySurfaceHeight.at(level, ground.m_123341_(), ground.m_123343_()) == 81,
                    "Transparent node does not raise legacy surface on later attempts");
            // A second call with a different seed must return false, because this center was
            // already attempted in this server run.
            test.m_246336_(!TempleAura.generate(level, chunk.m_7697_(), RandomSource.m_216335_(32)),
                    "Same structure center is attempted once per running server");
        } finally {
            // Restoration runs in this order: structure starts, then the index entries followed by
            // m_77762_ on the index, then the two blocks.
            chunk.m_8040_(originalStarts);
            index.centers.clear();
            index.centers.putAll(originalCenters);
            index.m_77762_();
            level.m_46597_(nodePos, originalNode);
            level.m_46597_(ground, originalGround);
        }
        pass(test, "chunk-capture-node-height-dedup");
    }

    /**
     * Logs the test name, then finishes the test through the helper, which is reached only after
     * every check above has been made.
     */
    private static void pass(GameTestHelper test, String name) {
        LogUtils.getLogger().info("Temple aura test passed: {}", name);
        test.m_177412_();
    }
}
