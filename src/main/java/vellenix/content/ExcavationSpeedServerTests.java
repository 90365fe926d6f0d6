/*
 * Checks, tick by tick, the exact tick on which excavation finishes for fifteen blocks at potency
 * 0, 1 and 3. For each case it recomputes the speed with the formula usingTick uses and counts in
 * float how many additions bring work from zero up to the block's hardness. It then runs one
 * locking tick plus that many ticks and asserts the block still stands, runs one more tick and
 * asserts the block is gone. Cleanup in finally removes the block, the block beneath it and any
 * dropped items.
 */
package vellenix.content;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import vellenix.VelleNix;

/** Checks excavation progress speed per material and potency against the real mining loop. */
@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class ExcavationSpeedServerTests {
    @GameTest(template = "wand_test_empty")
    public static void excavationLegacyMaterialSpeedAndObsidianMultiplier(GameTestHelper test) {
        ServerLevel level = test.m_177100_();
        BlockPos pos = test.m_177449_(new BlockPos(3, 3, 3));
        ExcavationFocusItem focus = TCItems.EXCAVATION_FOCUS.get();
        FakePlayer player = new FakePlayer(level, new GameProfile(UUID.randomUUID(), "ExcavationSpeed"));
        // Pitch 90 with the eye above pos makes the focus's ray hit the test block.
        player.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_() + 2, pos.m_123343_() + 0.5, 0, 90);
        // The first six and the last two blocks carry the fast material tag.
        Block[] blocks = {Blocks.f_50069_, Blocks.f_50493_, Blocks.f_50440_, Blocks.f_49992_, Blocks.f_50335_, Blocks.f_50080_, Blocks.f_50075_, Blocks.f_50074_, Blocks.f_50129_, Blocks.f_50127_, Blocks.f_50705_, Blocks.f_50058_, Blocks.f_50060_, TCArcane.THAUMIUM_BLOCK.get(), TCArcane.ARCANE_STONE.get()};
        int cases = 0;
        try {
            level.m_7731_(pos.m_7495_(), Blocks.f_50069_.m_49966_(), 2);
            for (int index = 0; index < blocks.length; index++) for (int potency : new int[]{0, 1, 3}) {
                Block block = blocks[index];
                BlockState state = block.m_49966_();
                // The assertion confirms the tag agrees with this index rule before any timing is
                // tested.
                boolean expectedFast = index < 6 || index >= 13;
                test.m_246336_(state.m_204336_(ExcavationFocusItem.FAST_MATERIAL) == expectedFast, "Observed legacy material tag " + block);
                level.m_7731_(pos, state, 2);
                ItemStack tool = new ItemStack(focus);
                // POTENCY is applied once for each rank from 1 up to potency, so potency 0 leaves
                // the focus bare.
                for (int rank = 1; rank <= potency; rank++) focus.applyUpgrade(tool, FocusUpgrade.POTENCY, rank);
                ItemStack stack = TCItems.CASTING_WAND.get().create(WandParts.Rod.GREATWOOD, WandParts.Cap.GOLD, false, true);
                WandFocusItem.attach(stack, tool);
                player.m_21008_(InteractionHand.MAIN_HAND, stack);
                // For example, a block that is not fast, at potency 3, gains 0.05 + 0.3 = 0.35 per
                // tick.
                float speed = expectedFast ? 0.25F + potency * 0.25F : 0.05F + potency * 0.1F;
                if (block == Blocks.f_50080_) speed *= 3F;
                float work = 0;
                int required = 0;
                // Counting with the same float additions reproduces usingTick's rounding; hardness
                // 1.5 at speed 0.5 passes 0.5, 1.0 and 1.5, so it needs 3 adds.
                while (work < state.m_60800_(level, pos)) { work += speed; required++; }
                focus.cast(stack, level, player, InteractionHand.MAIN_HAND, null);
                // One tick to lock the target, then exactly the adds needed to reach the hardness.
                for (int tick = 0; tick < 1 + required; tick++) focus.usingTick(stack, player, 10000 - tick);
                // After the lock tick and the required adds, work has reached hardness, but the
                // break only happens on the following tick.
                test.m_246336_(level.m_8055_(pos).m_60713_(block), "No early completion for material and potency " + block + " " + potency);
                focus.usingTick(stack, player, 9000);
                test.m_246336_(level.m_46859_(pos), "Completes at exact legacy progress boundary " + block + " " + potency);
                focus.release(stack, level, player, 0);
                cases++;
            }
        } finally {
            focus.release(player.m_21205_(), level, player, 0);
            level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 2);
            level.m_7731_(pos.m_7495_(), Blocks.f_50016_.m_49966_(), 2);
            level.m_45976_(ItemEntity.class, new AABB(pos).m_82400_(3.0)).forEach(Entity::m_146870_);
        }
        VelleNix.LOGGER.info("PASS excavationLegacyMaterialSpeedAndObsidianMultiplier: {} actual progress boundaries", cases);
        test.m_177412_();
    }
}
