/*
 * Drives the excavation focus through cast and usingTick for a fake survival player placed two
 * blocks above an ore and looking straight down. It covers two ores, Silk Touch on or off and
 * Dowsing on or off, with sixteen rounds for each combination, and gives every round a fresh wand.
 * Each round checks that the block is gone, that exactly one single-item drop appeared, that its
 * kind matches the upgrades, and that only the terra value fell, by 15. The finally block releases
 * the focus and clears drops and the block even when an assertion fails.
 */
package vellenix.content;

import com.mojang.authlib.GameProfile;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import vellenix.VelleNix;
import vellenix.aspect.Aspect;
import vellenix.aspect.TCAspects;

/** Exercises the common server mining loop against a real world block and entity drops. */
@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class ExcavationMiningServerTests {
    @GameTest(template = "wand_test_empty")
    public static void excavationActualMiningDebitsOnlyLegacyEarthCost(GameTestHelper test) {
        ServerLevel level = test.m_177100_();
        BlockPos pos = test.m_177449_(new BlockPos(3, 3, 3));
        // Drops are searched in a box grown by 2 on every side of the ore.
        AABB all = new AABB(pos).m_82400_(2.0);
        FakePlayer player = new FakePlayer(level, new GameProfile(UUID.randomUUID(), "ExcavationAudit"));
        player.m_143403_(GameType.SURVIVAL);
        // Pitch 90 points the player's ray straight down onto pos.
        player.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_() + 2, pos.m_123343_() + 0.5, 0, 90);
        ExcavationFocusItem focus = TCItems.EXCAVATION_FOCUS.get();
        CastingWandItem wands = TCItems.CASTING_WAND.get();
        Aspect earth = TCAspects.catalog().require("terra");
        int cases = 0;
        try {
            // 2 ores × 2 × 2 flags gives 8 combinations, each run 16 times, so random drop
            // outcomes are exercised 128 times in all.
            for (Block ore : new Block[]{Blocks.f_49996_, Blocks.f_49995_}) for (boolean silk : new boolean[]{false, true}) for (boolean dowsing : new boolean[]{false, true}) {
                ItemStack tool = new ItemStack(focus);
                // Ranks 5 and 3 are the ranks whose upgradesForRank lists include Silk Touch and
                // Dowsing.
                if (silk) focus.applyUpgrade(tool, FocusUpgrade.SILK_TOUCH, 5);
                if (dowsing) focus.applyUpgrade(tool, FocusUpgrade.DOWSING, 3);
                for (int round = 0; round < 16; round++) {
                    // Items are cleared first so the drop count below sees only this round's
                    // output.
                    level.m_45976_(ItemEntity.class, all).forEach(Entity::m_146870_);
                    level.m_7731_(pos, ore.m_49966_(), 2);
                    ItemStack stack = wands.create(WandParts.Rod.GREATWOOD, WandParts.Cap.GOLD, false, true);
                    WandFocusItem.attach(stack, tool);
                    player.m_21008_(InteractionHand.MAIN_HAND, stack);
                    // This snapshot is taken before casting; the cost checks read aspect values
                    // from it by name.
                    CompoundTag before = stack.m_41783_().m_6426_();
                    focus.cast(stack, level, player, InteractionHand.MAIN_HAND, null);
                    // Tick the real use loop until the progress reaches the block's hardness.
                    for (int tick = 0; tick < 40 && !level.m_46859_(pos); tick++) focus.usingTick(stack, player, 100 - tick);
                    test.m_246336_(level.m_46859_(pos), "Real ray and progress finish old ore");
                    List<ItemEntity> drops = level.m_45976_(ItemEntity.class, all);
                    Item cluster = TCItems.cluster(ore == Blocks.f_49996_ ? ClusterType.IRON : ClusterType.GOLD);
                    test.m_246336_(drops.size() == 1 && drops.get(0).m_32055_().m_41613_() == 1, "One real world output");
                    ItemStack output = drops.get(0).m_32055_();
                    // With Silk Touch the ore's own item is expected; otherwise the ore's raw item
                    // is expected, or with Dowsing alone the matching cluster.
                    test.m_246336_(output.m_150930_(silk ? ore.m_5456_() : ore == Blocks.f_49996_ ? Items.f_151050_ : Items.f_151053_) || !silk && dowsing && output.m_150930_(cluster), "Raw metal or dowsing cluster; Silk Touch preserves ore");
                    // terra must end exactly 15 below the snapshot for every upgrade combination,
                    // and the loop below requires the other five aspects to be unchanged.
                    test.m_246336_(wands.vis(stack, earth) == before.m_128451_("terra") - 15, "Only completed block consumes base 15 earth, preserving old wand-top-level cost bug");
                    for (String temporary : new String[]{"aer", "ignis", "aqua", "ordo", "perditio"}) test.m_246336_(stack.m_41783_().m_128451_(temporary) == before.m_128451_(temporary), "Attached upgrades do not change erroneous top-level cost");
                    // Releasing between rounds clears this player's Progress, so each round begins
                    // with a target lock.
                    focus.release(stack, level, player, 0);
                    cases++;
                }
            }
        } finally {
            focus.release(player.m_21205_(), level, player, 0);
            level.m_45976_(ItemEntity.class, all).forEach(Entity::m_146870_);
            level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 2);
        }
        VelleNix.LOGGER.info("PASS excavationActualMiningDebitsOnlyLegacyEarthCost: {} real ray/progress/drop/cost cases", cases);
        test.m_177412_();
    }
}
