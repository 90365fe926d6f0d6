/*
 * Two game tests for elemental prospecting. The first test edits blocks around a centre and takes
 * a prospecting snapshot. It checks the snapshot's bounds, sentinel values and ore values against
 * ScanTargetResolver. It then drives the pickaxe's real use callback through a survival fake
 * player and restores every edited block in a finally block. The second test round-trips a packet
 * through a buffer, then feeds decode a hand-built header whose count is too large. The helper
 * scan builds exact-offset predicates, and passed logs the named case before completing the test.
 */
package vellenix.content;

import com.mojang.authlib.GameProfile;

import io.netty.buffer.Unpooled;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import vellenix.VelleNix;
import vellenix.network.ElementalProspectingPacket;
import vellenix.research.ScanTargetResolver;

/** Behavioural tests for the finite prospecting snapshot and real item-use contract. */
@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class ElementalProspectingServerTests {
    /**
     * Every position edited below is first recorded in original, so the template area is put back
     * even when an assertion or the use call throws midway.
     */
    @GameTest(template = "wand_test_empty")
    public static void elementalProspectingSnapshotAndUse(GameTestHelper test) {
        ServerLevel level = test.m_177100_();
        BlockPos center = test.m_177449_(new BlockPos(3, 3, 3));
        LinkedHashMap<BlockPos, BlockState> original = new LinkedHashMap<>();
        // The assertions read these as the offsets (2,0,0), (4,0,0), (8,8,8), (9,0,0), (-2,0,0)
        // and (-4,0,0) from the centre. (9,0,0) sits one step past the radius-eight bound and must
        // not appear.
        List<BlockPos> changed = List.of(center, center.m_122030_(2), center.m_122030_(4), center.m_7918_(8, 8, 8),
                center.m_7918_(9, 0, 0), center.m_122025_(2), center.m_122025_(4));
        // States are captured before any write. Reading after the first setBlock would record the
        // test's own blocks instead of the template's.
        for (BlockPos pos : changed) original.put(pos, level.m_8055_(pos));
        try {
            // The same flag value 18 is used here and in the restore loop, so setup and cleanup
            // place blocks the same way.
            level.m_7731_(center, Blocks.f_50069_.m_49966_(), 18);
            level.m_7731_(center.m_122030_(2), Blocks.f_50069_.m_49966_(), 18);
            level.m_7731_(center.m_122030_(4), Blocks.f_49996_.m_49966_(), 18);
            level.m_7731_(center.m_7918_(8, 8, 8), Blocks.f_49995_.m_49966_(), 18);
            level.m_7731_(center.m_7918_(9, 0, 0), Blocks.f_50089_.m_49966_(), 18);
            level.m_7731_(center.m_122025_(2), Blocks.f_49990_.m_49966_(), 18);
            level.m_7731_(center.m_122025_(4), Blocks.f_49991_.m_49966_(), 18);

            // Marks carry offsets relative to center, not world coordinates, which is why the
            // checks below compare small signed numbers.
            List<ElementalProspecting.Mark> snapshot = ElementalProspecting.scan(level, center);
            // (2,0,0) holds the same block as the centre, so this check shows a solid block
            // between the centre and (4,0,0) does not hide the mark at (4,0,0).
            test.m_246336_(snapshot.stream().anyMatch(scan(4, 0, 0).and(mark -> mark.value() > 0)),
                    "Ore behind solid stone remains detectable");
            test.m_246336_(snapshot.stream().anyMatch(scan(8, 8, 8)),
                    "Snapshot includes all corners of the old seventeen-cube");
            // Any coordinate with magnitude above 8 fails this check, which covers the block
            // placed at (9,0,0).
            test.m_246336_(snapshot.stream().noneMatch(
                            mark -> Math.abs(mark.x()) > 8 || Math.abs(mark.y()) > 8 || Math.abs(mark.z()) > 8),
                    "No sample outside radius-eight cube");
            // The blocks at x = -2 and x = -4 must report the fixed values -5 and -10 rather than
            // an aspect total.
            test.m_246336_(snapshot.stream().anyMatch(mark -> mark.x() == -2 && mark.value() == -5)
                            && snapshot.stream().anyMatch(mark -> mark.x() == -4 && mark.value() == -10),
                    "Water and lava keep old sentinel values");
            test.m_246336_(snapshot.stream().noneMatch(scan(0, 0, 0)), "Ordinary stone is absent");

            // The (int) cast truncates the resolver's aspect total, so the snapshot value must
            // equal that truncated number exactly.
            int expectedIron = (int) ScanTargetResolver.block(level, center.m_122030_(4)).orElseThrow().aspects().total();
            Optional<ElementalProspecting.Mark> actual =
                    snapshot.stream().filter(scan(4, 0, 0)).findFirst();
            test.m_246336_(actual.orElseThrow().value() == expectedIron,
                    "Prospecting uses the actual block aspect definition");

            // Survival mode is set so the use callback charges durability. The check below expects
            // 5 damage after one use.
            FakePlayer player = new FakePlayer(level, new GameProfile(UUID.randomUUID(), "ProspectTest"));
            player.m_143403_(GameType.SURVIVAL);
            ItemStack pick = new ItemStack(TCItems.ELEMENTAL_PICKAXE.get());
            player.m_21008_(InteractionHand.MAIN_HAND, pick);
            // The simulated click hits the top face of the centre block, at that block's centre
            // point.
            UseOnContext context = new UseOnContext(player, InteractionHand.MAIN_HAND,
                    new BlockHitResult(Vec3.m_82512_(center), Direction.UP, center, false));
            InteractionResult result = pick.m_41720_().m_6225_(context);
            // Both conditions must hold: the callback returns PASS and the stack's damage rises
            // from 0 to exactly 5.
            test.m_246336_(result == InteractionResult.PASS && pick.m_41773_() == 5,
                    "Real use callback preserves five durability cost and PASS result");
            // The centre must still hold the block placed at setup, so the use only reads the
            // world.
            test.m_246336_(level.m_8055_(center).m_60713_(Blocks.f_50069_), "Prospecting does not mine its target");
        } finally {
            original.forEach((pos, state) -> level.m_7731_(pos, state, 18));
        }
        passed(test, "snapshot-and-use");
    }

    @GameTest(template = "wand_test_empty")
    public static void elementalProspectingPacketBounds(GameTestHelper test) {
        // The marks span the extremes -8 and 8 on each axis and the values -10, 0 and 20, so sign
        // and range handling are both exercised.
        ElementalProspectingPacket packet = new ElementalProspectingPacket(
                test.m_177100_().m_46472_().m_135782_(), new BlockPos(-15, -61, 20),
                List.of(new ElementalProspecting.Mark(-8, 8, 0, -10),
                        new ElementalProspecting.Mark(0, 0, 0, 0),
                        new ElementalProspecting.Mark(8, -8, 8, 20)));
        FriendlyByteBuf buffer = new FriendlyByteBuf(Unpooled.buffer());
        try {
            packet.encode(buffer);
            test.m_246336_(ElementalProspectingPacket.decode(buffer).equals(packet),
                    "Packet preserves signed offsets, liquid sentinels and ore values");
            // clear resets the read and write indexes, so the crafted header starts at position
            // zero of the same buffer.
            buffer.clear();
            buffer.m_130085_(packet.dimension());
            buffer.m_130064_(packet.center());
            // 4914 is one more than the 17 × 17 × 17 = 4913 positions a radius-eight cube holds.
            // No marks follow this count, so decode has to refuse it from the count alone.
            buffer.m_130130_(4914);
            boolean rejected = false;
            try {
                ElementalProspectingPacket.decode(buffer);
            } catch (IllegalArgumentException expected) {
                rejected = true;
            }
            test.m_246336_(rejected, "Oversized volume rejected before allocating marks");
        } finally {
            // The Netty buffer is released in finally so it is freed even when an assertion fails.
            buffer.release();
        }
        passed(test, "packet-bounds");
    }

    /**
     * Matches a mark only when all three offsets are equal. The value is ignored, so callers chain
     * .and(...) to test it.
     */
    private static Predicate<ElementalProspecting.Mark> scan(int x, int y, int z) {
        return mark -> mark.x() == x && mark.y() == y && mark.z() == z;
    }

    private static void passed(GameTestHelper test, String name) {
        VelleNix.LOGGER.info("Elemental prospecting PASS: {}", name);
        test.m_177412_();
    }
}
