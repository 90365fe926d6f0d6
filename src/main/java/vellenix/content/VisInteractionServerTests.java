/*
 * Two game tests for vis relays. The first places a relay and then a workbench charger on stone
 * and checks, for each hand and shard type, that a right-click with a shard tunes or clears the
 * colour, that repeating the click clears it, and that sneaking or an unrelated item leaves it
 * alone; it also checks that the wand cycles the colour without changing the wand. The second
 * links an energized node through two relays, saves the three entities to tags, removes them and
 * rebuilds them from those tags. It then checks that the network reconnects to the new instances
 * while the old source stays unusable.
 */
package vellenix.content;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import vellenix.VelleNix;
import vellenix.aspect.AspectAmounts;
import vellenix.aspect.TCAspects;

@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class VisInteractionServerTests {
  @GameTest(template = "wand_test_empty")
  public static void relayAndChargerShardAndWandInteractions(GameTestHelper test) {
    var level = test.m_177100_();
    var pos = test.m_177449_(new BlockPos(2, 2, 2));
    var player = new FakePlayer(level, new GameProfile(UUID.randomUUID(), "RelayInteraction"));
    player.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_() + 1, pos.m_123343_() + 0.5, 0F, 0F);
    var hit = new BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos, false);
    int cases = 0;
    try {
      level.m_7731_(pos.m_7495_(), Blocks.f_50069_.m_49966_(), 2);
      for (var block : new VisRelayBlock[] {TCArcane.VIS_RELAY.get(), TCArcane.WORKBENCH_CHARGER.get()}) {
        level.m_7731_(pos, block.m_49966_(), 2);
        var entity = (VisRelayBlockEntity)level.m_7702_(pos);
        for (var hand : InteractionHand.values())
          for (var shard : ShardType.values()) {
            // Each case starts uncoloured, so the expected value depends only on the shard used.
            entity.setAttunement(-1);
            player.m_21008_(hand, new ItemStack(TCItems.shard(shard), 3));
            // A copy of the held stack, used to show that the repeated click leaves the stack
            // unchanged.
            var before = player.m_21120_(hand).m_41777_();
            // A shard with metadata below 6 sets that value as the attunement; any other shard
            // leaves the relay uncoloured (-1).
            test.m_246336_(level.m_8055_(pos).m_60664_(level, player, hand, hit).m_19077_()
                && entity.attunement() == (shard.metadata() < 6 ? shard.metadata() : -1),
                "Shard chooses primal color or clears with balanced shard");
            // The same shard is used a second time; the check below expects this toggle back to
            // -1.
            level.m_8055_(pos).m_60664_(level, player, hand, hit);
            test.m_246336_(entity.attunement() == -1 && ItemStack.m_41728_(before, player.m_21120_(hand)),
                "Repeated same shard clears color without consuming shard");
            player.m_20260_(true);
            test.m_246336_(level.m_8055_(pos).m_60664_(level, player, hand, hit) == InteractionResult.PASS
                && entity.attunement() == -1, "Sneaking bypasses shard tuning");
            player.m_20260_(false);
            // The shard loop ends with the attunement at -1, so the wand cycle below starts from
            // the uncoloured state.
            cases++;
          }
        var wand = TCItems.CASTING_WAND.get().create(WandParts.Rod.WOOD, WandParts.Cap.IRON, false, true);
        player.m_21008_(InteractionHand.MAIN_HAND, wand);
        var before = wand.m_41777_();
        // Seven uses: steps 0 to 5 set attunement 0 to 5, and step 6 wraps to -1. The wand must
        // equal its copy after each use, so tuning spends no vis.
        for (int step = 0; step < 7; step++) {
          var context = new UseOnContext(player, InteractionHand.MAIN_HAND, hit);
          entity.onWandUseFirst(wand, context);
          test.m_246336_(entity.attunement() == (step < 6 ? step : -1)
                  && ItemStack.m_41728_(before, wand),
              "Wand cycles six colors then uncolored without spending vis");
        }
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42329_));
        test.m_246336_(level.m_8055_(pos).m_60664_(level, player,
                InteractionHand.MAIN_HAND, hit) == InteractionResult.PASS,
            "Unrelated item does not tune relay");
        // Clearing the position lets the next block type start with a fresh block entity.
        level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 2);
      }
      VelleNix.LOGGER.info("PASS relayAndChargerShardAndWandInteractions: "
          + "{} block/hand/shard cases, repeat and sneak plus two seven-step wand cycles", cases);
      test.m_177412_();
    } finally {
      level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 2);
      level.m_7731_(pos.m_7495_(), Blocks.f_50016_.m_49966_(), 2);
    }
  }

  @GameTest(template = "wand_test_empty")
  public static void visSavedEntitiesRebuildWithoutOldReferences(GameTestHelper test) {
    var level = test.m_177100_();
    var pos = test.m_177449_(new BlockPos(2, 2, 2));
    // Relay A is 6 blocks from the node and relay B is 12, in the same direction, so B can only
    // link through A.
    var aPos = pos.m_122030_(6);
    var bPos = pos.m_122030_(12);
    var air = TCAspects.catalog().require("aer");
    level.m_7731_(pos, TCArcane.ENERGIZED_NODE.get().m_49966_(), 2);
    for (var target : new BlockPos[] {aPos, bPos}) {
      level.m_7731_(target.m_7495_(), Blocks.f_50069_.m_49966_(), 2);
      level.m_7731_(target, TCArcane.VIS_RELAY.get().m_49966_(), 2);
    }
    var source = (EnergizedNodeBlockEntity)level.m_7702_(pos);
    // The node is given 100 aer as its vis budget.
    source.configure(new AspectAmounts().add(air, 100),
        AuraNodeType.NORMAL, null, "saved-source");
    source.tick();
    var a = (VisRelayBlockEntity)level.m_7702_(aPos);
    var b = (VisRelayBlockEntity)level.m_7702_(bPos);
    // Both relays use colour 2. The ticks run node, then A, then B, so each relay can find its
    // parent in the same pass.
    a.setAttunement(2); b.setAttunement(2); source.tickNetwork(); a.tickNetwork(); b.tickNetwork();
    try {
      // The drain point lies 2 blocks beyond B, so the 4 aer must flow through both relays.
      test.m_246336_(b.root() == source && VisNetwork.drain(level, bPos.m_122030_(2), air, 4) == 4,
          "Original saved chain supplies consumer");
      // Tags are taken before removal, so the restored entities start from the linked, coloured
      // state.
      var sourceTag = source.m_187482_();
      var aTag = a.m_187482_();
      var bTag = b.m_187482_();
      level.m_46747_(pos); level.m_46747_(aPos); level.m_46747_(bPos);
      // With the three instances removed, nothing may supply the consumer, even though the old
      // objects still exist.
      test.m_246336_(VisNetwork.drain(level, bPos.m_122030_(2), air, 1) == 0,
          "Removed entity instances cannot continue supplying");
      var restoredSource = new EnergizedNodeBlockEntity(pos, level.m_8055_(pos));
      restoredSource.m_142466_(sourceTag);
      level.m_151523_(restoredSource);
      var restoredA = new VisRelayBlockEntity(aPos, level.m_8055_(aPos));
      restoredA.m_142466_(aTag);
      level.m_151523_(restoredA);
      var restoredB = new VisRelayBlockEntity(bPos, level.m_8055_(bPos));
      restoredB.m_142466_(bTag);
      level.m_151523_(restoredB);
      // A freshly loaded relay has no parent until the network is ticked again.
      test.m_246336_(restoredB.parent() == null, "Deserialized entities have no stale parent reference");
      // The same node, A, B tick order as the first link lets the chain rebuild in one pass.
      restoredSource.tick(); restoredA.tickNetwork(); restoredB.tickNetwork();
      test.m_246336_(restoredA.parent() == restoredSource && restoredB.parent() == restoredA
          && restoredB.attunement() == 2, "Saved color and fresh entity instances rebuild topology");
      // The rebuilt node must supply 10 aer, while the removed node object must refuse even 1.
      test.m_246336_(VisNetwork.drain(level, bPos.m_122030_(2), air, 10) == 10
          && source.consumeVis(air, 1) == 0, "Rebuilt source supplies own budget while old instance remains invalid");
      VelleNix.LOGGER.info("PASS visSavedEntitiesRebuildWithoutOldReferences: entity NBT, removed references, "
          + "fresh source and two-relay reconstruction");
      test.m_177412_();
    } finally {
      // Clears the node and relays first, then the stone under each relay.
      for (var target : new BlockPos[] {pos, aPos, bPos}) level.m_7731_(target, Blocks.f_50016_.m_49966_(), 2);
      for (var target : new BlockPos[] {aPos, bPos}) level.m_7731_(target.m_7495_(), Blocks.f_50016_.m_49966_(), 2);
    }
  }
}
