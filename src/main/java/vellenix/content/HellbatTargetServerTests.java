/*
 * Runs two server game tests for the hellbat wand focus. The first forces nearby chunks and then,
 * in one delayed callback, runs seven cycles. Each cycle builds a scene, casts a new wand, and
 * checks the bat count, the bat's target and the vis spent for each primal aspect, then removes
 * the scene. A finally block repeats that teardown and also restores the event listener, the PVP
 * flag, the cooldowns and the forced chunks. The second test compares the upgrade choices for
 * ranks 0 to 6 with fixed lists, then grants research entries one at a time to show that only
 * VAMPBAT opens the vampire upgrade.
 */
package vellenix.content;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import vellenix.VelleNix;
import vellenix.aspect.TCAspects;
import vellenix.research.KnowledgeSavedData;

@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class HellbatTargetServerTests {
    // Casts the hellbat focus across seven scenes: no target, a same-type blocker,
    // an in-range and an out-of-range target, a player target with PVP off and on,
    // and a target behind a wall. Only eligible casts may summon a bat and spend vis.
    @GameTest(template = "wand_test_empty", timeoutTicks = 100)
    public static void hellbatTargetExclusionRangePvpAndPayment(GameTestHelper helper) {
        var level = helper.m_177100_();
        var anchor = helper.m_177449_(new BlockPos(5, 20, 5));
        var owner = new FakePlayer(level, new GameProfile(UUID.randomUUID(), "BatTargets"));
        owner.m_20219_(Vec3.m_82539_(anchor));
        owner.m_146922_(0f);
        owner.m_146926_(0f);
        // Force the chunks spanning the owner and every target position.
        var forcedChunks = new ArrayList<ChunkPos>();
        // An arithmetic shift by 4 turns a block coordinate into a chunk index (floor division by
        // 16, also for negatives); z runs from anchor z to anchor z + 36 to reach targets up to 34
        // blocks out, so an anchor z of 100 gives cz 6 through 8.
        for (int cx = (anchor.m_123341_() - 2) >> 4; cx <= ((anchor.m_123341_() + 2) >> 4); cx++) {
            for (int cz = anchor.m_123343_() >> 4; cz <= ((anchor.m_123343_() + 36) >> 4); cz++) {
                // Only chunks for which the call returned true are recorded, and the finally block
                // releases just those.
                if (level.m_8602_(cx, cz, true)) forcedChunks.add(new ChunkPos(cx, cz));
            }
        }

        // All scene work happens in the callback given 20L, and every change it makes to the level
        // is undone in the finally block inside it.
        helper.m_177306_(20L, () -> {
            var scene = new ArrayList<Entity>();
            var bats = new ArrayList<FireBatEntity>();
            var walls = new HashMap<BlockPos, BlockState>();
            // Saved before any cycle toggles the server flag, so finally can put it back.
            boolean previousPvp = level.m_7654_().m_129799_();
            // Collects summoned bats that appear next to the owner.
            Consumer<EntityJoinLevelEvent> capture = event -> {
                // Counts only summoned bats within the 9.0 threshold of the owner; the per-cycle
                // checks rely on this list holding only bats that the cast produced.
                if (event.getLevel() == level
                        && event.getEntity() instanceof FireBatEntity bat
                        && bat.summoned() && bat.m_20280_(owner) < 9.0D) {
                    bats.add(bat);
                }
            };
            // Registered just before the cycles and unregistered in finally, so it is active only
            // while this test's casts run.
            MinecraftForge.EVENT_BUS.addListener(capture);
            try {
                for (int cycle = 0; cycle < 7; cycle++) {
                    LivingEntity target = null;
                    // Scenes by cycle: 0 nothing, 1 a blocker bat alone, 2 a blocker plus a mob at
                    // 31, 3 a mob at 34, 4 and 5 a player at 6 with the flag off and then on, 6 a
                    // mob at 6 behind a wall; only cycles 2 and 5 should summon.
                    boolean expectTarget = cycle == 2 || cycle == 5;
                    // Only cycle 5 sets the flag true, so the player target is rejected in cycle 4
                    // and accepted in cycle 5.
                    level.m_7654_().m_129997_(cycle == 5);
                    if (cycle == 1 || cycle == 2) {
                        var sameTypeAttacker = new FireBatEntity(TCEntities.FIRE_BAT.get(), level);
                        // Placed 3 blocks ahead of the owner's eye in cycles 1 and 2; in cycle 2
                        // the summoned bat must still pick the placed target over it.
                        sameTypeAttacker.m_20219_(owner.m_146892_().m_82520_(0.0D, -0.4D, 3.0D));
                        level.m_7967_(sameTypeAttacker);
                        scene.add(sameTypeAttacker);
                    }
                    if (cycle >= 2) {
                        target = cycle == 4 || cycle == 5
                                ? new FakePlayer(level, new GameProfile(UUID.randomUUID(), "BatPvpTarget"))
                                : EntityType.f_20557_.m_20615_(level);
                        // Cycle 2 lies within range, cycle 3 beyond it.
                        double x = cycle == 2 ? 31D : cycle == 3 ? 34D : 6D;
                        target.m_20219_(owner.m_20182_().m_82520_(0.0D, 0.0D, x));
                        // Fails the test at once if the target did not join the level, since the
                        // eligibility check would otherwise test an empty scene.
                        helper.m_246336_(level.m_7967_(target), "Target fixture joins world");
                        scene.add(target);
                    }
                    if (cycle == 6) {
                        for (int dy = 0; dy < 4; dy++) {
                            // Four blocks stacked at z + 3 sit between the owner and the target at
                            // z + 6, and the states they replace are kept in walls for
                            // restoration.
                            var pos = anchor.m_7918_(0, dy, 3);
                            walls.put(pos, level.m_8055_(pos));
                            level.m_7731_(pos, Blocks.f_50069_.m_49966_(), 2);
                        }
                    }

                    // A new wand each cycle gives every cast the same starting vis and focus.
                    var wand = TCItems.CASTING_WAND.get().create(
                            WandParts.Rod.GREATWOOD, WandParts.Cap.GOLD, false, true);
                    WandFocusItem.attach(wand, new ItemStack(TCItems.HELLBAT_FOCUS.get()));
                    owner.m_21008_(InteractionHand.MAIN_HAND, wand);
                    // Taken before the cast; for each aspect, the difference between it and the
                    // wand afterwards is the amount spent.
                    var expectedState = wand.m_41777_();
                    // Cleared before each cast so that a cooldown left by the previous cycle
                    // cannot block an eligible cast.
                    WandCooldowns.clear(owner);
                    wand.m_41682_(level, owner, InteractionHand.MAIN_HAND);

                    helper.m_246336_(bats.size() == (expectTarget ? 1 : 0),
                            "Summon eligibility scene=" + cycle);
                    if (expectTarget) {
                        // Checks that the one summoned bat aimed at the placed target rather than
                        // at the blocker bat.
                        helper.m_246336_(bats.get(0).m_5448_() == target,
                                "Excluded fire bat does not steal intended target");
                    }
                    // Only an eligible cast spends primal vis; rejected casts spend none.
                    for (var aspect : TCAspects.catalog().primals()) {
                        int expectedSpend = 0;
                        if (expectTarget) {
                            // An eligible cast must spend 200 ignis and 100 each of aer and
                            // perditio, and none of any other primal; a rejected cast expects 0
                            // for every aspect.
                            expectedSpend = switch (aspect.tag()) {
                                case "ignis" -> 200;
                                case "aer", "perditio" -> 100;
                                default -> 0;
                            };
                        }
                        helper.m_246336_(TCItems.CASTING_WAND.get().vis(expectedState, aspect)
                                        - TCItems.CASTING_WAND.get().vis(wand, aspect) == expectedSpend,
                                "Rejected target never pays: scene=" + cycle);
                    }

                    // Teardown at the end of each cycle keeps the entities and walls of one scene
                    // out of the next.
                    bats.forEach(Entity::m_146870_); bats.clear();
                    scene.forEach(Entity::m_146870_); scene.clear();
                    walls.forEach((pos, state) -> level.m_7731_(pos, state, 2)); walls.clear();
                }
                VelleNix.LOGGER.info("PASS hellbatTargetExclusionRangePvpAndPayment: seven no-target/same-type/31-34-range/PVP/wall scenes");
                helper.m_177412_();
            } finally {
                // Runs on both pass and failure; after a full pass the lists are already empty, so
                // it only needs to undo the listener, the flag, the cooldowns and the chunks.
                MinecraftForge.EVENT_BUS.unregister(capture);
                level.m_7654_().m_129997_(previousPvp);
                bats.forEach(Entity::m_146870_); scene.forEach(Entity::m_146870_);
                walls.forEach((pos, state) -> level.m_7731_(pos, state, 2));
                WandCooldowns.clear(owner);
                forcedChunks.forEach(c -> level.m_8602_(c.f_45578_, c.f_45579_, false));
            }
        });
    }

    @GameTest(template = "wand_test_empty")
    public static void hellbatUpgradeChoicesAndVampireResearchGate(GameTestHelper helper) {
        var player = new FakePlayer(helper.m_177100_(), new GameProfile(UUID.randomUUID(), "BatResearch"));
        var focus = TCItems.HELLBAT_FOCUS.get();
        var stack = new ItemStack(focus);
        // Each rank's choices are compared with List.equals, so the order of the upgrades matters
        // as well as which ones appear.
        for (int rank = 0; rank <= 6; rank++) {
            var expected = switch (rank) {
                case 1, 2, 4 -> List.of(FocusUpgrade.FRUGAL, FocusUpgrade.POTENCY);
                case 3 -> List.of(FocusUpgrade.FRUGAL, FocusUpgrade.POTENCY,
                        FocusUpgrade.BAT_BOMBS, FocusUpgrade.DEVIL_BATS);
                case 5 -> List.of(FocusUpgrade.FRUGAL, FocusUpgrade.POTENCY, FocusUpgrade.VAMPIRE_BATS);
                default -> List.<FocusUpgrade>of();
            };
            helper.m_246336_(focus.availableUpgrades(stack, rank).equals(expected), "Legacy rank choices " + rank);
            for (var upgrade : expected) {
                // With no research granted yet, every listed upgrade except VAMPIRE_BATS must
                // already be applicable at that rank.
                helper.m_246336_(focus.canApplyUpgrade(stack, player, upgrade, rank)
                        == (upgrade != FocusUpgrade.VAMPIRE_BATS),
                        "Only vampire requires extra research");
            }
        }
        // Grant research through the server-side knowledge store.
        var knowledge = KnowledgeSavedData.get(player.f_8924_);
        // The base focus entry is granted first and checked on its own, so the later unlock can be
        // credited to VAMPBAT alone.
        knowledge.update(player.m_20148_(), ignored -> 0,
                owned -> { owned.rememberResearch("FOCUSHELLBAT"); return null; });
        helper.m_246336_(!focus.canApplyUpgrade(stack, player, FocusUpgrade.VAMPIRE_BATS, 5),
                "Base focus research does not substitute VAMPBAT");
        // Adding VAMPBAT on top of the base entry must then turn the rank 5 vampire check to
        // allowed.
        knowledge.update(player.m_20148_(), ignored -> 0,
                owned -> { owned.rememberResearch("VAMPBAT"); return null; });
        helper.m_246336_(focus.canApplyUpgrade(stack, player, FocusUpgrade.VAMPIRE_BATS, 5),
                "Actual server knowledge unlocks vampire choice");
        VelleNix.LOGGER.info("PASS hellbatUpgradeChoicesAndVampireResearchGate: all ranks and absent/base/vampire knowledge");
        helper.m_177412_();
    }
}
