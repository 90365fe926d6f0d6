/*
 * Game tests for how placed blocks resolve to scan targets. The first test places every state of
 * an explicit list of block families and checks each against the old item's legacy key, scan hash
 * and aspects, with node-bearing blocks keeping their phenomenon identity. It then requires a scan
 * rule for every mod block state whose item has a legacy recipe key. The second test wards several
 * blocks and checks that resolution, player targeting and a save/load round trip all keep the
 * pre-ward identity, aspects and name.
 */
package vellenix.content;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;
import net.minecraftforge.registries.ForgeRegistries;

import vellenix.VelleNix;
import vellenix.aspect.AspectAmounts;
import vellenix.aspect.item.BlockScanTargets;
import vellenix.aspect.item.ItemStackAspects;
import vellenix.aspect.item.LegacyItemMappings;
import vellenix.research.PlayerKnowledge;
import vellenix.research.ScanTargetResolver;
import vellenix.research.ScanTargetSelector;

@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class BlockScanCoverageServerTests {

    @GameTest(template = "wand_test_empty")
    public static void placedContentScanIdentitiesCoverAllStates(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        BlockPos position = helper.m_177449_(new BlockPos(2, 2, 2));
        int subrules = 0;
        // Mutable copy so the seven crystal cluster names can be appended, giving 32 families in
        // all.
        var explicit = new ArrayList<>(List.of(
                "amber_block", "arcane_bore", "arcane_bore_base", "arcane_ear", "arcane_lamp",
                "fertility_lamp", "growth_lamp", "levitator", "greatwood_log", "silverwood_log",
                "silverwood_node_log", "greatwood_leaves", "silverwood_leaves", "greatwood_sapling",
                "silverwood_sapling", "greatwood_planks", "silverwood_planks", "greatwood_slab",
                "silverwood_slab", "greatwood_stairs", "silverwood_stairs", "shimmerleaf",
                "cinderpearl", "vishroom", "mana_pod"));
        for (String aspect : List.of("air", "fire", "water", "earth", "order", "entropy", "mixed")) {
            explicit.add(aspect + "_crystal_cluster");
        }
        for (String name : explicit) {
            Block block = ForgeRegistries.BLOCKS.getValue(ResourceLocation.parse(
                    "thaumcraft:" + name));
            // Two placed blocks differ from their old item names. The node log maps to the plain
            // silverwood log, and the pod maps to the bean item.
            String oldItemName = name.equals("silverwood_node_log") ? "silverwood_log"
                    : name.equals("mana_pod") ? "mana_bean" : name;
            Item oldItem = ForgeRegistries.ITEMS.getValue(ResourceLocation.parse(
                    "thaumcraft:" + oldItemName));
            ItemStack old = new ItemStack(oldItem);
            var oldKey = LegacyItemMappings.identity()
                    .recipeKey("thaumcraft:" + oldItemName);
            // A missing aspect entry becomes an empty `AspectAmounts`, so blocks without aspects
            // must also resolve to empty values.
            AspectAmounts oldAspects = ItemStackAspects.resolve(old).orElseGet(AspectAmounts::new);
            for (var state : block.m_49965_().m_61056_()) {
                // Placing air first, then the state, replaces the block each time, so a state
                // equal to whatever was already there is still placed from scratch.
                level.m_7731_(position, Blocks.f_50016_.m_49966_(), 18);
                level.m_7731_(position, state, 18);
                helper.m_246336_(level.m_8055_(position).equals(state),
                        "Fixture retains state " + state);
                var mapping = BlockScanTargets.target(state).orElseThrow();
                helper.m_246336_(mapping.legacyKey().equals(oldKey),
                        "Picked state identity matches its old item form: " + state);
                var target = ScanTargetResolver.block(level, position).orElseThrow();
                // A block entity implementing `ScannableNode` changes the expected result: it must
                // resolve as a PHENOMENON identified by "NODE" plus its node id, not by the item
                // hash.
                if (level.m_7702_(position) instanceof ScannableNode node) {
                    helper.m_246336_(target.kind() == PlayerKnowledge.ScanKind.PHENOMENON
                                    && target.identity().orElseThrow().equals("NODE" + node.nodeId()),
                            "Node-bearing silverwood keeps node priority");
                } else {
                    helper.m_246336_(target.identity().orElseThrow().equals(
                                    Integer.toString(LegacyItemMappings.identity().scanHash(oldKey))),
                            "Placed state has old scan hash: " + state);
                    helper.m_246336_(target.aspects().view().equals(oldAspects.view()),
                            "Placed state has the plain picked item's ordered aspect values: " + state);
                }
                // Counts states checked, not families. The log line reports both totals.
                subrules++;
            }
        }
        for (var block : ForgeRegistries.BLOCKS) {
            ResourceLocation blockKey = ForgeRegistries.BLOCKS.getKey(block);
            // Skips other namespaces, blocks whose item is `Items.f_41852_`, the node jar, both
            // node block classes, and blocks whose item has no legacy recipe key. Everything left
            // must have a scan rule for every state.
            if (!blockKey.m_135827_().equals("thaumcraft")
                    || block.m_5456_() == Items.f_41852_ || block == TCArcane.NODE_JAR.get()
                    || block instanceof AuraNodeBlock || block instanceof EnergizedNodeBlock
                    || LegacyItemMappings.identity().recipeKey(ForgeRegistries.ITEMS.getKey(
                    block.m_5456_()).toString()) == null) continue;
            for (var state : block.m_49965_().m_61056_()) {
                helper.m_246336_(BlockScanTargets.target(state).isPresent(),
                        "All registered old item-bearing blocks have a scan rule: " + state);
            }
        }
        helper.m_246336_(BlockScanTargets.target(Blocks.f_271304_.m_49966_()).isPresent(),
                "Bundled modern vanilla table supplies cherry scan identity");
        VelleNix.LOGGER.info("PASS placedContentScanIdentitiesCoverAllStates: {} explicit families, {} states plus complete item-bearing block coverage",
                explicit.size(), subrules);
        helper.m_177412_();
    }

    @GameTest(template = "wand_test_empty")
    public static void wardedBlocksRetainScanIdentityValuesAndNames(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        BlockPos position = helper.m_177449_(new BlockPos(3, 2, 3));
        // A fake player with a random UUID supplies the viewpoint for `ScanTargetSelector` and
        // acts as the ward owner.
        var player = new FakePlayer(level, new GameProfile(
                UUID.randomUUID(), "WardScanAudit"));
        var states = new ArrayList<BlockState>();
        states.addAll(Blocks.f_49999_.m_49965_().m_61056_());
        states.addAll(Blocks.f_50090_.m_49965_().m_61056_());
        states.addAll(TCArcane.GREATWOOD_LOG.get().m_49965_().m_61056_());
        states.addAll(TCArcane.ARCANE_STONE_BRICKS.get().m_49965_().m_61056_());
        for (var state : states) {
            level.m_7731_(position, Blocks.f_50016_.m_49966_(), 18);
            level.m_7731_(position, state, 18);
            var before = ScanTargetResolver.block(level, position).orElseThrow();
            // Places the eye at the block's centre height, 3 blocks toward negative z. Yaw 0 with
            // pitch 0 looks straight along +z into the block.
            player.m_6034_(position.m_123341_() + 0.5,
                    position.m_123342_() + 0.5 - player.m_20192_(), position.m_123343_() - 3);
            player.m_146922_(0F);
            player.m_146926_(0F);
            // Captured before warding, so the displayed name can be compared with what targeting
            // shows after the ward replaces the block.
            var selectedBefore = ScanTargetSelector.select(player).orElseThrow();
            helper.m_246336_(WardedBlockEntity.protect(player, position),
                    "Actual ward protection accepts fixture " + state);
            var after = ScanTargetResolver.block(level, position).orElseThrow();
            var selectedAfter = ScanTargetSelector.select(player).orElseThrow();
            helper.m_246336_(before.continuity().equals(after.continuity())
                            && before.identity().equals(after.identity())
                            && before.aspects().view().equals(after.aspects().view()),
                    "Ward preserves old picked identity and values: " + state);
            helper.m_246336_(selectedBefore.name().equals(selectedAfter.name())
                            && selectedAfter.target().identity().equals(before.identity()),
                    "Actual targeting displays the protected item's name and identity");
            helper.m_246336_(after.clue().isPresent(),
                    "Ward retains the original research clue source");
            // The cast relies on `protect` having put a `WardedBlockEntity` at the position.
            // Reloading it from its own saved tag checks that the scan identity survives
            // persistence.
            var ward = (WardedBlockEntity) level.m_7702_(position);
            var saved = ward.m_187482_();
            ward.m_142466_(saved);
            helper.m_246336_(ScanTargetResolver.block(level, position).orElseThrow().identity()
                    .equals(before.identity()), "Persisted ward retains scan identity");
        }
        VelleNix.LOGGER.info("PASS wardedBlocksRetainScanIdentityValuesAndNames: {} original states",
                states.size());
        helper.m_177412_();
    }
}
