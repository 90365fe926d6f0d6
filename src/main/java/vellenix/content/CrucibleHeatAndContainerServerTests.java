/*
 * Sweeps a crucible's one-tick heat change over the heat source below it, zero to four bellows
 * beside it, water and starting heat. It then checks that using a bottle or a bucket on the
 * crucible fills it to 1000 mB. Each heat case rebuilds the neighbouring blocks, reloads the
 * crucible's state through reset, runs one tick and compares the result against a closed formula.
 * The container cases give a fake player in survival or creative a held item and call the block's
 * use handler. The finally block clears every block the test placed.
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
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import vellenix.VelleNix;

@PrefixGameTestTemplate(false)
@GameTestHolder("thaumcraft")
public class CrucibleHeatAndContainerServerTests
{
    @GameTest(template = "wand_test_empty")
    public static void crucibleWorldHeatAndContainersMatchLegacyRules(GameTestHelper test)
    {
        ServerLevel level=test.m_177100_();
        BlockPos pos=test.m_177449_(new BlockPos(2,2,2));
        level.m_7731_(pos,TCArcane.CRUCIBLE.get().m_49966_(),2);
        CrucibleBlockEntity crucible=(CrucibleBlockEntity)level.m_7702_(pos);
        Direction[] horizontal={Direction.NORTH,Direction.SOUTH,Direction.WEST,Direction.EAST};
        int cases=0;
        try
        {
            level.m_7731_(pos.m_6625_(2),Blocks.f_50069_.m_49966_(),2);
            // 4 sources × 5 bellows counts × 2 water amounts × 4 heats gives 160 heat cases,
            // tallied in cases for the log line.
            for(Block source : List.of(Blocks.f_50083_,Blocks.f_49991_,
                    (Block)TCArcane.NITOR.get(),Blocks.f_50069_)) for(int bellows=0;bellows<=4;bellows++)
            {
                level.m_7731_(pos.m_7495_(),source.m_49966_(),2);
                // The first bellows-count horizontal neighbours get upward-facing bellows, and the
                // rest are set to the block used in cleanup, so bellows from a larger earlier
                // count do not linger.
                for(int i=0;i<4;i++)
                    level.m_7731_(pos.m_121945_(horizontal[i]),i<bellows
                            ?TCArcane.BELLOWS.get().m_49966_().m_61124_(
                                BellowsBlock.FACING,Direction.UP)
                            :Blocks.f_50016_.m_49966_(),2);
                // Blocks are placed under each side cell before the check that the source block
                // below the crucible is still in place.
                for(Direction side : horizontal)
                    level.m_7731_(pos.m_121945_(side).m_7495_(),Blocks.f_50330_
                            .m_49966_(),2);
                test.m_246336_(level.m_8055_(pos.m_7495_()).m_60713_(source),
                        "Heat-source fixture survives neighbor shape updates");

                for(int water : new int[]{0,1000}) for(int heat : new int[]{0,150,199,200})
                {
                    reset(crucible,heat,water);
                    crucible.tick();
                    // With no water, or with the last source, which gives no heat, heat falls by 1
                    // and stops at 0. Otherwise heat below 200 rises by 1 plus 2 per bellows, and
                    // heat of 200 stays put. For example, 199 with 3 bellows becomes 199 + 1 + 6 =
                    // 206, because the cap is tested only before adding.
                    int expected=water==0||source==Blocks.f_50069_?Math.max(0,heat-1)
                            :heat<200?heat+1+2*bellows:heat;
                    test.m_246336_(crucible.contents().heat()==expected,
                            "World heat source/bellows/water boundary: "
                            +source+" "+bellows+" "+heat+" "+water);
                    // Boiling is strictly above 150. A dry 150 cools to 149 and is not boiling; a
                    // heated 150 reaches at least 151 and is.
                    test.m_246336_(crucible.contents().boiling()==(expected>150),
                            "Exact boiling threshold");
                    cases++;
                }
            }

            for(Direction side : horizontal)
            {
                level.m_7731_(pos.m_121945_(side),Blocks.f_50016_.m_49966_(),2);
                level.m_7731_(pos.m_121945_(side).m_7495_(),Blocks.f_50016_.m_49966_(),2);
            }
            level.m_7731_(pos.m_7495_(),Blocks.f_50016_.m_49966_(),2);
            // 2 modes × 2 containers × 3 starting levels gives 12 interactions. The source and
            // side blocks are cleared first so no heat carries into these cases.
            for(boolean creative : new boolean[]{false,true}) for(boolean bottle : new boolean[]{false,true})
                for(int initial : new int[]{0,999,1000})
            {
                reset(crucible,0,initial);
                // A new fake player for each case keeps the empty-container count from adding up
                // across iterations.
                FakePlayer player=new FakePlayer(level,new GameProfile(
                        UUID.randomUUID(),"CrucibleFill"));
                player.m_143403_(creative?GameType.CREATIVE:GameType.SURVIVAL);
                ItemStack held=bottle?PotionUtils.m_43549_(new ItemStack(Items.f_42589_),
                        Potions.f_43599_):new ItemStack(Items.f_42447_);
                player.m_21008_(InteractionHand.MAIN_HAND,held);
                crucible.m_58900_().m_60734_().m_6227_(crucible.m_58900_(),level,pos,player,
                    InteractionHand.MAIN_HAND,new BlockHitResult(Vec3.m_82512_(pos),
                            Direction.UP,pos,false));
                // From 0, 999 or 1000 the tank always ends at 1000, so the container offers 1000
                // mB and the excess is capped.
                test.m_246336_(crucible.contents().water()==1000,
                        "Bottle and bucket both offer legacy 1000 mB");
                // The held stack empties whenever the tank was below 1000, even in creative mode
                // or when only 1 mB fits. A full tank leaves the stack untouched.
                test.m_246336_(held.m_41619_()==(initial<1000),
                        "Even creative/partial fills consume full container; full tank does not");
                // Exactly one matching empty container appears in the inventory when the container
                // was used, and none otherwise.
                test.m_246336_(player.m_150109_().m_18947_(bottle?Items.f_42590_:Items.f_42446_)==(initial<1000?1:0),
                        "Empty container returned exactly once");
            }
        }
        finally
        {
            reset(crucible,0,0);
            level.m_7731_(pos,Blocks.f_50016_.m_49966_(),2);
            level.m_7731_(pos.m_7495_(),Blocks.f_50016_.m_49966_(),2);
            level.m_7731_(pos.m_6625_(2),Blocks.f_50016_.m_49966_(),2);
            for(Direction side : horizontal)
            {
                level.m_7731_(pos.m_121945_(side),Blocks.f_50016_.m_49966_(),2);
                level.m_7731_(pos.m_121945_(side).m_7495_(),Blocks.f_50016_.m_49966_(),2);
            }
        }
        VelleNix.LOGGER.info("PASS crucibleWorldHeatAndContainersMatchLegacyRules: {} heat cases and 12 actual bottle/bucket interactions",cases);
        test.m_177412_();
    }

    /**
     * Loads heat as a short plus water name and amount, and gives no aspect data.
     */
    private static void reset(CrucibleBlockEntity crucible,int heat,int water)
    {
        CompoundTag tag=new CompoundTag();
        tag.m_128376_("Heat",(short)heat);
        tag.m_128359_("FluidName","water");
        tag.m_128405_("Amount",water);
        crucible.m_142466_(tag);
    }
}
