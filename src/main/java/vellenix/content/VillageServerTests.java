/*
 * Game tests for the legacy village buildings. Each test builds or plans LegacyVillagePiece
 * instances from fixed seeds, then checks blocks, chests, persistence, structure registration or
 * villagers through helper.m_246336_, whose message names the rule. The first test places every
 * role in four rotations, reloads each piece from its serialized tag and later counts the
 * residents. The second samples generation contexts to check per-village limits and overlaps. The
 * third checks that the desert palette survives a save round trip. The fourth searches real
 * terrain structure starts for both roles. Every test ends through pass.
 */
package vellenix.content;

import java.util.EnumMap;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import vellenix.VelleNix;

/**
 * With the prefix flag false, each GameTest template name is used exactly as written.
 */
@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class VillageServerTests {
    /**
     * The check of eight villagers with four wizards matches one resident per building only when
     * Role has exactly two values, each built in four rotations.
     */
    @GameTest(template = "tree_test_empty", timeoutTicks = 200)
    public static void villageBuildingsPersistenceAndGeneration(GameTestHelper helper) {
        var level = helper.m_177100_();
        // A fixed seed makes the entrance choice and the placement repeatable. The same
        // RandomSource is shared by every atEntrance and placement call, so changing the order of
        // those calls changes the result.
        var random = RandomSource.m_216335_(190191L);
        var start = helper.m_177449_(new BlockPos(10, 3, 10));
        var context = StructurePieceSerializationContext.m_192770_(level);
        // The shared box reaches 40 blocks before start and 80 blocks past it on X and Z. That
        // covers every origin below, whose largest offsets are X +54 (rotation 3) and Z +30 (the
        // banker row).
        var bounds = new BoundingBox(start.m_123341_() - 40, level.m_141937_(), start.m_123343_() - 40,
                start.m_123341_() + 80, level.m_151558_() - 1, start.m_123343_() + 80);
        var built = new java.util.ArrayList<LegacyVillagePiece>();
        for (var role : LegacyVillagerTrades.Role.values()) {
            for (var rotation = 0; rotation < 4; rotation++) {
                // Each rotation moves 18 blocks along X, and bankers sit 30 blocks further along
                // Z, so no two buildings share a slot. For example, a banker at rotation 2 has its
                // origin at start + (36, 0, 30).
                var origin = start.m_7918_(rotation * 18, 0, role == LegacyVillagerTrades.Role.BANKER ? 30 : 0);
                var piece = LegacyVillagePiece.atEntrance(role, origin, Direction.m_122407_(rotation), random);
                // Each piece is placed at once with the shared box and the chunk holding its
                // origin, so its blocks can be inspected on the next lines.
                piece.m_213694_(level, level.m_215010_(), level.m_7726_().m_8481_(), random, bounds, new ChunkPos(origin), origin);
                built.add(piece);
                // The expected workplace block is TCArcane.BLOCK for wizards and the wand pedestal
                // for every other role. This is the same mapping VillageWorkstations.tick uses to
                // choose a profession.
                helper.m_246336_(level.m_8055_(piece.workstation()).m_60713_(role == LegacyVillagerTrades.Role.WIZARD
                                ? TCArcane.BLOCK.get() : TCArcane.WAND_PEDESTAL.get()),
                        "Building places matching workplace in every rotation");
                // The piece is rebuilt from its own serialized tag. The copy must keep the role,
                // map local (2, 6, 2) to the same world position and keep the same bounding box,
                // so a lost rotation or origin fails here.
                var wrapped = new LegacyVillagePiece(context, piece.m_192644_(context));
                helper.m_246336_(wrapped.role() == role
                                && wrapped.position(2, 6, 2).equals(piece.position(2, 6, 2))
                                && wrapped.m_73547_().equals(piece.m_73547_()),
                        "Piece persistence for each role/rotation");
                // Only wizard towers have the light, the chest and the hatch. Even rotations (0
                // and 2) must report the hatch property true, and odd rotations false.
                if (role == LegacyVillagerTrades.Role.WIZARD) {
                    helper.m_246336_(level.m_8055_(piece.position(3, 5, 3)).m_60713_(Blocks.f_50141_), "Tower light");
                    // If the block entity there is not a Container, the cast throws and the test
                    // fails. A null result is caught by the null check on the next line.
                    var chest = (Container) level.m_7702_(piece.position(2, 6, 2));
                    helper.m_246336_(chest != null && !chest.m_7983_(), "Actual old weighted tower chest generated");
                    helper.m_246336_(level.m_8055_(piece.position(4, 10, 3))
                            .m_61143_(TrapDoorBlock.f_57514_) == (rotation % 2 == 0), "Reused ladder metadata controls hatch state by rotation");
                } else {
                    // Banker houses are only checked for their floor block at local (1, 0, 2).
                    helper.m_246336_(level.m_8055_(piece.position(1, 0, 2)).m_60713_(Blocks.f_50493_), "Banker house dirt floor");
                }
            }
        }
        // Plains, desert and savanna villages must resolve to LegacyVillageStructure in the
        // registry, and taiga must not.
        var structures = level.m_9598_().m_175515_(Registries.f_256944_);
        for (var id : List.of("plains", "desert", "savanna"))
            helper.m_246336_(structures.m_7745_(ResourceLocation.parse("minecraft:village_" + id)) instanceof LegacyVillageStructure,
                    "Natural village registration: " + id);
        helper.m_246336_(!(structures.m_7745_(ResourceLocation.parse("minecraft:village_taiga")) instanceof LegacyVillageStructure),
                "New village biome excluded");
        // The villager checks are deferred through the helper with a delay of 80, so residents
        // added by the placed pieces can be counted.
        helper.m_177306_(80L, () -> {
            // BoundingBox limits include the last block, so 1 is added to each maximum. Without
            // it, the AABB would leave out the outermost row of blocks.
            var villagers = level.m_45976_(Villager.class,
                    new AABB(bounds.m_162395_(), bounds.m_162396_(), bounds.m_162398_(), bounds.m_162399_() + 1, bounds.m_162400_() + 1, bounds.m_162401_() + 1));
            helper.m_246336_(villagers.size() == 8 && villagers.stream()
                            .filter(villager -> TCVillagers.role(villager) == LegacyVillagerTrades.Role.WIZARD).count() == 4,
                    "One resident per house and rotation");
            // Each piece needs some villager whose MemoryModuleType.f_26360_ position equals its
            // workstation. This is the memory that VillageWorkstations.tick fills with a
            // GlobalPos.
            for (var piece : built)
                helper.m_246336_(villagers.stream().anyMatch(villager -> villager.m_6274_().m_21952_(MemoryModuleType.f_26360_)
                                .map(job -> job.m_122646_().equals(piece.workstation())).orElse(false)),
                        "Every generated resident claims its own workplace");
            villagers.forEach(Entity::m_146870_);
            pass(helper, "eight-buildings-loot-persistence-registration");
        });
    }

    /**
     * Plans 24 plains villages without placing them. Sample n uses seed 815491 + n and chunk (256
     * + 32n, 256); for example, sample 3 gives seed 815494 at chunk x 352. The biome predicate
     * accepts every biome, so generation is not rejected by biome.
     */
    @GameTest(template = "wand_test_empty", timeoutTicks = 200)
    public static void villageNaturalPiecePlanning(GameTestHelper helper) {
        var level = helper.m_177100_();
        var generator = level.m_7726_().m_8481_();
        var structure = (LegacyVillageStructure) level.m_9598_().m_175515_(Registries.f_256944_)
                .m_7745_(ResourceLocation.parse("minecraft:village_plains"));
        int towers = 0;
        int banks = 0;
        for (int sample = 0; sample < 24; sample++) {
            var context = new Structure.GenerationContext(level.m_9598_(), generator,
                    generator.m_62218_(), level.m_7726_().m_214994_(), level.m_215082_(),
                    815491 + sample, new ChunkPos(256 + sample * 32, 256), level, ignored -> true);
            // If the structure produces no generation stub for a sample, orElseThrow fails the
            // whole test.
            var pieces = structure.m_214086_(context).orElseThrow()
                    .m_226677_().m_192780_().f_192741_();
            long wizard = pieces.stream().filter(LegacyVillagePiece.class::isInstance)
                    .map(LegacyVillagePiece.class::cast).filter(piece -> piece.role() == LegacyVillagerTrades.Role.WIZARD).count();
            long banker = pieces.stream().filter(LegacyVillagePiece.class::isInstance)
                    .map(LegacyVillagePiece.class::cast).filter(piece -> piece.role() == LegacyVillagerTrades.Role.BANKER).count();
            // Each sampled village may hold at most one tower and one bank, while the totals
            // across all samples are checked afterwards.
            helper.m_246336_(wizard <= 1L && banker <= 1L,
                    "Default-size per-village piece limits");
            towers += wizard;
            banks += banker;
            // Each legacy building is compared with every other piece, skipping itself by
            // identity. Legacy pieces use collisionBounds and all other pieces use their bounding
            // box.
            for (var building : pieces.stream().filter(LegacyVillagePiece.class::isInstance)
                    .map(LegacyVillagePiece.class::cast).toList()) {
                for (var other : pieces) {
                    if (building == other) continue;
                    helper.m_246336_(!building.collisionBounds().m_71049_(
                                    other instanceof LegacyVillagePiece legacy ? legacy.collisionBounds() : other.m_73547_()),
                            "Selected component does not intersect existing building bounds");
                }
            }
        }
        // Both totals must be positive across the 24 samples. The counts go into the message and
        // the pass name to help diagnose a failure.
        helper.m_246336_(towers > 0 && banks > 0, "Production jigsaw wrapper chooses both building types: " + towers + "/" + banks);
        pass(helper, "natural-piece-planning-" + towers + "-" + banks);
    }

    /**
     * The tower is reloaded from its tag after setDesert, so the desert flag must survive
     * serialization. The bank is placed directly, offset 16 from start. Each piece is placed with
     * its own bounding box as the limit.
     */
    @GameTest(template = "tree_test_empty", timeoutTicks = 100)
    public static void villageDesertMaterialRules(GameTestHelper helper) {
        var level = helper.m_177100_();
        var start = helper.m_177449_(new BlockPos(8, 3, 8));
        var random = RandomSource.m_216335_(78);
        var tower = LegacyVillagePiece.atEntrance(LegacyVillagerTrades.Role.WIZARD, start, Direction.NORTH, random);
        tower.setDesert(true);
        var bank = LegacyVillagePiece.atEntrance(LegacyVillagerTrades.Role.BANKER, start.m_122030_(16), Direction.NORTH, random);
        bank.setDesert(true);
        var context = StructurePieceSerializationContext.m_192770_(level);
        var reloadedTower = new LegacyVillagePiece(context, tower.m_192644_(context));
        for (var piece : List.of(reloadedTower, bank))
            piece.m_213694_(level, level.m_215010_(), level.m_7726_().m_8481_(),
                    random, piece.m_73547_(), new ChunkPos(start), start);
        helper.m_246336_(level.m_8055_(reloadedTower.position(3, 0, 3)).m_60713_(Blocks.f_50064_)
                && level.m_8055_(reloadedTower.position(1, 1, 3)).m_60713_(Blocks.f_50062_),
                "Persisted desert tower substitutes planks and cobblestone");
        // The bank's floor is checked against the same block as the plain banker floor in the
        // first test, so desert mode must leave it unchanged while the log position at (0, 2, 0)
        // is swapped.
        helper.m_246336_(level.m_8055_(bank.position(0, 2, 0)).m_60713_(Blocks.f_50062_)
                && level.m_8055_(bank.position(1, 0, 2)).m_60713_(Blocks.f_50493_),
                "Desert logs become sandstone while dirt remains");
        pass(helper, "desert-palette-persistence");
    }

    /**
     * Needs a NoiseBasedChunkGenerator, because the plains village placement is searched in real
     * terrain. The cast to RandomSpreadStructurePlacement assumes the first placement for the
     * holder is of that type.
     */
    @GameTest(template = "wand_test_empty", timeoutTicks = 600)
    public static void villageNaturalWorld(GameTestHelper helper) {
        var level = helper.m_177100_();
        helper.m_246336_(level.m_7726_().m_8481_() instanceof NoiseBasedChunkGenerator,
                "Requires isolated normal terrain world");
        var registry = level.m_9598_().m_175515_(Registries.f_256944_);
        var holder = registry.m_246971_(ResourceKey.m_135785_(Registries.f_256944_,
                ResourceLocation.parse("minecraft:village_plains")));
        var placement = (RandomSpreadStructurePlacement) level.m_7726_().m_255415_()
                .m_255260_(holder).get(0);
        var pieces = new EnumMap<LegacyVillagerTrades.Role, LegacyVillagePiece>(LegacyVillagerTrades.Role.class);
        // Visits up to 128 regions in rows of 16 and stops once both roles are found. Region r
        // maps to (32 + r % 16, 32 + r / 16) times placement.m_205003_(); for example, r = 17
        // gives (33, 33).
        for (int region = 0; region < 128 && pieces.size() < 2; region++) {
            var start = placement.m_227008_(level.m_7328_(), (32 + region % 16) * placement.m_205003_(),
                    (32 + region / 16) * placement.m_205003_());
            var chunk = level.m_46819_(start.f_45578_, start.f_45579_, ChunkStatus.f_62315_);
            // Invalid starts and starts of other structures are skipped. putIfAbsent keeps the
            // first piece found for each role.
            for (var entry : chunk.m_6633_().values()) {
                if (!entry.m_73603_() || !(entry.m_226861_() instanceof LegacyVillageStructure)) continue;
                for (var candidate : entry.m_73602_())
                    if (candidate instanceof LegacyVillagePiece piece)
                        pieces.putIfAbsent(piece.role(), piece);
            }
        }
        helper.m_246336_(pieces.size() == 2,
                "Both TC building types occur in actual terrain structure starts");
        for (var piece : pieces.values()) {
            var bounds = piece.m_73547_();
            // Every chunk the building's box overlaps is passed to both level calls. The shift by
            // 4 rounds down, so block -17 maps to chunk -2.
            for (int chunkX = bounds.m_162395_() >> 4; chunkX <= bounds.m_162399_() >> 4; chunkX++)
                for (int chunkZ = bounds.m_162398_() >> 4; chunkZ <= bounds.m_162401_() >> 4; chunkZ++) {
                    level.m_6325_(chunkX, chunkZ);
                    level.m_8602_(chunkX, chunkZ, true);
                }
            VelleNix.LOGGER.info("Natural village building: role={}, origin={}, bounds={}",
                    piece.role(), piece.position(0, 0, 0), bounds);
            if (piece.role() == LegacyVillagerTrades.Role.WIZARD)
                helper.m_246336_(level.m_7702_(piece.position(2, 6, 2)) instanceof Container chest
                                && !chest.m_7983_(),
                        "Natural tower chest filled through world generation");
            else
                helper.m_246336_(level.m_8055_(piece.position(1, 0, 2)).m_60713_(Blocks.f_50493_),
                        "Natural banker house floor");
        }
        // The resident checks run in the helper's sequence, with pass chained after them. Each
        // check fails until the workplace check passes and a villager of the piece's role is in
        // the box that m_82400_(24) builds around the workplace.
        helper.m_177425_().m_177552_(() -> {
            for (var piece : pieces.values()) {
                var workplace = piece.workstation();
                helper.m_246336_(level.m_143340_(workplace), "Waiting for natural resident chunk activation");
                var villagers = level.m_45976_(Villager.class,
                        new AABB(workplace).m_82400_(24));
                helper.m_246336_(villagers.stream().anyMatch(villager -> TCVillagers.role(villager) == piece.role()),
                        "Natural resident profession " + piece.role());
            }
        }).m_177562_(() -> pass(helper, "actual-world-buildings-and-residents"));
    }

    /**
     * Logs the test name before calling helper.m_177412_, so every test's last step goes through
     * here.
     */
    private static void pass(GameTestHelper helper, String name) {
        VelleNix.LOGGER.info("Village system test passed: {}", name);
        helper.m_177412_();
    }
}
