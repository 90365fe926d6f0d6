/*
 * Game tests that depend on real world behaviour rather than manual callbacks. The first places a
 * relay item against each of the six faces of a support block. It checks the facing, the item
 * debit and that the relay breaks when the support is removed. The second places a node, a
 * workbench and a charger, then lets scheduled ticks fill a wand. It then removes the node and
 * checks that charging stops. A shared cleanup runnable resets the area and releases the chunk
 * only if this test forced it.
 */
package vellenix.content;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import vellenix.VelleNix;
import vellenix.aspect.Aspect;
import vellenix.aspect.AspectAmounts;
import vellenix.aspect.TCAspects;

@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class VisWorldTickServerTests {
    @GameTest(template = "wand_test_empty")
    public static void relayItemPlacesOnSixFacesAndBreaksWithoutSupport(GameTestHelper test) {
        // The support block sits at template-relative (3,3,3). Its six neighbours are the
        // placement targets.
        ServerLevel level = test.m_177100_(); BlockPos support = test.m_177449_(new BlockPos(3, 3, 3));
        // GameType.SURVIVAL is set so that using the item lowers the stack count, which the
        // one-item debit check relies on.
        FakePlayer player = new FakePlayer(level, new GameProfile(UUID.randomUUID(), "RelayPlace")); player.m_143403_(GameType.SURVIVAL);
        // The player stands 3/2/3 blocks from the support with zero rotation. That keeps the
        // player out of the target cells.
        player.m_7678_(support.m_123341_() + 3, support.m_123342_() + 2, support.m_123343_() + 3, 0F, 0F);
        try {
            for (Direction face : Direction.values()) {
                // The target is cleared and the support placed again on every pass, because the
                // previous pass removed the support.
                BlockPos target = support.m_121945_(face); level.m_7731_(target, Blocks.f_50016_.m_49966_(), 2); level.m_7731_(support, Blocks.f_50069_.m_49966_(), 2);
                // A stack of 2 is given so exactly one item must remain after a successful
                // placement.
                player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(TCArcane.VIS_RELAY.get(), 2));
                // The hit point is the support's centre moved half a block along the face normal.
                // For UP this is centre + 0.5 in y, which is on that face.
                BlockHitResult hit = new BlockHitResult(Vec3.m_82512_(support).m_82549_(Vec3.m_82528_(face.m_122436_()).m_82490_(0.5D)), face, support, false);
                InteractionResult result = player.m_21205_().m_41661_(new UseOnContext(player, InteractionHand.MAIN_HAND, hit));
                test.m_246336_(result.m_19077_() && level.m_8055_(target).m_60713_(TCArcane.VIS_RELAY.get()) && level.m_8055_(target).m_61143_(VisRelayBlock.FACING) == face, "Actual BlockItem places outward on " + face);
                test.m_246336_(player.m_21205_().m_41613_() == 1 && level.m_7702_(target) instanceof VisRelayBlockEntity, "One item consumed and relay BE created");
                // Flag 3 is used here, while other writes use 2. The assertion expects the relay
                // to disappear as a result of that neighbour update.
                level.m_7731_(support, Blocks.f_50016_.m_49966_(), 3); test.m_246336_(level.m_8055_(target).m_60795_(), "Neighbor update removes unsupported relay on " + face);
            }
            VelleNix.LOGGER.info("PASS relayItemPlacesOnSixFacesAndBreaksWithoutSupport: six actual item placements, orientation, item debit and support removal");
            test.m_177412_();
        } finally {
            for (Direction face : Direction.values()) level.m_7731_(support.m_121945_(face), Blocks.f_50016_.m_49966_(), 2);
            level.m_7731_(support, Blocks.f_50016_.m_49966_(), 2);
        }
    }

    @GameTest(template = "wand_test_empty", timeoutTicks = 100)
    public static void chargerNaturallyTicksAndStopsAfterSourceRemoval(GameTestHelper test) {
        ServerLevel level = test.m_177100_(); BlockPos table = test.m_177449_(new BlockPos(2, 2, 2)); BlockPos node = table.m_122030_(4);
        // Shifting right by 4 gives chunk coordinates, since chunks are 16 blocks wide. forced
        // stores the call's result, and cleanup passes false only when it was true.
        int cx = table.m_123341_() >> 4; int cz = table.m_123343_() >> 4; boolean forced = level.m_8602_(cx, cz, true);
        level.m_7731_(table, TCArcane.BLOCK.get().m_49966_(), 2); ArcaneWorkbenchBlockEntity workbench = (ArcaneWorkbenchBlockEntity) level.m_7702_(table);
        level.m_7731_(node, TCArcane.ENERGIZED_NODE.get().m_49966_(), 2); EnergizedNodeBlockEntity source = (EnergizedNodeBlockEntity) level.m_7702_(node);
        // Each primal gets 100 in the node's aura.
        AspectAmounts aura = new AspectAmounts(); for (Aspect aspect : TCAspects.catalog().primals()) aura.add(aspect, 100);
        source.configure(aura, AuraNodeType.NORMAL, null, "natural-charge");
        level.m_7731_(table.m_7494_(), TCArcane.WORKBENCH_CHARGER.get().m_49966_(), 2);
        ItemStack wand = TCItems.CASTING_WAND.get().create(WandParts.Rod.WOOD, WandParts.Cap.GOLD, false, true); int capacity = TCItems.CASTING_WAND.get().capacity(wand);
        // Every primal starts 40 short of capacity. By tick 60, world ticks alone must have filled
        // them.
        for (Aspect aspect : TCAspects.catalog().primals()) wand.m_41784_().m_128405_(aspect.tag(), capacity - 40);
        // The wand is put in workbench slot 10.
        workbench.m_6836_(10, wand);
        // Both scheduled callbacks share this cleanup. The first runs it only when it fails, so
        // the state is still in place for the tick-75 check.
        Runnable cleanup = () -> { workbench.m_6211_(); level.m_7731_(table.m_7494_(), Blocks.f_50016_.m_49966_(), 2); level.m_7731_(table, Blocks.f_50016_.m_49966_(), 2); level.m_7731_(node, Blocks.f_50016_.m_49966_(), 2); if (forced) level.m_8602_(cx, cz, false); };
        test.m_177306_(60, () -> {
            try {
                for (Aspect aspect : TCAspects.catalog().primals()) test.m_246336_(TCItems.CASTING_WAND.get().vis(wand, aspect) == capacity, "Natural world ticker fills all six primals without manual callbacks");
                // The node is removed and each primal is set 10 short. If the charger drew from a
                // missing source during the next 15 ticks, the tick-75 check would fail.
                level.m_7731_(node, Blocks.f_50016_.m_49966_(), 2); for (Aspect aspect : TCAspects.catalog().primals()) wand.m_41784_().m_128405_(aspect.tag(), capacity - 10);
            } catch (RuntimeException | AssertionError failure) { cleanup.run(); throw failure; }
        });
        // Here cleanup runs in finally on both pass and failure, because this is the last
        // callback.
        test.m_177306_(75, () -> { try {
            for (Aspect aspect : TCAspects.catalog().primals()) test.m_246336_(TCItems.CASTING_WAND.get().vis(wand, aspect) == capacity - 10, "Natural ticks cannot draw from removed source");
            VelleNix.LOGGER.info("PASS chargerNaturallyTicksAndStopsAfterSourceRemoval: world-only callbacks, six-primal fill and source-removal stop");
            test.m_177412_();
        } finally { cleanup.run(); } });
    }
}
