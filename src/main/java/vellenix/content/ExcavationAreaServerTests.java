/*
 * One game test sweeps every combination of three focus ranks, five terra amounts and three
 * cancellation modes, 3 × 5 × 3 = 45 cases, against the excavation focus. Each case rebuilds a
 * stone target with air above, a different block to the north and stone elsewhere, casts from a
 * survival fake player, and installs a Forge break listener that may cancel the centre or the
 * neighbour breaks. It then checks which blocks broke and how much terra the wand has left, to
 * show when each charge is taken. The outer finally removes dropped items and clears the area.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import vellenix.VelleNix;

@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class ExcavationAreaServerTests {
    @GameTest(template = "wand_test_empty")
    public static void excavationAreaAndCancellationPreserveDebitOrder(final GameTestHelper test) {
        ServerLevel level = test.m_177100_(); BlockPos pos = test.m_177449_(new BlockPos(3, 3, 3));
        var focus = TCItems.EXCAVATION_FOCUS.get(); var player = new net.minecraftforge.common.util.FakePlayer(level, new com.mojang.authlib.GameProfile(java.util.UUID.randomUUID(), "ExcavationArea"));
        // The player stands two blocks above the centre, facing the target from above.
        player.m_143403_(net.minecraft.world.level.GameType.SURVIVAL); player.m_7678_(pos.m_123341_()+.5, pos.m_123342_()+2, pos.m_123343_()+.5, 0, 90); int cases=0;
        try { for (int rank=0; rank<=2; rank++) for (int earth : new int[]{0,14,15,30,45}) for (int cancel=0; cancel<3; cancel++) {
            // air above, a different block to the north, the same stone on every other side
            for (var side : Direction.values()) level.m_7731_(pos.m_121945_(side), side == Direction.UP ? Blocks.f_50016_.m_49966_() : side == Direction.NORTH ? Blocks.f_49995_.m_49966_() : Blocks.f_50069_.m_49966_(), 2);
            // Rank 1 gets one enlarge upgrade and rank 2 a second one, so rank is the number of
            // enlarge upgrades on the focus.
            level.m_7731_(pos, Blocks.f_50069_.m_49966_(), 2); var core = new ItemStack(focus); if (rank>0) focus.applyUpgrade(core, FocusUpgrade.ENLARGE, 2); if (rank>1) focus.applyUpgrade(core, FocusUpgrade.ENLARGE, 4);
            // The wand holds exactly earth units of terra, so the amount left after the cast shows
            // every debit.
            var wand = TCItems.CASTING_WAND.get().create(WandParts.Rod.GREATWOOD, WandParts.Cap.GOLD, false, true); wand.m_41784_().m_128405_("terra", earth); WandFocusItem.attach(wand, core); player.m_21008_(InteractionHand.MAIN_HAND, wand);
            // Mode 0 cancels nothing, mode 1 cancels only the centre break and mode 2 cancels
            // every other position; matching on level and player keeps unrelated break events
            // untouched.
            int mode=cancel; var inject = new java.util.function.Consumer<BlockEvent.BreakEvent>(){public void accept(BlockEvent.BreakEvent e){ if(e.getLevel()==level && e.getPlayer()==player && ((mode==1&&e.getPos().equals(pos)) || (mode==2&&!e.getPos().equals(pos)))) e.setCanceled(true);}};
            MinecraftForge.EVENT_BUS.addListener(inject); try {
                // Eight using ticks with a falling remaining count give the focus time to work
                // through the centre and its neighbours before release.
                focus.cast(wand, level, player, InteractionHand.MAIN_HAND, null); for(int i=0;i<8;i++) focus.usingTick(wand, player, 100-i);
                // The centre needs 15 terra and each neighbour 15 more, limited by rank, and
                // neighbours are expected only with no cancellation; for example earth 45 at rank
                // 2 gives min(2, 2) = 2, earth 30 at rank 2 gives 1, and earth 14 funds nothing.
                boolean center=earth>=15; int neighbors=center && mode==0 ? Math.min(rank,(earth-15)/15):0;
                // Only down, south, east and west are counted, since up is air and north holds a
                // different block. The terra check shows the centre is charged even when its break
                // is cancelled, for example earth 30 in mode 1 ends at 15.
                test.m_246336_(level.m_46859_(pos)==(center && mode!=1), "Main target permission and initial funding"); int removed=0; for (var side:new Direction[]{Direction.DOWN,Direction.SOUTH,Direction.EAST,Direction.WEST}) if(level.m_46859_(pos.m_121945_(side))) removed++; test.m_246336_(removed==neighbors,"One same-state neighbor per affordable rank; protected neighbors never charged"); test.m_246336_(level.m_8055_(pos.m_122012_()).m_60713_(Blocks.f_49995_),"Different neighbor block remains"); test.m_246336_(wand.m_41783_().m_128451_("terra")==earth-(center?15:0)-neighbors*15,"Center debited before cancellation, neighbor debited only after success"); cases++;
            } finally { MinecraftForge.EVENT_BUS.unregister(inject); focus.release(wand, level, player, 0); }
        }} finally { level.m_45976_(net.minecraft.world.entity.item.ItemEntity.class,new net.minecraft.world.phys.AABB(pos).m_82400_(3)).forEach(net.minecraft.world.entity.Entity::m_146870_); level.m_7731_(pos,Blocks.f_50016_.m_49966_(),2); for(var side:Direction.values()) level.m_7731_(pos.m_121945_(side),Blocks.f_50016_.m_49966_(),2); }
        // cases reaches 45 only if every combination ran without a failed check.
        VelleNix.LOGGER.info("PASS excavationAreaAndCancellationPreserveDebitOrder: {} rank/funding/Forge-cancel combinations", cases); test.m_177412_();
    }
}
