/*
 * Game tests for NodeJarCapture.convert, run against a 3x3x4 shell that build lays around a
 * configured aura node at the (1, 0, 1) cell of the grid. The first test makes each write in turn
 * report failure, then makes the final payment fail, then throws from the writer. After each of
 * these it calls assertRestored against an NBT snapshot taken before any attempt. It ends with one
 * successful capture and checks the charge count, the stored vis, identity and modifier, and that
 * the shell is gone. The second test captures, breaks the jar into its drop, places that drop
 * through the item's own placement method, and releases it with the casting wand, checking that
 * identity and current vis survive each step.
 */
package vellenix.content;

import com.mojang.authlib.GameProfile;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import vellenix.aspect.Aspect;
import vellenix.aspect.AspectAmounts;
import vellenix.aspect.TCAspects;

/** Physical identity, rollback, conversion, charging, and transport for captured nodes. */
@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class NodeJarCaptureServerTests {
    private NodeJarCaptureServerTests() {}

    @GameTest(template = "wand_test_empty")
    public static void everyFailedWriteRestoresShellAndFullNodeData(GameTestHelper test) {
        ServerLevel level = test.m_177100_();
        BlockPos origin = test.m_177449_(new BlockPos(2, 2, 2));
        BlockPos node = origin.m_7918_(1, 0, 1);
        build(test, origin);
        AuraNodeBlockEntity original = (AuraNodeBlockEntity) level.m_7702_(node);
        // Snapshot taken after build and before the first convert call; every rollback check
        // compares the node's full tag against it, so it must predate all attempts.
        CompoundTag before = original.m_187482_();
        // PALE is passed instead of the node's own BRIGHT modifier, and the later assertion
        // expects PALE in the jar, so the jar's modifier comes from this data rather than from the
        // node.
        NodeJarData captured = new NodeJarData(original.aspects(), original.nodeType(), AuraNodeModifier.PALE,
                original.nodeId());
        // A one-element array so the lambdas can count payments; it is shared across all attempts,
        // so it can prove that no failed write ever paid.
        int[] charges = {0};
        // The grid build fills has 36 cells (35 shell blocks plus the node cell), and each
        // iteration fails a different one of up to 36 writes.
        for (int failAt = 1; failAt <= 36; failAt++) {
            // Copy of the loop variable, because the lambda needs an effectively final value.
            int attempt = failAt;
            int[] writes = {0};
            test.m_246336_(!NodeJarCapture.convert(level, origin, captured, () -> {
                charges[0]++;
                return true;
            }, (position, state) -> {
                boolean wrote = level.m_7731_(position, state, 18);
                // The real write always happens first, and the counter always advances; only the
                // attempt-th call reports false. With attempt 3, for example, calls 1 and 2 return
                // the real result, and call 3 returns false even though its block was written, so
                // convert has to undo a write that did land.
                return ++writes[0] != attempt && wrote;
            }), "Capture must reject failed write " + failAt);
            // Also resets the state for the next iteration, since each attempt starts from
            // whatever the rollback left behind.
            assertRestored(test, origin, before);
        }
        // A failed write must stop convert before the payment callback runs.
        test.m_246336_(charges[0] == 0, "Failed shell writes must never charge vis");
        // All writes succeed here and only the payment refuses, so convert must reverse writes it
        // had already completed.
        test.m_246336_(!NodeJarCapture.convert(level, origin, captured, () -> false,
                (position, state) -> level.m_7731_(position, state, 18)),
                "A failed final payment must roll back the complete conversion");
        assertRestored(test, origin, before);
        boolean[] thrown = {false};
        try {
            // The writer writes and then throws; the test expects the exception to escape convert,
            // and the assertRestored call below checks that rollback still happened.
            NodeJarCapture.convert(level, origin, captured, () -> true, (position, state) -> {
                level.m_7731_(position, state, 18);
                throw new IllegalArgumentException("injected capture interruption");
            });
        } catch (IllegalArgumentException expected) {
            thrown[0] = true;
        }
        test.m_246336_(thrown[0], "Unexpected exceptions must remain visible after rollback");
        assertRestored(test, origin, before);
        // Counter is still 0 from the failing runs, so a single payment here brings it to exactly
        // 1.
        test.m_246336_(NodeJarCapture.convert(level, origin, captured, () -> {
            charges[0]++;
            return true;
        }, (position, state) -> level.m_7731_(position, state, 18)), "A restored structure must accept a subsequent capture");
        test.m_246336_(charges[0] == 1, "A successful conversion must charge once");
        NodeJarBlockEntity jar = (NodeJarBlockEntity) level.m_7702_(node);
        Aspect air = TCAspects.catalog().require("aer");
        // 31 is the 40 configured in build minus the 9 taken there; the base also being 31 shows
        // the jar keeps current vis as its base, not the old capacity of 40.
        test.m_246336_(jar.aspects().amount(air) == 31 && jar.base().amount(air) == 31
                && jar.contents().modifier() == AuraNodeModifier.PALE
                && jar.nodeId().equals("capture-identity"),
                "Capture must preserve current vis and identity, using the selected degraded modifier");
        // Walks the same cells build filled, skipping the node cell, which now holds the jar.
        for (int y = 0; y < 4; y++) {
            for (int x = 0; x < 3; x++) {
                for (int z = 0; z < 3; z++) {
                    BlockPos shell = origin.m_7918_(x, 2 - y, z);
                    if (!shell.equals(node)) {
                        test.m_246336_(level.m_8055_(shell).m_60795_(),
                                "Successful capture must consume all 35 shell blocks");
                    }
                }
            }
        }
        test.m_177412_();
    }

    /**
     * Captures with the node's own modifier (BRIGHT), then carries the node from jar block to
     * dropped item, to placed block, to released node.
     */
    @GameTest(template = "wand_test_empty")
    public static void capturedNodeSurvivesDropPlacementAndWandRelease(GameTestHelper test) {
        ServerLevel level = test.m_177100_();
        BlockPos origin = test.m_177449_(new BlockPos(2, 2, 2));
        BlockPos node = origin.m_7918_(1, 0, 1);
        build(test, origin);
        AuraNodeBlockEntity original = (AuraNodeBlockEntity) level.m_7702_(node);
        NodeJarData captured = new NodeJarData(original.aspects(), original.nodeType(), original.nodeModifier(),
                original.nodeId());
        test.m_246336_(NodeJarCapture.convert(level, origin, captured, () -> true,
                (position, state) -> level.m_7731_(position, state, 18)), "Capture must succeed");
        NodeJarBlockEntity jar = (NodeJarBlockEntity) level.m_7702_(node);
        FakePlayer owner = new FakePlayer(level, new GameProfile(UUID.randomUUID(), "NodeJarTest"));
        // Drops are computed from the jar's state and entity without breaking anything; exactly
        // one NODE_JAR stack is expected.
        List<ItemStack> drops = Block.m_49869_(jar.m_58900_(), level, node, jar);
        test.m_246336_(drops.size() == 1 && drops.get(0).m_150930_(TCItems.NODE_JAR.get()),
                "Breaking a captured node must yield one portable jar");
        ItemStack portable = drops.get(0);
        Aspect air = TCAspects.catalog().require("aer");
        // The node cell is cleared and the cell below gets a solid block, so a hit on that block's
        // top face resolves placement into the node cell.
        level.m_7731_(node, Blocks.f_50016_.m_49966_(), 18);
        level.m_7731_(node.m_7495_(), Blocks.f_50069_.m_49966_(), 18);
        owner.m_21008_(InteractionHand.MAIN_HAND, portable);
        BlockHitResult hit = new BlockHitResult(Vec3.m_82512_(node.m_7495_()), Direction.UP, node.m_7495_(), false);
        BlockPlaceContext placement = new BlockPlaceContext(owner, InteractionHand.MAIN_HAND, portable, hit);
        // Goes through NodeJarItem's placement override rather than writing the block directly, so
        // the item's tag-to-entity path is what gets tested.
        test.m_246336_(TCItems.NODE_JAR.get().m_40576_(placement).m_19077_(),
                "Portable jar must place through the actual item path");
        test.m_246336_(level.m_7702_(node) instanceof NodeJarBlockEntity,
                "Placement must create the jar entity");
        NodeJarBlockEntity placed = (NodeJarBlockEntity) level.m_7702_(node);
        // 31 again, so the payload carried by the item matches what the jar held.
        test.m_246336_(placed.aspects().amount(air) == 31 && placed.nodeId().equals("capture-identity"),
                "Placement must load the portable payload");
        ItemStack wand = new ItemStack(TCItems.CASTING_WAND.get());
        owner.m_21008_(InteractionHand.MAIN_HAND, wand);
        UseOnContext use = new UseOnContext(owner, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.m_82512_(node), Direction.UP, node, false));
        test.m_246336_(TCItems.CASTING_WAND.get().onItemUseFirst(wand, use).m_19077_(),
                "Wand dispatch must release a placed node jar");
        AuraNodeBlockEntity released = (AuraNodeBlockEntity) level.m_7702_(node);
        // BRIGHT is the modifier captured here; a base of 31 confirms that release does not bring
        // back the configured 40.
        test.m_246336_(released.base().amount(air) == 31 && released.aspects().amount(air) == 31
                && released.nodeModifier() == AuraNodeModifier.BRIGHT
                && released.nodeId().equals("capture-identity"),
                "Full transport must retain identity and current vis, not restore the old 40-vis capacity");
        test.m_177412_();
    }

    /**
     * The top layer of the grid is slabs, TOP at even x (0 and 2) and BOTTOM at x 1, so rollback
     * has an exact half to preserve; the three layers below are a second block. The node then
     * replaces the (1, 0, 1) cell.
     */
    private static void build(GameTestHelper test, BlockPos origin) {
        ServerLevel level = test.m_177100_();
        for (int y = 0; y < 4; y++) {
            for (int x = 0; x < 3; x++) {
                for (int z = 0; z < 3; z++) {
                    level.m_7731_(origin.m_7918_(x, 2 - y, z), y == 0
                            ? Blocks.f_50398_.m_49966_()
                                    .m_61124_(SlabBlock.f_56353_, x % 2 == 0 ? SlabType.TOP : SlabType.BOTTOM)
                            : Blocks.f_50058_.m_49966_(), 18);
                }
            }
        }
        BlockPos node = origin.m_7918_(1, 0, 1);
        level.m_7731_(node, TCArcane.AURA_NODE.get().m_49966_(), 18);
        AuraNodeBlockEntity entity = (AuraNodeBlockEntity) level.m_7702_(node);
        Aspect air = TCAspects.catalog().require("aer");
        entity.configure(new AspectAmounts().add(air, 40), AuraNodeType.PURE, AuraNodeModifier.BRIGHT,
                "capture-identity", false);
        // Taking 9 leaves current vis at 31 against a configured 40, which lets the tests tell
        // current vis apart from capacity.
        entity.take(air, 9);
    }

    /**
     * Three checks: NodeJarCapture.matches accepts the structure again, each top-layer slab keeps
     * the half build gave it, and the node's tag equals the snapshot.
     */
    private static void assertRestored(GameTestHelper test, BlockPos origin, CompoundTag expectedNode) {
        test.m_246336_(NodeJarCapture.matches(test.m_177100_(), origin), "Failure must leave a complete capturable structure");
        for (int x = 0; x < 3; x++) {
            for (int z = 0; z < 3; z++) {
                test.m_246336_(test.m_177100_().m_8055_(origin.m_7918_(x, 2, z)).m_61143_(SlabBlock.f_56353_)
                        == (x % 2 == 0 ? SlabType.TOP : SlabType.BOTTOM), "Rollback must retain exact slab state");
            }
        }
        BlockEntity node = test.m_177100_().m_7702_(origin.m_7918_(1, 0, 1));
        // Whole-tag equality, so any changed field, including the capacity of 40, fails the test.
        test.m_246336_(node.m_187482_().equals(expectedNode),
                "Rollback must restore the complete node NBT, including its original capacity");
    }
}
