/*
 * Checks the eldritch crab spawner at a fixed position by placing it six times, once facing each
 * direction, with a survival fake player standing three blocks away. For each facing it checks
 * persistence of the facing, activation, a single crab spawn and its launch, the vent event, the
 * client smoke cadence, block properties and XP, and survival breaking. Failures are logged and
 * reported with result 0. The finally block removes the player, crabs and XP orbs and restores the
 * block that was there before.
 */
package vellenix.debug;

import com.mojang.authlib.GameProfile;

import net.minecraft.commands.CommandSourceStack;
import net.minecraftforge.common.util.BlockSnapshot;
import net.minecraftforge.common.util.FakePlayer;

public class CrabVentChecks {
    public static int verify(final CommandSourceStack source) {
        final var level = source.m_81372_();
        final var pos = new net.minecraft.core.BlockPos(340, 200, 340);
        level.m_46745_(pos);
        // Snapshot of whatever occupied the test position beforehand, restored at the end so that
        // the check leaves that block as it found it.
        final var snapshot =
            BlockSnapshot.create(
                level.m_46472_(), level, pos);
        final var player = new FakePlayer(
            level,
            new GameProfile(
                java.util.UUID.randomUUID(), "VentAudit"));
        try {
            // The player stands 3 blocks from the block centre along x, which is inside the
            // 4-block search box used below. Survival mode makes the break test at the end follow
            // survival rules.
            player.m_20219_(
                pos.m_252807_().m_82520_(3.0, 0.0, 0.0));
            player.m_143403_(
                net.minecraft.world.level.GameType.SURVIVAL);
            level.m_8834_(player);
            for (final var side :
                net.minecraft.core.Direction.values()) {
                // Each direction starts from a freshly placed spawner: the old block is removed
                // first, then the spawner's default state is placed with flag 3.
                level.m_7471_(pos, false);
                level.m_7731_(
                    pos,
                    vellenix.content.TCEldritch.CRAB_SPAWNER
                        .get()
                        .m_49966_(),
                    3);
                final var tile =
                    (vellenix.content
                        .EldritchCrabSpawnerBlockEntity)
                        level.m_7702_(pos);
                tile.setFacing(side);
                // A second block entity is loaded from data produced by the tile. Its facing must
                // equal the side just set, or the facing would be lost when the block is synced or
                // saved.
                final var copy =
                    new vellenix.content
                        .EldritchCrabSpawnerBlockEntity(
                        pos, tile.m_58900_());
                copy.m_142466_(tile.m_5995_());
                require(
                    copy.facing() == side,
                    "Facing lost on sync/save");
                require(
                    tile.activated(),
                    "Nearby player not detected");
                // After 150 ticks the 4-block box must hold exactly one crab. Zero crabs, as the
                // message notes, is what an unloaded region produces.
                for (var tick = 0; tick < 150; tick++) tile.tick();
                final var entities =
                    level.m_45976_(
                        vellenix.content
                            .EldritchCrabEntity.class,
                        new net.minecraft.world.phys.AABB(pos)
                            .m_82400_(4.0));
                require(
                    entities.size() == 1,
                    "Expected one spawned crab; force-load the test region first");
                final var crab = entities.get(0);
                // The crab must sit within 1e-5 of the centre of the neighbouring block on the
                // facing side and must have no helm. For example, facing UP from (340, 200, 340),
                // the expected centre is (340.5, 201.5, 340.5).
                require(
                    !crab.hasHelm()
                        && crab.m_20182_().m_82554_(
                        pos.m_121945_(side)
                            .m_252807_())
                        < 1.0e-5,
                    "Crab spawn orientation/helmet differs");
                // The launch velocity is 0.2 along the facing's unit step; EAST, for example,
                // gives (0.2, 0, 0).
                require(
                    crab.m_20184_().m_82554_(
                        new net.minecraft.world.phys.Vec3(
                            side.m_122429_() * 0.2,
                            side.m_122430_() * 0.2,
                            side.m_122431_() * 0.2))
                        < 1.0e-6, "Crab launch vector differs");
                // Crabs are removed here so that the next direction's count of exactly one is not
                // disturbed by leftovers.
                entities.forEach(
                    net.minecraft.world.entity.Entity::m_146870_);
                // Fires block event 1 with parameter 0 on the tile, which must report it handled.
                require(
                    tile.m_7531_(1, 0),
                    "Missing vent event");
                // A fixed seed makes the particle counts repeatable from run to run.
                final var random =
                    net.minecraft.util.RandomSource.m_216335_(291);
                // The first 20 client steps must each yield 3 particles, and the next 100 may
                // yield at most 1 each, so the burst ends after 20 steps.
                for (var tick = 0; tick < 20; tick++) {
                    require(
                        tile.advanceClientVenting(random) == 3,
                        "Burst must last 20 ticks at 3 particles/tick");
                }
                for (var tick = 0; tick < 100; tick++) {
                    require(
                        tile.advanceClientVenting(random) <= 1,
                        "Burst failed to stop");
                }
                final var state = level.m_8055_(pos);
                // Hardness must be exactly 15 and light 4, and the shape's bounds must be the full
                // unit box.
                require(
                    state.m_60800_(level, pos) == 15.0f
                        && state.getLightEmission(level, pos)
                        == 4, "Hardness/light differ from legacy");
                require(
                    state.m_60808_(level, pos).m_83215_()
                        .equals(new net.minecraft.world.phys.AABB(
                            0, 0, 0, 1, 1, 1)),
                    "Selection shape must remain a full cube");
                // XP is random, so all 20 samples must fall between 6 and 10 inclusive.
                for (var drop = 0; drop < 20; drop++) {
                    final var xp =
                        state.m_60734_().getExpDrop(
                            state, level, level.f_46441_, pos, 0, 0);
                    require(
                        xp >= 6 && xp <= 10, "XP differs");
                }
                // The survival player breaks the block through its game-mode handler. The call
                // must return true, and no block entity may remain afterwards.
                require(
                    player.f_8941_.m_9280_(pos)
                        && level.m_7702_(pos) == null,
                    "Survival player cannot destroy vent");
            }
            source.m_288197_(
                () -> net.minecraft.network.chat.Component
                    .m_237113_(
                    "Crab vent passed: six facing directions, persistence/sync, real spawn/launch, smoke event cadence, hardness/light/selection/XP and survival destruction."),
                false);
            return 1;
        } catch (final RuntimeException failure) {
            vellenix.VelleNix.LOGGER.error(
                "Crab vent regression failed", failure);
            source.m_81352_(
                net.minecraft.network.chat.Component
                    .m_237113_(failure.toString()));
            return 0;
        } finally {
            // Runs on both success and failure, so a thrown check still removes the player and any
            // crabs or XP orbs in the box before the snapshot is restored.
            player.m_146870_();
            level.m_45976_(
                    vellenix.content.EldritchCrabEntity.class,
                    new net.minecraft.world.phys.AABB(pos)
                        .m_82400_(4.0))
                .forEach(
                    net.minecraft.world.entity.Entity::m_146870_);
            level.m_45976_(
                    net.minecraft.world.entity.ExperienceOrb.class,
                    new net.minecraft.world.phys.AABB(pos)
                        .m_82400_(4.0))
                .forEach(
                    net.minecraft.world.entity.Entity::m_146870_);
            snapshot.restore(true, false);
        }
    }

    private static void require(
        final boolean value,
        final String message) {
        if (!value) {
            throw new IllegalStateException(message);
        }
    }
}
