/*
 * Checks that a crucible dissolves thrown items only at exact heat and water boundaries, ejects
 * items that have no aspects, and shares its water through a Forge fluid capability. The collision
 * cases call the block's entity-collision hook directly with a spawned item entity. They then
 * compare the remaining stack and the stored aspects against the per-item aspects resolved up
 * front. The capability cases fill, drain, invalidate and revive through the handler while reading
 * the block entity's contents, proving that both see the same water. reset rewrites heat and water
 * between cases.
 */
package vellenix.content;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.capability.IFluidHandler;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import vellenix.VelleNix;
import vellenix.aspect.Aspect;
import vellenix.aspect.AspectAmounts;
import vellenix.aspect.item.ItemStackAspects;

@PrefixGameTestTemplate(false)
@GameTestHolder("thaumcraft")
public class CrucibleDissolutionServerTests
{
    @GameTest(template = "wand_test_empty")
    public static void crucibleCollisionAndFluidCapabilityPreserveLegacyBoundaries(GameTestHelper test)
    {
        ServerLevel level=test.m_177100_();
        BlockPos pos=test.m_177449_(new BlockPos(2,2,2));
        level.m_7731_(pos,TCArcane.CRUCIBLE.get().m_49966_(),2);
        CrucibleBlockEntity crucible=(CrucibleBlockEntity)level.m_7702_(pos);
        BlockState state=crucible.m_58900_();
        // Aspects of a single item. Every collision result is checked as a whole multiple of
        // these.
        AspectAmounts base=ItemStackAspects.resolve(new ItemStack(Items.f_42329_)).orElseThrow();
        test.m_246336_(!base.isEmpty(),"Old ordinary material has dissolvable aspects");
        try
        {
            // 6 counts × 2 heats × 2 water amounts gives 24 cases. 150/151 straddle the heat
            // threshold, and 0/1 straddle the water threshold.
            for(int count : new int[]{1,2,3,4,63,64})
            for(int heat : new int[]{150,151})
            for(int water : new int[]{0,1})
            {
                reset(crucible,heat,water);
                ItemEntity item=new ItemEntity(level,pos.m_123341_()+0.5,pos.m_123342_()+0.5,pos.m_123343_()+0.5,
                    new ItemStack(Items.f_42329_,count));
                state.m_60734_().m_7892_(state,level,pos,item);
                // Only heat 151 with at least 1 mB dissolves anything, and then it takes half the
                // stack rounded up. For example, count 1 uses 1, 3 uses 2, and 63 and 64 both use
                // 32. The entity should be removed only when the whole stack is used, which here
                // means count 1.
                int used=heat==151&&water==1?(count+1)/2:0;
                test.m_246336_(item.m_32055_().m_41613_()==count-used&&item.m_213877_()==(used==count),
                        "Collision heat/water gate and shrinking loop count");
                // Water is unchanged even in the cases that dissolve items.
                test.m_246336_(crucible.contents().water()==water,
                        "Dissolving items does not charge recipe water");
                // Each aspect amount must equal the per-item amount times the number used, so 0
                // when nothing dissolved. This relies on reset leaving no aspects from the
                // previous case.
                for(Map.Entry<Aspect,Integer> entry : base.view().entrySet())
                    test.m_246336_(crucible.contents().aspects().amount(entry.getKey())==entry.getValue()*used,
                            "Whole per-item aspects multiplied by consumed half stack");
                // Discards the test entity so that item entities do not pile up across the 24
                // cases.
                item.m_146870_();
            }

            // A hot, full crucible receives a five-item stack whose resolved aspects are empty.
            // The stack must stay whole and alive, its velocity must end with a component of
            // exactly 0.35, and nothing may enter the contents.
            reset(crucible,151,1000);
            ItemStack free=AspectFreeTestItems.create();
            free.m_41764_(5);
            ItemEntity unsupported=new ItemEntity(level,pos.m_123341_()+0.5,pos.m_123342_()+0.5,pos.m_123343_()+0.5,free);
            test.m_246336_(ItemStackAspects.resolve(unsupported.m_32055_()).orElseGet(AspectAmounts::new).isEmpty(),
                    "Runtime fixture has no dissolvable aspects");
            state.m_60734_().m_7892_(state,level,pos,unsupported);
            test.m_246336_(unsupported.m_32055_().m_41613_()==5&&!unsupported.m_213877_()
                    &&unsupported.m_20184_().f_82480_==0.35&&crucible.contents().aspects().isEmpty(),
                    "Unsupported material is ejected intact");
            unsupported.m_146870_();

            reset(crucible,0,0);
            // Direction.values covers all six faces, so no face is missing the capability.
            for(Direction side : Direction.values())
                test.m_246336_(crucible.getCapability(ForgeCapabilities.FLUID_HANDLER,side).isPresent(),
                        "Fluid capability exposed on all six faces");
            IFluidHandler handler=crucible.getCapability(ForgeCapabilities.FLUID_HANDLER).orElseThrow(
                    () -> new IllegalStateException("Missing capability"));
            // A full bucket of a non-water fluid is refused with 0 accepted.
            test.m_246336_(handler.fill(new FluidStack(Fluids.f_76195_,1000),IFluidHandler.FluidAction.EXECUTE)==0,
                    "Reject nonwater");
            // Offering 2000 mB reports 1000, the capacity, in simulation, and the tank remains at
            // 0.
            test.m_246336_(handler.fill(new FluidStack(Fluids.f_76193_,2000),IFluidHandler.FluidAction.SIMULATE)==1000
                    &&crucible.contents().water()==0,"Fill simulation does not mutate");
            test.m_246336_(handler.fill(new FluidStack(Fluids.f_76193_,2000),IFluidHandler.FluidAction.EXECUTE)==1000,
                    "Capacity caps real fill");
            // getFluidInTank builds a new stack on each call, so shrinking the returned stack must
            // leave the stored 1000 mB alone.
            handler.getFluidInTank(0).setAmount(1);
            test.m_246336_(crucible.contents().water()==1000,"Returned fluid is detached");
            test.m_246336_(handler.drain(600,IFluidHandler.FluidAction.SIMULATE).getAmount()==600
                    &&crucible.contents().water()==1000,"Drain simulation");
            // A drain by a non-water stack is refused on fluid type before any amount is
            // considered.
            test.m_246336_(handler.drain(new FluidStack(Fluids.f_76195_,100),IFluidHandler.FluidAction.EXECUTE).isEmpty(),
                    "Wrong fluid drain rejected");
            // An executed drain of 600 leaves 1000 − 600 = 400 in the block entity's own contents.
            test.m_246336_(handler.drain(600,IFluidHandler.FluidAction.EXECUTE).getAmount()==600
                    &&crucible.contents().water()==400,"Actual drain shares contents");

            // A handle fetched before invalidation must report absent afterwards. A handle fetched
            // after revival still sees the 400 mB left by the drain.
            LazyOptional<IFluidHandler> stale=crucible.getCapability(ForgeCapabilities.FLUID_HANDLER);
            crucible.invalidateCaps();
            test.m_246336_(!stale.isPresent(),"Old handle invalidated");
            crucible.reviveCaps();
            test.m_246336_(crucible.getCapability(ForgeCapabilities.FLUID_HANDLER).orElseThrow(
                    () -> new IllegalStateException("Missing revived capability")).getFluidInTank(0).getAmount()==400,
                    "Revived capability retains contents");
        }
        finally
        {
            reset(crucible,0,0);
            level.m_7731_(pos,Blocks.f_50016_.m_49966_(),2);
        }
        VelleNix.LOGGER.info("PASS crucibleCollisionAndFluidCapabilityPreserveLegacyBoundaries: 24 collision cases, unsupported ejection and actual fluid capability simulation/lifecycle");
        test.m_177412_();
    }

    /**
     * Loads only heat, water name and amount, with no aspect entry. The collision cases expect
     * this to clear aspects left by the previous case.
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
