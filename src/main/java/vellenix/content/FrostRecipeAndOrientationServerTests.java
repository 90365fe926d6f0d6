/*
 * Game tests for the frost focus's arcane recipe and for the shard's orientation on each tick. The
 * first test fills a 3x3 grid and finds the loaded recipe whose id ends in focus_frost. It checks
 * the match, the result, the vis cost and the research gate, and that removing any single slot
 * breaks the match. The second test ticks shards with chosen velocities and previous yaws, then
 * compares pitch and yaw with values computed from the motion left after the tick.
 */
package vellenix.content;

import com.mojang.authlib.GameProfile;

import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.inventory.TransientCraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import vellenix.VelleNix;
import vellenix.aspect.TCAspects;

@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class FrostRecipeAndOrientationServerTests {
    @GameTest(template = "wand_test_empty")
    public static void frostAcquisitionMatchesLegacy(GameTestHelper test) {
        var level = test.m_177100_();
        var player = new FakePlayer(level, new GameProfile(UUID.randomUUID(), "FrostRecipe"));
        var crafting = new TransientCraftingContainer(player.f_36095_, 3, 3);
        for (int i = 0; i < 9; i++) {
            // Slot 4, the center, gets one item; the even slots 0, 2, 6 and 8 get water shards;
            // and the odd slots 1, 3, 5 and 7 get a third item.
            crafting.m_6836_(i, new ItemStack(i == 4 ? Items.f_42415_ : i % 2 == 0 ? TCItems.shard(ShardType.WATER) : Items.f_42692_));
        }
        var found = level.m_7465_().m_44013_(TCArcane.RECIPE_TYPE.get()).stream()
                .filter(candidate -> candidate.m_6423_().m_135815_().endsWith("focus_frost")).findFirst().orElseThrow();
        var result = found.m_5874_(crafting, level.m_9598_());
        test.m_246336_(found.m_5818_(crafting, level) && result.m_150930_(TCItems.FROST_FOCUS.get()) && result.m_41613_() == 1,
                "Actual four water shards, four quartz and diamond");
        var aspects = TCAspects.catalog();
        test.m_246336_(found.visCost(crafting).equals(Map.of(aspects.require("aqua"), 10, aspects.require("ordo"), 10, aspects.require("perditio"), 10)),
                "Exact acquisition cost");
        // The gate must pass for a lookup that accepts only FOCUSFROST and fail for one that
        // accepts nothing.
        test.m_246336_(found.unlocked(crafting, key -> key.equals("FOCUSFROST")) && !found.unlocked(crafting, key -> false),
                "Exact research gate");
        for (int i = 0; i < 9; i++) {
            var saved = crafting.m_8020_(i);
            // Each slot is emptied on its own and put back before the next one, so every check has
            // exactly one missing ingredient.
            crafting.m_6836_(i, ItemStack.f_41583_);
            test.m_246336_(!found.m_5818_(crafting, level), "Every ingredient required");
            crafting.m_6836_(i, saved);
        }
        VelleNix.LOGGER.info("PASS frostAcquisitionMatchesLegacy: loaded recipe, nine ingredients, research and vis");
        test.m_177412_();
    }

    @GameTest(template = "wand_test_empty")
    public static void frostOrientationUsesPostGravityMotionAndWrappedPreviousAngles(GameTestHelper test) {
        var level = test.m_177100_();
        var owner = new FakePlayer(level, new GameProfile(UUID.randomUUID(), "FrostAngles"));
        var pos = test.m_177449_(new BlockPos(3, 15, 3));
        owner.m_20219_(Vec3.m_82512_(pos));
        // 2 fragile flags × 4 velocities × 3 previous yaws = 24 cases.
        for (boolean fragile : new boolean[]{false, true}) for (var velocity : new Vec3[]{
                new Vec3(0, 0, 1), new Vec3(0.01, 0.2, -1), new Vec3(-0.01, -0.2, -1), new Vec3(1, 0, 0),
        }) for (float previous : new float[]{0, 179, -179}) {
            var shard = new FrostShardEntity(level, owner, 1f, 1, 0, fragile, false);
            shard.m_146884_(Vec3.m_82512_(pos));
            shard.m_20256_(velocity);
            shard.m_146922_(previous);
            shard.m_146926_(0);
            // The previous-tick fields are set as well, so the tick starts from a known previous
            // yaw and pitch.
            shard.f_19859_ = previous;
            shard.f_19860_ = 0;
            shard.m_8119_();
            var stored = shard.m_20184_();
            // Pitch is one fifth of atan2(vy, horizontal speed), taken from the motion stored
            // after the tick rather than the motion set before it.
            float expectedPitch = (float)Math.toDegrees(Math.atan2(stored.f_82480_, (float)stored.m_165924_())) * 0.2f;
            test.m_246336_(Math.abs(shard.m_146909_() - expectedPitch) < 1e-5,
                    "Pitch follows final velocity after gravity, not pre-gravity velocity");
            float currentYaw = (float)Math.toDegrees(Math.atan2(stored.f_82479_, stored.f_82481_));
            float previousYaw = shard.f_19859_;
            // Wrapping example: velocity (-0.01, -0.2, -1) gives a heading near -179.4, so a
            // previous yaw of 179 passes only if it comes back shifted by 360, to -181.
            test.m_246336_(Math.abs(currentYaw - previousYaw) < 180.001,
                    "Renderer previous yaw wraps beside target yaw");
            // Yaw moves one fifth of the way from the wrapped previous yaw to the heading: going
            // from -181 toward -179.4 gives about -180.7.
            test.m_246336_(Math.abs(shard.m_146908_() - (previousYaw + (currentYaw - previousYaw) * 0.2f)) < 1e-5,
                    "Legacy one-fifth yaw smoothing after wrapping");
            shard.m_146870_();
        }
        VelleNix.LOGGER.info("PASS frostOrientationUsesPostGravityMotionAndWrappedPreviousAngles: 24 gravity/heading/previous-angle cases");
        test.m_177412_();
    }
}
