/*
 * Runs one game test over the two legacy fluid buckets. It first checks their fluid handler
 * capability: full contents, all-or-nothing drains, simulation, a wrong fluid, and refilling an
 * empty bucket. It then checks the pure water bucket's placeLiquid and the pure water block's
 * pickup of source and flowing states. Last, it checks item use by a fake player in survival and
 * creative. Each check is a helper assertion that fails the test with its message, so reaching the
 * end means every check held.
 */
package vellenix.content;

import com.mojang.authlib.GameProfile;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.FluidUtil;
import net.minecraftforge.fluids.capability.IFluidHandler;
import net.minecraftforge.fluids.capability.IFluidHandlerItem;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import vellenix.VelleNix;

/** Game tests for the legacy fluid buckets: container round trips, source placement, pickup and item use. */
@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class LegacyBucketServerTests {
    @GameTest(template = "wand_test_empty")
    public static void legacyBucketContainerRoundTrips(GameTestHelper test) {
        // Capability fills and drains exactly and preserves the item used for simulation.
        for (LegacyFluidBucketItem item : List.of(
                TCItems.PURE_WATER_BUCKET.get(), TCItems.LIQUID_DEATH_BUCKET.get())) {
            // Pairs each bucket with the fluid its handler must report; anything but the pure
            // water bucket is expected to hold the death fluid.
            Fluid fluid = item == TCItems.PURE_WATER_BUCKET.get()
                    ? TCFluids.PURE.get() : TCFluids.DEATH.get();
            IFluidHandlerItem handler = FluidUtil.getFluidHandler(new ItemStack(item))
                    .orElseThrow(() -> new IllegalStateException("Missing bucket capability"));
            test.m_246336_(handler.getFluidInTank(0).getAmount() == 1000
                    && handler.getFluidInTank(0).getFluid() == fluid, "Full registered fluid bucket");
            // A 999 drain must return nothing, so a bucket gives up either its full 1000 or none
            // of it.
            test.m_246336_(handler.drain(999, IFluidHandler.FluidAction.EXECUTE).isEmpty(),
                    "No fractional bucket drain");
            // This simulate check must come before the executing drain below, while the container
            // is still the filled bucket.
            test.m_246336_(handler.drain(1000, IFluidHandler.FluidAction.SIMULATE).getAmount() == 1000
                    && handler.getContainer().m_150930_(item), "Simulation preserves bucket");
            // A different fluid requested by stack must be refused even at the full amount.
            test.m_246336_(handler.drain(new FluidStack(Fluids.f_76195_, 1000), IFluidHandler.FluidAction.EXECUTE).isEmpty(),
                    "Wrong fluid rejected");
            test.m_246336_(handler.drain(1000, IFluidHandler.FluidAction.EXECUTE).getFluid() == fluid
                    && handler.getContainer().m_150930_(Items.f_42446_), "Drain returns empty vanilla bucket");
            // The handler now wraps the empty bucket, so a second drain returns nothing.
            test.m_246336_(handler.drain(1000, IFluidHandler.FluidAction.EXECUTE).isEmpty(),
                    "Cannot drain consumed bucket twice");
            IFluidHandlerItem empty = FluidUtil.getFluidHandler(new ItemStack(Items.f_42446_))
                    .orElseThrow(() -> new IllegalStateException("Missing empty bucket capability"));
            // Filling a fresh empty vanilla bucket with 1000 of the fluid must turn its container
            // into this mod's bucket item.
            test.m_246336_(empty.fill(new FluidStack(fluid, 1000), IFluidHandler.FluidAction.EXECUTE) == 1000
                    && empty.getContainer().m_150930_(item), "Vanilla empty bucket accepts modern fluid mapping");
        }
        ServerLevel level = test.m_177100_();
        BlockPos pos = test.m_177449_(new BlockPos(3, 3, 3));
        PureWaterBucketItem bucket = TCItems.PURE_WATER_BUCKET.get();
        // Replaceable block places only the integrated fluid source and collects only that source.
        level.m_46597_(pos, Blocks.f_50069_.m_49966_());
        test.m_246336_(!bucket.placeLiquid(level, pos), "Solid blocks cannot be replaced");
        // Clearing the position to air gives the next placement a replaceable target.
        level.m_46597_(pos, Blocks.f_50016_.m_49966_());
        test.m_246336_(bucket.placeLiquid(level, pos), "Place source");
        BlockState state = level.m_8055_(pos);
        // LEVEL 0 marks a source block rather than flowing fluid.
        test.m_246336_(state.m_60713_(TCCleansing.PURE_WATER.get()) && state.m_61143_(LiquidBlock.f_54688_) == 0,
                "Placed exact pure source");
        // Pickup of the source must return the pure water bucket and leave the position empty.
        test.m_246336_(TCCleansing.PURE_WATER.get()
                .m_142598_(level, pos, state).m_150930_(bucket) && level.m_46859_(pos),
                "Source collection preserves material");
        // A flowing integrated fluid is never treated as picked up and is not erased.
        BlockState flowing = TCCleansing.PURE_WATER.get().m_49966_().m_61124_(LiquidBlock.f_54688_, 1);
        level.m_46597_(pos, flowing);
        test.m_246336_(TCCleansing.PURE_WATER.get()
                .m_142598_(level, pos, flowing).m_41619_() && level.m_8055_(pos).equals(flowing),
                "Flowing liquid cannot be collected or erased");
        // The y here is the level's maximum build height, outside the buildable range, so
        // placement there must fail.
        test.m_246336_(!bucket.placeLiquid(level, new BlockPos(pos.m_123341_(), level.m_151558_(), pos.m_123343_())),
                "Reject out of build height");
        // Exercise the ray-traced use path in survival and creative.
        FakePlayer player = new FakePlayer(level, new GameProfile(UUID.randomUUID(), "BucketUseTest"));
        // A solid block below and air above give the use ray a face to hit and a space for the
        // fluid.
        level.m_46597_(pos, Blocks.f_50069_.m_49966_());
        level.m_46597_(pos.m_7494_(), Blocks.f_50016_.m_49966_());
        // Stands the player on the centre of the solid block's top with pitch 90, looking straight
        // down, so the ray hits that top face and the fluid goes into the air above it.
        player.m_7678_(pos.m_123341_() + .5, pos.m_123342_() + 1, pos.m_123343_() + .5, 0, 90);
        player.m_143403_(GameType.SURVIVAL);
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(bucket));
        InteractionResultHolder<ItemStack> used = bucket.m_7203_(level, player, InteractionHand.MAIN_HAND);
        test.m_246336_(used.m_19095_().m_150930_(Items.f_42446_)
                        && level.m_8055_(pos.m_7494_()).m_60713_(TCCleansing.PURE_WATER.get()),
                "Real ray-based survival use returns empty bucket");
        // The space above is cleared again so the creative use has room to place.
        level.m_46597_(pos.m_7494_(), Blocks.f_50016_.m_49966_());
        player.m_143403_(GameType.CREATIVE);
        ItemStack creative = new ItemStack(bucket);
        player.m_21008_(InteractionHand.MAIN_HAND, creative);
        // In creative, the returned stack must be the very instance that was held, and the fluid
        // must still be placed.
        test.m_246336_(bucket.m_7203_(level, player, InteractionHand.MAIN_HAND).m_19095_() == creative
                        && level.m_8055_(pos.m_7494_()).m_60713_(TCCleansing.PURE_WATER.get()),
                "Creative use keeps filled bucket");
        VelleNix.LOGGER.info("Legacy bucket test passed: both container round trips, atomic drain, pure source placement and pickup");
        // Marks the test passed; it is reached only after every assertion above has held.
        test.m_177412_();
    }
}
