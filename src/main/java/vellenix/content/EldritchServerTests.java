/*
 * Game tests that run the eldritch maze, boss halls and altar on a live server, in the Outer Lands
 * level that outer resolves. Each test takes a free maze center column from reserveCenter and then
 * publishes or schedules a plan in EldritchMazeSavedData. It builds rooms with EldritchMazePlacer
 * and asserts on blocks, entities and saved data. The hall helper builds only the four boss-hall
 * quarter rooms and gives the two boss tests their lock and center positions. Most tests end
 * through pass, while the preparation test polls with succeedWhen until background generation has
 * caught up.
 */
package vellenix.content;

import com.mojang.authlib.GameProfile;
import com.mojang.logging.LogUtils;

import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import vellenix.aspect.Aspect;
import vellenix.aspect.AspectAmounts;
import vellenix.aspect.TCAspects;
import vellenix.research.KnowledgeSavedData;

@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class EldritchServerTests {
    /**
     * Only holds static test methods, which the game-test framework calls directly.
     */
    private EldritchServerTests() {}

    /**
     * A failed assertion throws, so a caller only ever gets back a non-null level.
     */
    private static ServerLevel outer(GameTestHelper test) {
        ServerLevel level = test.getLevel().getServer().getLevel(TCEldritch.OUTER_LANDS);
        test.assertTrue(level != null, "Generated Outer Lands dimension must be loaded");
        return level;
    }

    /**
     * Scans chunk X from 20,000 upward in steps of 100 at fixed chunk Z 20,000, for example
     * 20,000, then 20,100. It returns the first X where hasMazeInRange reports nothing and no
     * saved reservation uses that centerX. After the 800 candidates below 100,000 it gives up and
     * throws.
     */
    private static int reserveCenter(ServerLevel level) {
        EldritchMazeSavedData data = EldritchMazeSavedData.get(level.getServer());
        for (int x = 20_000; x < 100_000; x += 100) {
            // The lambda below needs an effectively final copy, because x changes on each pass of
            // the loop.
            int candidate = x;
            if (!data.hasMazeInRange(x, 20_000, 63, 63)
                    && data.reservations().stream()
                    .noneMatch(reservation -> reservation.centerX() == candidate)) {
                return x;
            }
        }
        throw new IllegalStateException("No isolated eldritch test coordinate");
    }

    /**
     * Logs the test name before succeeding, so passing tests show up in the server log.
     */
    private static void pass(GameTestHelper test, String name) {
        LogUtils.getLogger().info("Eldritch system test passed: {}", name);
        test.succeed();
    }

    @GameTest(template = "wand_test_empty", timeoutTicks = 1200)
    public static void eldritchMazePreparationBuildsActualRoomsAndPersistsProgress(
            GameTestHelper test) {
        // cx and cz are chunk coordinates, and the altar sits in the middle block of that chunk,
        // for example cx 20,000 gives block X 320,008.
        ServerLevel level = outer(test);
        int cx = reserveCenter(level);
        int cz = 20_000;
        BlockPos altar = new BlockPos(cx * 16 + 8, 51, cz * 16 + 8);
        // Schedules an 11x11 maze with a fixed seed, so the layout is reproducible; the result
        // must be true, meaning a new reservation was made.
        test.assertTrue(EldritchMazeRuntime.schedule(level, cx, cz, 11, 11, 6_142L), "New maze must reserve before background planning");
        EldritchMazeSavedData data = EldritchMazeSavedData.get(level.getServer());
        // The reservation must already be in saved data before any background planning finishes.
        test.assertTrue(data.reservations().stream().anyMatch(reservation -> reservation.centerX() == cx), "In-flight request must be saved");
        // At this point rooms are not yet placed, so request must refuse to open the portal.
        test.assertTrue(!EldritchMazeRuntime.request(level, altar), "Unplaced rooms cannot authorize portal opening");

        // succeedWhen re-runs this check every tick until it stops throwing or the 1200-tick
        // timeout runs out, which lets background room placement finish.
        test.succeedWhen(() -> {
            test.assertTrue(EldritchMazeRuntime.request(level, altar), "Wait for every actual room, not only the layout");
            EldritchMazeSavedData.Plan plan = data.plan(cx, cz).orElseThrow();
            test.assertTrue(level.getBlockState(altar.above(2)).is(TCEldritch.PORTAL.get()), "Entrance portal must exist");
            for (int z = 0; z < 11; z++) for (int x = 0; x < 11; x++) {
                EldritchMazeLayout.Cell cell = plan.layout().cell(x, z);
                // Grid cells whose packed value is 0 are skipped, so only planned rooms are
                // checked.
                if (cell.packed() == 0) continue;
                // The plan origin plus the grid offset gives the room's chunk coordinates.
                int roomX = plan.originX() + x;
                int roomZ = plan.originZ() + z;
                test.assertTrue(data.isGenerated(roomX, roomZ), "Every planned room must have committed progress");
                // Feature 6 is the key room.
                if (cell.feature() == 6) {
                    // The key room's center is the middle of its chunk at Y 53, and the pedestal
                    // is expected one block below it.
                    BlockPos center = new BlockPos(roomX * 16 + 8, 53, roomZ * 16 + 8);
                    test.assertTrue(level.getBlockState(center.below()).is(TCEldritch.CAP.get()), "Key pedestal must be built");
                    // Looks for runed tablet item entities within 5 blocks of the center block;
                    // exactly one must be found.
                    List<ItemEntity> keys = level.getEntitiesOfClass(
                            ItemEntity.class, new AABB(center).inflate(5D),
                            item -> item.getItem().is(TCEldritch.RUNED_TABLET.get()));
                    test.assertTrue(keys.size() == 1, "Key room must contain one real tablet");
                }
            }
            // Round-trips the saved data through save and load to check that plan and progress
            // persist without restarting the server.
            EldritchMazeSavedData reloaded = EldritchMazeSavedData.load(
                    data.save(new CompoundTag()));
            test.assertTrue(reloaded.isGenerated(cx, cz) && reloaded.plan(cx, cz).isPresent(), "Room progress and plan must survive reload");
        });
    }

    /**
     * The level, the found lock position and the hall center used to search for spawned mobs.
     */
    private record Hall(ServerLevel level, BlockPos lock, BlockPos center) {}

    /**
     * Publishes an 11x11 layout straight into saved data, with no background scheduling. It places
     * only the cells with features 2 to 5 and marks each as generated. The center is the block
     * just past the +X/+Z corner of the feature-2 room at Y 52. The lock is the last
     * EldritchLockBlockEntity found in any placed quarter chunk.
     */
    private static Hall hall(GameTestHelper test, long seed) {
        ServerLevel level = outer(test);
        int cx = reserveCenter(level);
        int cz = 20_000;
        EldritchMazeLayout layout = EldritchMazeLayout.generate(11, 11, seed);
        EldritchMazeSavedData data = EldritchMazeSavedData.get(level.getServer());
        test.assertTrue(data.publish(cx, cz, layout), "Independent boss-room plan must publish");
        EldritchMazeSavedData.Plan plan = data.plan(cx, cz).orElseThrow();
        BlockPos center = null;
        BlockPos lock = null;
        for (int z = 0; z < 11; z++) for (int x = 0; x < 11; x++) {
            EldritchMazeLayout.Cell cell = layout.cell(x, z);
            // Features 2 to 5 are the four quarters of the boss hall.
            if (cell.feature() < 2
                    || cell.feature() > 5) continue;
            int roomX = plan.originX() + x;
            int roomZ = plan.originZ() + z;
            EldritchMazePlacer.generate(level, roomX, roomZ, cell);
            data.markGenerated(roomX, roomZ);
            if (cell.feature() == 2) {
                center = new BlockPos(roomX * 16 + 16, 52, roomZ * 16 + 16);
            }
            for (BlockEntity entity : level.getChunk(roomX, roomZ)
                    .getBlockEntities().values()) {
                if (entity instanceof EldritchLockBlockEntity) lock = entity.getBlockPos();
            }
        }
        // Fails the test if the seed produced no boss hall or no lock block entity.
        test.assertTrue(center != null && lock != null, "A real four-quarter boss hall must contain its entrance lock");
        return new Hall(level, lock, center);
    }

    @GameTest(template = "wand_test_empty", timeoutTicks = 400)
    public static void eldritchFourBossRoomsOpenWithTheirActualEncounters(
            GameTestHelper test) {
        // Runs kinds 0 to 3 on four separate halls seeded 770 to 773; the asserts below expect a
        // golem, a warden, a cultist portal and five taintacles respectively.
        for (int kind = 0; kind < 4; kind++) {
            Hall hall = hall(test, 770 + kind);
            ServerLevel level = hall.level();
            EldritchBossEncounter.open(level, hall.lock(), kind);
            test.assertTrue(level.getBlockState(hall.lock()).isAir(), "Successful encounter must remove lock");
            // Scans the 5x5x5 cube around the former lock for leftover barrier blocks.
            for (BlockPos pos : BlockPos.betweenClosed(
                    hall.lock().offset(-2, -2, -2), hall.lock().offset(2, 2, 2))) {
                test.assertTrue(!level.getBlockState(pos).is(TCEldritch.DOOR_BARRIER.get()), "Entrance must be open");
            }
            List<Mob> mobs = level.getEntitiesOfClass(
                    Mob.class, new AABB(hall.center()).inflate(24D, 12D, 24D));
            if (kind == 0) test.assertTrue(mobs.stream().filter(EldritchGolemEntity.class::isInstance).count() == 1, "Golem room must spawn one golem");
            if (kind == 1) test.assertTrue(mobs.stream().filter(EldritchWardenEntity.class::isInstance).count() == 1, "Warden room must spawn one warden");
            if (kind == 2) test.assertTrue(mobs.stream().filter(CultistPortalEntity.class::isInstance).count() == 1, "Cultist room must spawn its wave portal");
            if (kind == 3) test.assertTrue(mobs.stream().filter(TaintacleEntity.class::isInstance).count() == 5, "Taint room must spawn all five tentacles");
            // Removes this kind's spawned mobs before the next hall is opened.
            mobs.forEach(Entity::discard);
        }
        pass(test, "four-boss-rooms");
    }

    @GameTest(template = "wand_test_empty", timeoutTicks = 400)
    public static void eldritchRejectedBossGroupLeavesNoPartialEncounter(
            GameTestHelper test) {
        Hall hall = hall(test, 1_113);
        AABB bounds = new AABB(hall.center()).inflate(24D, 12D, 24D);
        // A one-element array serves as a counter that the listener lambda can change.
        int[] joined = {0};
        // Cancel the third tentacle so the group is only partially added.
        Consumer<EntityJoinLevelEvent> reject = event -> {
            if (event.getLevel() == hall.level()
                    && event.getEntity() instanceof TaintacleEntity
                    && bounds.contains(event.getEntity().position())
                    && ++joined[0] == 3) {
                event.setCanceled(true);
            }
        };
        MinecraftForge.EVENT_BUS.addListener(reject);
        boolean failed = false;
        // open is expected to throw IllegalStateException when a member of its group is refused.
        // The listener is unregistered in finally so it cannot affect later tests, even if some
        // other exception escapes.
        try {
            EldritchBossEncounter.open(hall.level(), hall.lock(), 3);
        } catch (IllegalStateException expected) {
            failed = true;
        } finally {
            MinecraftForge.EVENT_BUS.unregister(reject);
        }
        test.assertTrue(failed && joined[0] == 3, "Test must reject a partially added group");
        // The two taintacles that joined before the refusal must have been removed again, and the
        // lock must remain so the encounter can be retried.
        test.assertTrue(hall.level().getEntitiesOfClass(
                TaintacleEntity.class, bounds).isEmpty(), "Rejected encounter must discard previously added tentacles");
        test.assertTrue(hall.level().getBlockState(hall.lock()).is(TCEldritch.LOCK.get()), "Failure must retain the lock for retry");
        pass(test, "boss-group-rollback");
    }

    @GameTest(template = "wand_test_empty", timeoutTicks = 600)
    public static void eldritchAltarRequiresResearchRestoresNodeAndChargesSixAspectsOnce(
            GameTestHelper test) {
        ServerLevel outer = outer(test);
        int cx = reserveCenter(outer);
        int cz = 20_000;
        EldritchMazeSavedData data = EldritchMazeSavedData.get(outer.getServer());
        // A 7x7 destination maze is published and every non-empty cell is placed and marked
        // generated, so the altar sees a prepared maze.
        EldritchMazeLayout layout = EldritchMazeLayout.generate(7, 7, 186);
        test.assertTrue(data.publish(cx, cz, layout), "Altar test must own a destination plan");
        EldritchMazeSavedData.Plan plan = data.plan(cx, cz).orElseThrow();
        for (int z = 0; z < 7; z++) for (int x = 0; x < 7; x++) {
            EldritchMazeLayout.Cell cell = layout.cell(x, z);
            if (cell.packed() == 0) continue;
            EldritchMazePlacer.generate(outer, plan.originX() + x,
                    plan.originZ() + z, cell);
            data.markGenerated(plan.originX() + x, plan.originZ() + z);
        }
        // The altar itself is built in the test's own level, above the reserved chunk's center at
        // Y 70. Flag 18 combines Block.UPDATE_CLIENTS (2) and UPDATE_KNOWN_SHAPE (16).
        ServerLevel level = test.getLevel();
        BlockPos pos = new BlockPos(cx * 16 + 8, 70, cz * 16 + 8);
        level.setBlock(pos, TCEldritch.ALTAR.get().defaultBlockState(), 18);
        level.setBlock(pos.above(), TCArcane.AURA_NODE.get().defaultBlockState(), 18);
        // The block two above the altar starts as air, which is the missing-obelisk case; an
        // obelisk is placed there later.
        level.setBlock(pos.above(2), Blocks.AIR.defaultBlockState(), 18);
        AuraNodeBlockEntity node = (AuraNodeBlockEntity) level.getBlockEntity(pos.above());
        AspectAmounts aspects = new AspectAmounts();
        aspects.add(TCAspects.catalog().require("aer"), 17);
        // A dark, pale node holding 17 aer is snapshotted, so the rejected activation can be
        // compared against it byte for byte.
        node.configure(aspects, AuraNodeType.DARK, AuraNodeModifier.PALE, "altar-rollback", false);
        CompoundTag before = node.saveWithoutMetadata();
        EldritchMonumentBlockEntity altar =
                (EldritchMonumentBlockEntity) level.getBlockEntity(pos);
        // Inserts four eyes, one stack at a time; each stack must be emptied by insertEye.
        for (int i = 0; i < 4; i++) {
            ItemStack eye = TCEldritch.ELDRITCH_EYE.get().getDefaultInstance();
            altar.insertEye(eye);
            test.assertTrue(eye.isEmpty(), "Each inserted eye must be consumed");
        }
        CompoundTag altarData = altar.saveWithoutMetadata();
        // After the eyes are inserted, the altar's saved tag must show spawner set and spawntype
        // 1.
        test.assertTrue(altar.eyes() == 4
                        && altarData.getBoolean("spawner")
                        && altarData.getByte("spawntype") == 1,
                "Third eye must switch altar to guardian mode");

        // The fake player stands two blocks east in survival (instabuild off), so the wand's vis
        // cost is really charged.
        FakePlayer player = new FakePlayer(level,
                new GameProfile(UUID.randomUUID(), "EldritchTest"));
        player.setPos(pos.getX() + 2, pos.getY(), pos.getZ());
        player.getAbilities().instabuild = false;
        CastingWandItem item = TCItems.CASTING_WAND.get();
        ItemStack wand = item.create(WandParts.Rod.SILVERWOOD, WandParts.Cap.GOLD,
                false, true);
        player.setItemInHand(InteractionHand.MAIN_HAND, wand);
        // Simulates clicking the top face of the altar at its block center.
        UseOnContext context = new UseOnContext(player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));

        test.assertTrue(!altar.onWandUseFirst(wand, context).consumesAction(),
                "Without OCULUS the altar must reject activation");
        // Grants OCULUS research to the fake player; the update's return value is not used, hence
        // null.
        KnowledgeSavedData.get(level.getServer()).update(player.getUUID(),
                level.random::nextInt,
                knowledge -> {
                    knowledge.rememberResearch("OCULUS");
                    return null;
                });
        // Copies the wand tag first, so a rejected activation can be checked for leaving vis
        // untouched.
        CompoundTag originalWand = wand.getTag().copy();
        // With research granted but no obelisk, activation must still fail, restore the node
        // exactly and leave the altar closed.
        test.assertTrue(!altar.onWandUseFirst(wand, context).consumesAction(),
                "Missing obelisk must reject after the tentative portal write");
        test.assertTrue(level.getBlockEntity(pos.above())
                        instanceof AuraNodeBlockEntity restored
                        && before.equals(restored.saveWithoutMetadata()),
                "Rejected portal must restore complete dark-node data");
        test.assertTrue(originalWand.equals(wand.getTag())
                        && !altar.isOpen(),
                "Rejected portal must not charge or open altar");

        level.setBlock(pos.above(2), TCEldritch.OBELISK.get().defaultBlockState(), 18);
        // With the obelisk placed, activation must succeed, leave every primal at 0 vis on the
        // wand and replace the node with a portal block entity.
        test.assertTrue(altar.onWandUseFirst(wand, context).consumesAction(),
                "Prepared maze, research, node and charged wand must open portal");
        for (Aspect primal : TCAspects.catalog().primals()) {
            test.assertTrue(item.vis(wand, primal) == 0,
                    "Gold-capped wand spends exactly 100 vis of every primal");
        }
        test.assertTrue(altar.isOpen()
                        && level.getBlockEntity(pos.above()) instanceof EldritchPortalBlockEntity,
                "Portal must be real and persisted");
        // A second activation of an open altar must be refused.
        test.assertTrue(!altar.onWandUseFirst(wand, context).consumesAction(),
                "An open altar must not activate twice");
        pass(test, "altar-transaction-and-cost");
    }
}
