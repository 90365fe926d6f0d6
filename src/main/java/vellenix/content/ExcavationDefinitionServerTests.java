/*
 * A game test checks that the excavation focus aims along a ten-block ray from the eye that passes
 * fluids and stops on a solid block, and that the loaded arcane recipe for the focus matches the
 * expected ingredients, vis cost and research key. The recipe part fills a 3×3 crafting grid and
 * then blanks each slot in turn to show all nine are required. The finally block clears both cells
 * it placed blocks in.
 */
package vellenix.content;

import com.mojang.authlib.GameProfile;

import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.inventory.TransientCraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import vellenix.VelleNix;
import vellenix.aspect.TCAspects;

@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class ExcavationDefinitionServerTests {
    @GameTest(template = "wand_test_empty")
    public static void excavationRangeAndAcquisitionMatchLegacy(final GameTestHelper test) {
        ServerLevel level = test.m_177100_(); BlockPos pos = test.m_177449_(new BlockPos(3, 3, 3));
        FakePlayer player = new FakePlayer(level, new GameProfile(UUID.randomUUID(), "ExcavationRange"));
        try { level.m_7731_(pos, Blocks.f_50069_.m_49966_(), 2);
            // Eye height is subtracted so the eye sits level with the middle of the block; at 9.9
            // the ray must hit it and at 10.1 it must miss.
            for (double distance : new double[]{9.9,10.1}) { player.m_7678_(pos.m_123341_()-distance, pos.m_123342_()+.5-player.m_20192_(), pos.m_123343_()+.5, -90,0); BlockHitResult hit=ExcavationFocusItem.target(player); test.m_246336_((hit.m_6662_()==HitResult.Type.BLOCK)==(distance<10), "Ten-block ray from eye"); }
            // At four blocks away the target is in reach, leaving room for an obstacle between
            // player and target.
            player.m_7678_(pos.m_123341_()-4, pos.m_123342_()+.5-player.m_20192_(), pos.m_123343_()+.5, -90,0);
            // The cell two blocks from the target on the ray is filled with each block in turn;
            // for the first three the hit must still be the target, as the message says fluid is
            // ignored, and only the last must stop the ray at that cell.
            for (var block : new Block[]{Blocks.f_50016_,Blocks.f_49990_,Blocks.f_49991_,Blocks.f_50058_}) { level.m_7731_(pos.m_122025_(2), block.m_49966_(),2); BlockHitResult hit=ExcavationFocusItem.target(player); test.m_246336_(hit.m_6662_()==HitResult.Type.BLOCK && hit.m_82425_().equals(block==Blocks.f_50058_ ? pos.m_122025_(2):pos),"Fluid ignored, solid collision intercepts");}
            // Slot 4 is the centre, the even slots 0, 2, 6 and 8 take earth shards and the odd
            // slots 1, 3, 5 and 7 take the other item, giving four of each around the centre.
            var grid=new TransientCraftingContainer(player.f_36095_,3,3); for(int i=0;i<9;i++) grid.m_6836_(i,new ItemStack(i==4?Items.f_42616_:i%2==0?TCItems.shard(ShardType.EARTH):Items.f_42692_));
            // The recipe is found among the loaded recipes of the mod's type by its path suffix,
            // so the check covers the data as actually loaded.
            var recipe=level.m_7465_().m_44013_(TCArcane.RECIPE_TYPE.get()).stream().filter(r->r.m_6423_().m_135815_().endsWith("focus_excavation")).findFirst().orElseThrow(); test.m_246336_(recipe.m_5818_(grid,level)&&recipe.m_5874_(grid,level.m_9598_()).m_150930_(TCItems.EXCAVATION_FOCUS.get()),"Actual old four earth shards/four quartz/emerald recipe");
            // The vis cost is compared as a whole map, so an extra or missing aspect fails as
            // surely as a wrong amount.
            test.m_246336_(recipe.visCost(grid).equals(Map.of(TCAspects.catalog().require("terra"),20,TCAspects.catalog().require("perditio"),5,TCAspects.catalog().require("ordo"),5)),"Exact acquisition vis cost");
            test.m_246336_(recipe.unlocked(grid, k->k.equals("FOCUSEXCAVATION"))&&!recipe.unlocked(grid,k->false),"Exact research gate");
            // Each slot is emptied in turn, checked for a failed match and then put back, so every
            // later iteration starts from the full grid.
            for(int i=0;i<9;i++){var item=grid.m_8020_(i);grid.m_6836_(i,ItemStack.f_41583_);test.m_246336_(!recipe.m_5818_(grid,level),"All nine ingredients required");grid.m_6836_(i,item);}
        } finally { level.m_7731_(pos,Blocks.f_50016_.m_49966_(),2); level.m_7731_(pos.m_122025_(2),Blocks.f_50016_.m_49966_(),2); }
        VelleNix.LOGGER.info("PASS excavationRangeAndAcquisitionMatchLegacy: eye range/fluid/obstruction and loaded acquisition recipe/cost/research/nine missing-slot negatives"); test.m_177412_();
    }
}
