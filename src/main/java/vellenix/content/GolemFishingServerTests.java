/*
 * Game test that drives GolemFishGoal by hand on a prepared pool. It checks a real cast, a forced
 * doubled and smelted catch, cancelling by pausing, a recast, and the bobber going away once its
 * golem is removed. Block states are saved before editing, and entities and blocks are restored in
 * the finally block even when an assertion fails.
 */
package vellenix.content;

import java.util.LinkedHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import vellenix.VelleNix;

@GameTestHolder("thaumcraft") @PrefixGameTestTemplate(false)
public class GolemFishingServerTests {
    @GameTest(template = "wand_test_empty")
    public static void golemFishingCastCatchAndCancel(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_(); BlockPos center = helper.m_177449_(new BlockPos(4, 6, 4));
        LinkedHashMap<BlockPos, BlockState> original = new LinkedHashMap<>();
        AABB search = new AABB(center).m_82400_(16);
        var golem = TCEntities.GOLEM.get().m_20615_(level); GolemFishGoal goal = null;
        try {
            // Water layer with air above it, original states kept for restoring
            BlockPos.m_121940_(center.m_7918_(-2, 0, -2), center.m_7918_(2, 1, 2)).forEach(position -> {
                BlockPos immutable = position.m_7949_(); original.put(immutable, level.m_8055_(immutable));
                level.m_7731_(immutable, immutable.m_123342_() == center.m_123342_() ? Blocks.f_49990_.m_49966_() : Blocks.f_50016_.m_49966_(), 3);
            });
            var configuration = new GolemConfiguration(GolemMaterial.THAUMIUM, true);
            // Upgrade 0 gives the extra-catch chance and upgrade 2 the recipe step that the
            // assertions below rely on.
            helper.m_246336_(configuration.installCore(GolemCoreType.FISH) && configuration.installUpgrade(0) && configuration.installUpgrade(2), "Fishing core and air/fire upgrades install");
            // The golem is placed two blocks above the water at home, inside the search radius.
            golem.state().configure(configuration); golem.state().home(center, Direction.UP); golem.m_6034_(center.m_123341_()+.5, center.m_123342_()+2, center.m_123343_()+.5);
            goal = new GolemFishGoal(golem); cast(helper, golem, goal);
            var bobbers = level.m_45976_(GolemBobberEntity.class, search);
            helper.m_246336_(bobbers.size() == 1 && bobbers.get(0).fisher() == golem, "Actual cast creates one float linked to its golem");
            // m_8056_ is called by hand because the test drives the goal lifecycle directly.
            var floatEntity = bobbers.get(0); goal.m_8056_(); helper.m_246336_(goal.m_8045_(), "Cast enters waiting state");
            // Search for a level seed whose next draws give a bite and a doubled catch
            long seed = -1; for (long candidate = 0; candidate < 1_000_000L; candidate++) {
                var preview = RandomSource.m_216335_(candidate);
                if (preview.m_188501_() < configuration.strength()*.000_15F && preview.m_188503_(10) == 0 && preview.m_188501_() > .5F && preview.m_188503_(100) < 85) { seed = candidate; break; }
            }
            // Seeding the level random just before one tick makes the catch repeatable.
            helper.m_246336_(seed >= 0, "Bounded deterministic bite seed found"); level.f_46441_.m_188584_(seed); goal.m_8037_();
            var catches = level.m_45976_(ItemEntity.class, search);
            helper.m_246336_(catches.size() == 2, "Air upgrade creates exactly two real item entities");
            helper.m_246336_(catches.stream().anyMatch(item -> item.m_32055_().m_150930_(Items.f_42530_) || item.m_32055_().m_150930_(Items.f_42531_)), "Fire upgrade uses actual smelting recipe for the fish");
            helper.m_246336_(catches.stream().allMatch(item -> item.m_32055_().m_41613_() == 1 && item.m_32063_() && item.m_20094_() > 0 && item.m_20184_().m_82556_() > 0), "Catches preserve quantity, pickup delay, ignition and thrown motion");
            helper.m_246336_(floatEntity.m_213877_() && !goal.m_8045_(), "Successful catch removes the float and ends the task");
            // m_8041_ sets ticks to -1 so that m_8036_ will cast again; ticks can still be
            // positive after a catch.
            goal.m_8041_(); cast(helper, golem, goal); goal.m_8056_(); var interrupted = level.m_45976_(GolemBobberEntity.class, search).get(0);
            // Pausing makes m_8045_ fail; m_8041_ then discards the live bobber, which the next
            // assertion checks.
            golem.state().paused(true); helper.m_246336_(!goal.m_8045_(), "Pausing interrupts fishing"); goal.m_8041_();
            helper.m_246336_(interrupted.m_213877_(), "Interrupted task retrieves the float");
            golem.state().paused(false); cast(helper, golem, goal);
            // After the owner is removed, one bobber tick must remove the orphan.
            var orphan = level.m_45976_(GolemBobberEntity.class, search).get(0); golem.m_146870_(); orphan.m_8119_();
            helper.m_246336_(orphan.m_213877_(), "Float disappears when its owner is removed");
        } finally {
            if (goal != null) goal.m_8041_(); if (golem != null) golem.m_146870_(); level.m_45976_(GolemBobberEntity.class, search).forEach(GolemBobberEntity::m_146870_); level.m_45976_(ItemEntity.class, search).forEach(ItemEntity::m_146870_); original.forEach((position, state) -> level.m_7731_(position, state, 3));
        }
        // Success is reported only after cleanup, so a passing run leaves the area restored.
        VelleNix.LOGGER.info("Golem fishing PASS: cast-double-catch-smelting-cancel-recast-owner-removal"); helper.m_177412_();
    }
    private static void cast(GameTestHelper helper, GolemEntity golem, GolemFishGoal goal) {
        // find draws from the golem's own random, so reseeding it 0..999 retries placement. Tick
        // count 0 passes the work-delay modulo for any delay.
        golem.f_19797_ = 0; for (int seed = 0; seed < 1_000; seed++) { golem.m_217043_().m_188584_(seed); if (goal.m_8036_()) return; }
        helper.m_177284_("Fishing failed to find the prepared pool in 1000 casts");
    }
}
