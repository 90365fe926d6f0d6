/*
 * Runs two game tests for the fire projectiles. The first lays out four lanes eastward, eight
 * blocks apart. Each lane has a target four blocks south: lanes 0 and 1 get a cow, lanes 2 and 3 a
 * three-high glass wall. Even lanes fire an ember and odd lanes an explosive orb. After 12 ticks
 * it checks that every projectile is gone, the cows are hurt, the lane 0 cow burns and the glass
 * stands. A shared cleanup lambda undoes forced chunks, entities and blocks whether the run
 * passes, fails an assertion or throws during setup. The second test round-trips ember spawn data
 * through a byte buffer and checks that both types build spawn packets.
 */
package vellenix.content;

import com.mojang.authlib.GameProfile;

import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import vellenix.VelleNix;

@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class FireFlightServerTests {
    @GameTest(template = "wand_test_empty", timeoutTicks = 100)
    public static void fireProjectilesNaturallyCollideWithEntitiesAndWalls(GameTestHelper test) {
        ServerLevel level = test.m_177100_();
        // The template-relative position (2, 12, 2) becomes an absolute world position, so lanes
        // and chunk math work in world coordinates.
        BlockPos origin = test.m_177449_(new BlockPos(2, 12, 2));

        // Force the chunks the flight lanes cross so the server ticks the projectiles there.
        ArrayList<ChunkPos> forcedChunks = new ArrayList<>();
        // Shifting by 4 turns block coordinates into chunk coordinates. X spans origin to
        // origin+28 to cover lane starts at offsets 0, 8, 16 and 24, and Z spans to origin+8 to
        // cover the targets at +4. For example, origin x = 37 gives chunks 2 through 4.
        for (int chunkX = origin.m_123341_() >> 4; chunkX <= (origin.m_123341_() + 28) >> 4; chunkX++) {
            for (int chunkZ = origin.m_123343_() >> 4; chunkZ <= (origin.m_123343_() + 8) >> 4; chunkZ++) {
                // Only chunks for which the call returns true are recorded, so cleanup unforces
                // just those.
                if (level.m_8602_(chunkX, chunkZ, true)) {
                    forcedChunks.add(new ChunkPos(chunkX, chunkZ));
                }
            }
        }
        FakePlayer shooter = new FakePlayer(level, new GameProfile(UUID.randomUUID(), "FireFlight"));
        // The shooter stands ten blocks above the origin, out of every lane's flight path.
        shooter.m_20219_(Vec3.m_82512_(origin.m_6630_(10)));

        ArrayList<Entity> projectiles = new ArrayList<>();
        ArrayList<LivingEntity> entityTargets = new ArrayList<>();
        ArrayList<BlockPos> wallPositions = new ArrayList<>();
        // Shared by the delayed check and the setup catch block, so each exit path undoes the same
        // state: it discards projectiles and cows, sets wall blocks back to air, and unforces the
        // recorded chunks.
        Runnable cleanup = () -> {
            projectiles.forEach(Entity::m_146870_);
            entityTargets.forEach(Entity::m_146870_);
            wallPositions.forEach(position -> level.m_7731_(
                    position, Blocks.f_50016_.m_49966_(), 2));
            forcedChunks.forEach(chunk -> level.m_8602_(
                    chunk.f_45578_, chunk.f_45579_, false));
        };

        try {
            for (int lane = 0; lane < 4; lane++) {
                // Lane n starts 8n blocks east of the origin, and its target is 4 blocks south of
                // that start.
                BlockPos start = origin.m_122030_(lane * 8);
                BlockPos target = start.m_122020_(4);
                // Together with the parity test below, this covers each projectile type against
                // each target kind: lane 0 is ember vs cow, 1 is orb vs cow, 2 is ember vs glass,
                // 3 is orb vs glass.
                if (lane < 2) {
                    Cow cow = EntityType.f_20557_.m_20615_(level);
                    cow.m_20219_(Vec3.m_82539_(target));
                    // With AI and gravity off, the cow stays on its target block until the
                    // projectile arrives.
                    cow.m_21557_(true);
                    cow.m_20242_(true);
                    level.m_7967_(cow);
                    entityTargets.add(cow);
                } else {
                    // The wall is a stack of three glass blocks.
                    for (int height = 0; height < 3; height++) {
                        BlockPos wall = target.m_6630_(height);
                        wallPositions.add(wall);
                        level.m_7731_(wall, Blocks.f_50058_.m_49966_(), 2);
                    }
                }
                // The last ember argument is its duration, here 20.
                Entity projectile = lane % 2 == 0
                                ? new EmberEntity(level, shooter, 0.0F, 4.0F, 1, 20)
                                : new ExplosiveOrbEntity(level, shooter, 1.0F, false);
                // Spawned 0.8 above the bottom centre of the start block and moving one block per
                // tick along +Z, the projectile reaches a target four blocks away well inside the
                // 12-tick wait.
                projectile.m_146884_(Vec3.m_82539_(start).m_82520_(0.0D, 0.8D, 0.0D));
                projectile.m_20334_(0.0D, 0.0D, 1.0D);
                level.m_7967_(projectile);
                projectiles.add(projectile);
            }

            test.m_177306_(12L, () -> {
                try {
                    for (Entity projectile : projectiles) {
                        // The message carries lane, tick count, position and the block there, so a
                        // projectile still alive can be located.
                        test.m_246336_(projectile.m_213877_(),
                                "World ticker moves both projectile types into targets and walls: lane="
                                        + projectiles.indexOf(projectile)
                                        + " ticks=" + projectile.f_19797_
                                        + " pos=" + projectile.m_20182_()
                                        + " block=" + level.m_8055_(projectile.m_20183_()));
                    }
                    for (LivingEntity entity : entityTargets) {
                        test.m_246336_(entity.m_21223_() < entity.m_21233_(),
                                "Each separated entity lane receives natural projectile hit");
                    }
                    // Index 0 is the lane 0 cow, the one hit by an ember.
                    test.m_246336_(entityTargets.get(0).m_6060_(),
                            "Natural ember collision ignites target");
                    for (BlockPos wall : wallPositions) {
                        test.m_246336_(level.m_8055_(wall).m_60713_(Blocks.f_50058_),
                                "Natural collisions do not destroy glass walls");
                    }
                    VelleNix.LOGGER.info("PASS fireProjectilesNaturallyCollideWithEntitiesAndWalls: "
                            + "four isolated flight lanes, world-only callbacks");
                    // Success is reported inside the try, so cleanup still runs after it or after
                    // any failed assertion.
                    test.m_177412_();
                } finally {
                    cleanup.run();
                }
            });
        } catch (RuntimeException | AssertionError failure) {
            // Leave no forced chunks, entities or blocks behind when setup throws.
            cleanup.run();
            // The failure is rethrown after cleanup, so the framework still records it.
            throw failure;
        }
    }

    @GameTest(template = "wand_test_empty")
    public static void emberSpawnDurationRoundTripsAndBothTypesBuildPackets(GameTestHelper test) {
        ServerLevel level = test.m_177100_();
        FakePlayer shooter = new FakePlayer(level, new GameProfile(UUID.randomUUID(), "FireSpawn"));

        // Two distinct durations show the payload carries the value rather than a constant.
        for (int duration : new int[]{20, 30}) {
            EmberEntity source = new EmberEntity(level, shooter, 0.25F, 4.5F, 2, duration);
            EmberEntity receiver = new EmberEntity(TCEntities.EMBER.get(), level);
            FriendlyByteBuf buffer = new FriendlyByteBuf(Unpooled.buffer());
            try {
                source.writeSpawnData(buffer);
                // The ember's spawn payload must be exactly one byte equal to the duration; 20 and
                // 30 both fit in an unsigned byte.
                test.m_246336_(buffer.readableBytes() == 1
                                && buffer.getUnsignedByte(0) == duration,
                        "Legacy spawn payload is one duration byte");
                // After reading, the buffer must be fully consumed, so no extra bytes follow the
                // duration.
                receiver.readSpawnData(buffer);
                test.m_246336_(receiver.duration() == duration
                                && !buffer.isReadable(),
                        "Spawn receiver consumes exact duration");
            } finally {
                // Released in finally, so the buffer is freed even when an assertion throws.
                buffer.release();
            }
            test.m_246336_(source.m_5654_() != null,
                    "Actual Forge spawn packet constructed for ember");
        }

        ExplosiveOrbEntity orb = new ExplosiveOrbEntity(level, shooter, 1.8F, true);
        test.m_246336_(orb.m_5654_() != null,
                "Actual Forge spawn packet constructed for orb");
        VelleNix.LOGGER.info("PASS emberSpawnDurationRoundTripsAndBothTypesBuildPackets: "
                + "two duration payloads and actual packet construction; no client receiver executed");
        test.m_177412_();
    }
}
