/*
 * Two game tests drive OwnedDevicePearlProtection through addFreshEntity on the server level. The
 * first places each owned device kind in turn and checks that pearls are refused whatever the
 * owner, delegate or config setting, while snowballs pass. The second checks the cube's inclusive
 * edge, that moves after joining are ignored, and that other block entities do not ward. Both
 * tests restore their blocks in finally blocks, and the first also restores the config value.
 */
package vellenix.content;

import com.mojang.authlib.GameProfile;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Snowball;
import net.minecraft.world.entity.projectile.ThrownEnderpearl;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import vellenix.VelleNix;
import vellenix.config.TCConfig;

/** Game tests for ender pearl removal near owned devices. */
@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class OwnedDevicePearlServerTests {
    @GameTest(template = "wand_test_empty")
    public static void ownedPearlDeviceKindsAndPermissions(GameTestHelper test) {
        var level = test.m_177100_();
        var pos = test.m_177449_(new BlockPos(3, 2, 3));
        // A fake player named PearlWardTest acts as thrower, owner and delegate.
        var player = new FakePlayer(level, new GameProfile(UUID.randomUUID(), "PearlWardTest"));
        // The wardedStone value is saved so the finally block can restore it for later tests.
        boolean old = TCConfig.SERVER.wardedStone.get();
        try {
            for (var block : List.of(TCArcane.WARDED_GLASS.get(), TCArcane.ARCANE_DOOR.get(),
                    TCArcane.ARCANE_PRESSURE_PLATE.get())) {
                // Flag 18 is 2 (send to clients) plus 16 (skip neighbour shape updates).
                level.m_7731_(pos, block.m_49966_(), 18);
                var device = (OwnedDeviceBlockEntity) level.m_7702_(pos);
                // Mode 0 makes the player owner, and mode 1 sets another owner and grants the
                // player configure. Mode 2 keeps that grant, since setOwner leaves entries in
                // place, and mode 3 is mode 2 with wardedStone off.
                for (int mode = 0; mode < 4; mode++) {
                    device.access().setOwner(mode == 0 ? player.m_36316_().getName() : "SomeoneElse");
                    if (mode == 1) device.access().grant(player.m_36316_().getName(), true);
                    TCConfig.SERVER.wardedStone.set(mode != 3);
                    var rejected = new ThrownEnderpearl(level, player);
                    rejected.m_146884_(Vec3.m_82512_(pos.m_6630_(2)));
                    // A cancelled join makes addFreshEntity return false; the pearl must also be
                    // marked removed.
                    test.m_246336_(!level.m_7967_(rejected) && rejected.m_213877_(),
                        "All owned device kinds reject pearl even for owner/delegate or disabled break protection");
                    // The pearl's UUID must not resolve in the level.
                    test.m_246336_(level.m_8791_(rejected.m_20148_()) == null,
                        "Rejected pearl never enters entity manager");
                }
                // Built from the entity type only, so the pearl has no owner and no message is
                // sent.
                var ownerless = new ThrownEnderpearl(EntityType.f_20484_, level);
                ownerless.m_146884_(Vec3.m_82512_(pos.m_6630_(2)));
                test.m_246336_(!level.m_7967_(ownerless) && ownerless.m_213877_(),
                    "Pearls without a player owner are also removed");
                // A snowball must be added; it is then discarded before the block is cleared.
                var other = new Snowball(level, player);
                other.m_146884_(Vec3.m_82512_(pos.m_6630_(2)));
                test.m_246336_(level.m_7967_(other) && !other.m_213877_(),
                    "Other projectiles remain unaffected");
                other.m_146870_();
                level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 18);
            }
        } finally {
            level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 18);
            TCConfig.SERVER.wardedStone.set(old);
        }
        passed(test, "device-types-and-permissions");
    }

    @GameTest(template = "wand_test_empty")
    public static void ownedPearlCubeBoundsAndEntryTiming(GameTestHelper test) {
        var level = test.m_177100_();
        // A fixed x and z away from the test structure, at the structure's height, with the ward
        // placed at offset (5, 5, 5).
        var origin = new BlockPos(-24200, test.m_177449_(new BlockPos(3, 2, 3)).m_123342_(), -8200);
        var corner = origin.m_7918_(5, 5, 5);
        var outside = origin.m_7918_(6, 5, 5);
        level.m_7731_(corner, TCArcane.WARDED_GLASS.get().m_49966_(), 18);
        try {
            var inclusive = new ThrownEnderpearl(EntityType.f_20484_, level);
            // Coordinates of origin + 0.8 floor to origin, so the corner lies exactly five blocks
            // away on each axis and must still count.
            inclusive.m_6034_(origin.m_123341_() + 0.8, origin.m_123342_() + 0.8, origin.m_123343_() + 0.8);
            test.m_246336_(!level.m_7967_(inclusive) && inclusive.m_213877_(),
                "Inclusive five-block cube uses floored spawn coordinates");

            level.m_7731_(corner, Blocks.f_50016_.m_49966_(), 18);
            // Moving the ward to x + 6 puts it one block beyond the scanned cube.
            level.m_7731_(outside, TCArcane.WARDED_GLASS.get().m_49966_(), 18);
            var beyond = new ThrownEnderpearl(EntityType.f_20484_, level);
            beyond.m_146884_(Vec3.m_82512_(origin));
            test.m_246336_(level.m_7967_(beyond) && !beyond.m_213877_(),
                "Six-block axis distance lies outside ward");
            // Moving the already-added pearl next to the ward leaves it in place, since only joins
            // are checked.
            beyond.m_146884_(Vec3.m_82512_(outside.m_7494_()));
            test.m_246336_(!beyond.m_213877_(),
                "Moving an already-added pearl near ward is not a new join");
            beyond.m_146870_();

            level.m_7731_(outside, Blocks.f_50016_.m_49966_(), 18);
            // The block from TCArcane.WARDED at the corner must not stop pearls.
            level.m_7731_(corner, TCArcane.WARDED.get().m_49966_(), 18);
            var focus = new ThrownEnderpearl(EntityType.f_20484_, level);
            focus.m_146884_(Vec3.m_82512_(origin));
            test.m_246336_(level.m_7967_(focus) && !focus.m_213877_(),
                "Warding focus block is not old TileOwned");
            focus.m_146870_();

            // A plain block with a block entity at the same corner must not stop pearls either.
            level.m_7731_(corner, Blocks.f_50087_.m_49966_(), 18);
            var ordinary = new ThrownEnderpearl(EntityType.f_20484_, level);
            ordinary.m_146884_(Vec3.m_82512_(origin));
            test.m_246336_(level.m_7967_(ordinary) && !ordinary.m_213877_(),
                "Ordinary block entities do not ward pearls");
            ordinary.m_146870_();
        } finally {
            level.m_7731_(corner, Blocks.f_50016_.m_49966_(), 18);
            level.m_7731_(outside, Blocks.f_50016_.m_49966_(), 18);
        }
        passed(test, "cube-bounds-and-join-timing");
    }

    /**
     * Logs the name and marks the test successful, which is reached only if no assertion threw.
     */
    private static void passed(GameTestHelper test, String name) {
        VelleNix.LOGGER.info("Owned pearl server test PASS: {}", name);
        test.m_177412_();
    }
}
