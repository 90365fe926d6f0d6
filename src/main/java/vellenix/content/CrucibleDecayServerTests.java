/*
 * Drives one crucible block entity tick by tick to pin down when its contents decay, how a reload
 * and a dissolve affect that timing, how overflow is shed and what comparator signal each aspect
 * total gives. seed rebuilds the crucible's state by loading a hand-built tag, and ticks calls the
 * entity's own tick method directly, so every check counts exact ticks. All stages share the same
 * crucible, so each one depends on the seed or dissolve call that opens it. The finally block
 * clears the crucible and the blocks around it even when an assertion throws.
 */
package vellenix.content;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import vellenix.VelleNix;
import vellenix.aspect.Aspect;
import vellenix.aspect.AspectAmounts;
import vellenix.aspect.AspectNbt;
import vellenix.aspect.TCAspects;

@PrefixGameTestTemplate(false)
@GameTestHolder("thaumcraft")
public class CrucibleDecayServerTests
{
    @GameTest(template = "wand_test_empty")
    public static void crucibleDecayCyclesAndComparatorMatchLegacy(GameTestHelper test)
    {
        ServerLevel level=test.m_177100_();
        BlockPos pos=test.m_177449_(new BlockPos(2,2,2));
        Aspect aer=TCAspects.catalog().require("aer");
        Aspect metallum=TCAspects.catalog().require("metallum");
        level.m_7731_(pos,TCArcane.CRUCIBLE.get().m_49966_(),2);
        CrucibleBlockEntity crucible=(CrucibleBlockEntity)level.m_7702_(pos);
        try
        {
            // Fills every cell of the 3x3x3 cube except the crucible's own, then the cell below is
            // overwritten with the nitor block.
            for(BlockPos near : BlockPos.m_121940_(pos.m_7918_(-1,-1,-1),pos.m_7918_(1,1,1)))
            {
                if(!near.equals(pos))
                    level.m_7731_(near,Blocks.f_50069_.m_49966_(),2);
            }
            level.m_7731_(pos.m_7495_(),TCArcane.NITOR.get().m_49966_(),2);

            // The same timeline runs once for each aspect, and the isPrimal checks below cover
            // whichever branch each aspect takes.
            for(Aspect aspect : List.of(aer,metallum))
            {
                seed(crucible,200,1000,new AspectAmounts().add(aspect,10));
                ticks(crucible,200);
                // Heat 200 and full water hold steady through 200 ticks. The 201st tick is
                // expected to take 1 aspect unit and 2 mB of water.
                test.m_246336_(crucible.contents().aspects().amount(aspect)==10
                        && crucible.contents().water()==1000,"No decomposition through initial tick 200");
                crucible.tick();
                test.m_246336_(crucible.contents().aspects().amount(aspect)==9
                        && crucible.contents().water()==998,"First decay at 201 debits one aspect and 2 mB");
                // A primal aspect simply loses the unit, so the total goes from 10 to 9. A
                // compound turns the lost unit into one component unit, so the total stays at 10.
                long expectedOutput=aspect.isPrimal()?9L:10L;
                test.m_246336_(crucible.contents().aspects().total()==expectedOutput,
                        "Compound converts to exactly one component; primal disappears");
                // The component amounts summed across the aspect's components must come to exactly
                // 1, proving that the new unit went to a real component.
                if(!aspect.isPrimal())
                    test.m_246336_(aspect.components().stream()
                            .mapToInt(id -> crucible.contents().aspects()
                                    .amount(TCAspects.catalog().require(id))).sum()==1,
                            "Output is an actual legacy component");
                // Once a decay has happened, the next cycle is shorter: 100 quiet ticks, then the
                // 101st takes water from 998 down to 996.
                ticks(crucible,100);
                test.m_246336_(crucible.contents().water()==998,"Subsequent cycle waits 100 ticks");
                crucible.tick();
                test.m_246336_(crucible.contents().water()==996,"Subsequent decay at 101 ticks");
            }

            // Dissolving aspects into a freshly seeded empty crucible restarts a 250-tick grace.
            // Water stays at 1000 through tick 250 and drops to 998 on tick 251.
            seed(crucible,200,1000,new AspectAmounts());
            crucible.contents().dissolve(new AspectAmounts().add(aer,10));
            ticks(crucible,250);
            test.m_246336_(crucible.contents().water()==1000,
                    "Dissolve resets grace period to 250 ticks");
            crucible.tick();
            test.m_246336_(crucible.contents().water()==998,"Dissolve grace ends at 251");

            // Saving and loading the same tag keeps the elapsed counter, so the cycle that began at
            // the last decay still waits 100 ticks instead of restarting the 200-tick grace.
            CompoundTag saved=crucible.m_187482_();
            crucible.m_142466_(saved);
            ticks(crucible,100);
            test.m_246336_(crucible.contents().water()==998,
                    "NBT load restores elapsed counter, not initial grace");
            crucible.tick();
            test.m_246336_(crucible.contents().water()==996,"Reload decay at 101");

            // Heat and water are both 0, and the 102 units are 2 over a capacity of 100. One unit
            // is shed every fifth tick until the total reaches 100. The 205 extra ticks then show
            // no further loss, either from overflow or from decay.
            seed(crucible,0,0,new AspectAmounts().add(aer,102));
            ticks(crucible,4);
            test.m_246336_(crucible.contents().aspects().total()==102,
                    "Overflow waits for fifth tick");
            crucible.tick();
            test.m_246336_(crucible.contents().aspects().total()==101,
                    "Cold dry overflow at fifth tick");
            ticks(crucible,5);
            test.m_246336_(crucible.contents().aspects().total()==100,
                    "Second overflow reaches limit");
            ticks(crucible,205);
            test.m_246336_(crucible.contents().aspects().total()==100,
                    "No overflow at exact capacity or cold decay");

            // Reads the block's comparator output for each total. The expected values are not
            // clamped to 15: 1 and 7 both give 1, 8 gives 2, 100 and 101 both give 15, and 1000
            // gives 141.
            for(int amount : new int[]{0,1,7,8,50,99,100,101,1000})
            {
                // An amount of 0 seeds an empty aspect set rather than adding zero units of aer.
                seed(crucible,0,0,amount==0?new AspectAmounts():new AspectAmounts().add(aer,amount));
                var state=crucible.m_58900_();
                int actual=state.m_60734_().m_6782_(state,level,pos);
                int expected=switch(amount)
                {
                    case 0->0;
                    case 1,7->1;
                    case 8->2;
                    case 50->8;
                    case 99->14;
                    case 100,101->15;
                    case 1000->141;
                    default->throw new AssertionError();
                };
                test.m_246336_(actual==expected,"Legacy comparator boundary "+amount+": "+actual+" != "+expected);
            }
        }
        finally
        {
            // Cleanup runs whether or not an assertion threw, and the clearing loop covers the
            // crucible's own cell as well as its neighbours.
            level.m_46747_(pos);
            for(BlockPos near : BlockPos.m_121940_(pos.m_7918_(-1,-1,-1),pos.m_7918_(1,1,1)))
                level.m_7731_(near,Blocks.f_50016_.m_49966_(),2);
        }
        VelleNix.LOGGER.info("PASS crucibleDecayCyclesAndComparatorMatchLegacy: initial/repeat/dissolve/reload grace, primal/compound, cold dry overflow and nine comparator boundaries");
        test.m_177412_();
    }

    /**
     * Calls tick directly count times, without going through the level, so tick counts are exact.
     */
    private static void ticks(CrucibleBlockEntity crucible,int count)
    {
        for(int i=0;i<count;i++)
            crucible.tick();
    }

    /**
     * Replaces the crucible's heat (stored as a short), water and aspects in one load. The stages
     * expect a freshly seeded crucible to start the initial 200-tick grace.
     */
    private static void seed(CrucibleBlockEntity crucible,int heat,int water,
            AspectAmounts aspects)
    {
        CompoundTag tag=new CompoundTag();
        tag.m_128376_("Heat",(short)heat);
        tag.m_128359_("FluidName","water");
        tag.m_128405_("Amount",water);
        AspectNbt.write(tag,aspects);
        crucible.m_142466_(tag);
    }
}
