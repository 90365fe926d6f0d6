/*
 * Three game tests for natural aura generation. The first builds the mound structure on a prepared
 * layer and checks its plan size, trap branch, loot containers and spawners. The second builds the
 * hilltop structure on a stone pad and checks its height limit, floor shape, chest, spawner and
 * totem columns. The third round-trips the saved aura queue and forces a wild node into an open
 * column, temporarily setting the nodeRarity config and restoring it in a finally block.
 */
package vellenix.content;

import com.mojang.logging.LogUtils;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.LegacyRandomSource;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import vellenix.config.TCConfig;

@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class NaturalAuraServerTests {
    @GameTest(template = "tree_test_empty", timeoutTicks = 200)
    public static void naturalMoundPlanAndLoot(GameTestHelper test) {
        ServerLevel level = test.m_177100_();
        BlockPos anchor = test.m_177449_(new BlockPos(2, 0, 2));
        // The origin takes X and Z from relative (2,0,2) but uses a fixed absolute Y of 91.
        BlockPos origin = new BlockPos(anchor.m_123341_(), 91, anchor.m_123343_());
        // A 19 by 19 layer of one block state is placed eight blocks above the origin, giving the
        // mound the terrain its probes need.
        for (int x = 0; x <= 18; x++) for (int z = 0; z <= 18; z++)
            level.m_46597_(origin.m_7918_(x, 8, z), Blocks.f_50440_.m_49966_());
        // The plan must hold exactly 2441 ordered block writes.
        test.m_246336_(LegacyMound.plan().size() == 2441,
                "Complete ordered old mound writes are present");
        test.m_246336_(LegacyMound.plan().stream()
                        .anyMatch(write -> write.state().m_60713_(Blocks.f_50225_)),
                "Carved stone brick metadata is migrated");
        // Any roll with bound 3 returns 0, which forces the trap branch. All other rolls follow
        // the seed-42 sequence.
        LegacyRandomSource forcedTrap = new LegacyRandomSource(42L) {
            @Override
            public int m_188503_(int bound) {
                return bound == 3 ? 0 : super.m_188503_(bound);
            }
        };
        test.m_246336_(LegacyMound.generate(level, origin, forcedTrap), "Mound accepts its five terrain probes");
        test.m_246336_(level.m_8055_(origin.m_7918_(10, 1, 9)).m_60713_(Blocks.f_50325_)
                        && level.m_8055_(origin.m_7918_(10, -1, 9)).m_60713_(Blocks.f_50077_),
                "Original trapped chest and buried TNT branch");
        test.m_246336_(level.m_7702_(origin.m_7918_(10, 1, 9)) instanceof ChestBlockEntity chest
                        && !chest.m_7983_(),
                "Dungeon chest is immediately populated from old pool");
        // The loot containers are expected at relative (9,1,7) and (9,1,11).
        for (int z : new int[] { 7, 11 })
            test.m_246336_(level.m_8055_(origin.m_7918_(9, 1, z)).m_60734_() instanceof EldritchLootBlock,
                    "Both rarity-selected loot containers placed");
        for (int z : new int[] { 4, 14 }) {
            // The spawner at z 4 must spawn skeletons and the one at z 14 must spawn zombies.
            SpawnerBlockEntity spawner = (SpawnerBlockEntity) level.m_7702_(origin.m_7918_(4, 5, z));
            CompoundTag data = spawner.m_187482_();
            String id = data.m_128469_("SpawnData").m_128469_("entity").m_128461_("id");
            test.m_246336_(id.equals(z == 4 ? "minecraft:skeleton" : "minecraft:zombie"),
                    "Original skeleton and zombie spawners");
        }
        // Thirty-two blocks east lies outside the prepared layer, so generation must return false
        // there.
        BlockPos invalid = origin.m_7918_(32, 0, 0);
        test.m_246336_(!LegacyMound.generate(level, invalid, RandomSource.m_216335_(1L)),
                "Invalid terrain rejects mound before writing");
        pass(test, "mound-plan-loot-spawners");
    }

    @GameTest(template = "tree_test_empty", timeoutTicks = 200)
    public static void naturalHilltopGeometryAndChest(GameTestHelper test) {
        ServerLevel level = test.m_177100_();
        BlockPos anchor = test.m_177449_(new BlockPos(8, 0, 8));
        BlockPos ground = new BlockPos(anchor.m_123341_(), 100, anchor.m_123343_());
        // A 9 by 9 stone pad sits one block below ground level 100.
        for (int x = -4; x <= 4; x++) for (int z = -4; z <= 4; z++)
            level.m_46597_(ground.m_7918_(x, -1, z), Blocks.f_50069_.m_49966_());
        // The same column at Y 84 must be rejected, since 85 is the lowest elevation allowed.
        test.m_246336_(!HilltopStones.generate(level, new BlockPos(ground.m_123341_(), 84,
                        ground.m_123343_()), RandomSource.m_216335_(1L)),
                "Old minimum hill elevation is 85");
        test.m_246336_(HilltopStones.generate(level, ground, RandomSource.m_216335_(27L)),
                "Hilltop generates on level valid high terrain");
        // The 7 by 7 floor minus its four corners is 49 - 4 = 45 tiles. Each tile must be one of
        // three allowed block states.
        int tiles = 0;
        for (int x = -3; x <= 3; x++) for (int z = -3; z <= 3; z++) {
            BlockState state = level.m_8055_(ground.m_7918_(x, 0, z));
            if (state.m_60713_(Blocks.f_50080_) || state.m_60713_(TCEldritch.OBSIDIAN_TILE.get())
                    || state.m_60713_(Blocks.f_50085_)) tiles++;
        }
        test.m_246336_(tiles == 45, "Seven-square floor excludes four corners");
        // The chest sits two blocks above the spawner, which is at ground level.
        test.m_246336_(level.m_7702_(ground.m_6630_(2)) instanceof ChestBlockEntity chest
                        && !chest.m_7983_(),
                "Two old dungeon fills supply the central chest");
        SpawnerBlockEntity spawner = (SpawnerBlockEntity) level.m_7702_(ground);
        test.m_246336_(spawner.m_187482_().m_128469_("SpawnData").m_128469_("entity")
                        .m_128461_("id").equals("thaumcraft:wisp"),
                "Central spawner produces TC4 wisps");
        // Four columns are checked, at x ±3 and z ±1, two blocks above ground.
        for (int x : new int[] { -3, 3 }) for (int z : new int[] { -1, 1 })
            test.m_246336_(ObsidianTotemBlock.isTotem(level.m_8055_(ground.m_7918_(x, 2, z))),
                    "Outer columns have at least two totem segments");
        pass(test, "hilltop-geometry-chest-spawner");
    }

    @GameTest(template = "wand_test_empty")
    public static void naturalAuraQueueAndWildNode(GameTestHelper test) {
        // The queue check saves and reloads an in-memory Pending, including a negative chunk key,
        // without touching any level data.
        NaturalAuraQueue.Pending pending = new NaturalAuraQueue.Pending();
        pending.entries.put(12L, 34L);
        pending.entries.put(-56L, 78L);
        NaturalAuraQueue.Pending restored = NaturalAuraQueue.Pending.load(pending.m_7176_(new CompoundTag()));
        test.m_246336_(restored.entries.equals(pending.entries),
                "Queue preserves signed chunks and deterministic seeds");
        TCConfig.Server config = TCConfig.SERVER;
        int previous = config.nodeRarity.get();
        try {
            // With rarity set to 1 and every roll returning 0, the rarity roll cannot block
            // placement.
            config.nodeRarity.set(1);
            ServerLevel level = test.m_177100_();
            ChunkPos chunk = new ChunkPos(test.m_177449_(new BlockPos(0, 0, 0)));
            LegacyRandomSource random = new LegacyRandomSource(91L) {
                @Override
                public int m_188503_(int bound) {
                    return 0;
                }
            };
            // Near the test origin an aura is already present, so the first call must return
            // false.
            test.m_246336_(!NaturalAuraStructures.wildNode(level, chunk, random, true),
                    "Existing aura suppresses wild placement and preserves old false return");
            int x = chunk.m_45604_();
            int z = chunk.m_45605_();
            // The column at the chunk's minimum X and Z corner is cleared from Y 5 to 10, so the
            // search finds air and the node is expected at Y 6.
            for (int y = 5; y <= 10; y++)
                level.m_46597_(new BlockPos(x, y, z), Blocks.f_50016_.m_49966_());
            test.m_246336_(NaturalAuraStructures.wildNode(level, chunk, random, false)
                            && level.m_7702_(new BlockPos(x, 6, z)) instanceof AuraNodeBlockEntity node
                            && node.aspects().total() > 0L,
                    "Wild search starts at old Y=5 and creates real node at first air above");
            test.m_246336_(level.m_9598_().m_175515_(Registries.f_256988_)
                            .m_7804_(ResourceLocation.parse("thaumcraft:natural_aura")),
                    "Natural dispatch feature is present in runtime registry");
        } finally {
            // The previous rarity is restored even if a check throws, so other tests see the
            // original config.
            config.nodeRarity.set(previous);
        }
        pass(test, "queue-wild-node-registry");
    }

    /**
     * Logs the test name and then marks the test as succeeded.
     */
    private static void pass(GameTestHelper test, String name) {
        LogUtils.getLogger().info("Natural aura test passed: {}", name);
        test.m_177412_();
    }
}
