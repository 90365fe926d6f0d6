/*
 * Game tests for the arcane spa that drive its tick loop by hand and check the world and the tank
 * after each step. Each test builds a fresh spa with `spa`, fills the tank and salt slot directly,
 * then calls `tick` through `ticks` and checks block states, tank amount and salt count at each
 * stage. The tests cover mixing timing and pool growth, fluid modes, support and save/load,
 * automation faces and the menu, and the recipe and Nether behaviour. Each test ends with `pass`,
 * which logs a name and finishes the test.
 */
package vellenix.content;

import com.mojang.authlib.GameProfile;
import com.mojang.logging.LogUtils;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.TransientCraftingContainer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.capability.IFluidHandler;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;
import net.minecraftforge.items.IItemHandler;

@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class ArcaneSpaServerTests {
    /**
     * Lays a 7x7 floor at the spa's height around the relative point (4,4,4), resets the layer
     * above it, then places the spa at the center and returns its block entity; the cast depends
     * on the spa block creating an ArcaneSpaBlockEntity.
     */
    private static ArcaneSpaBlockEntity spa(GameTestHelper t) {
        ServerLevel level = t.m_177100_();
        BlockPos origin = t.m_177449_(new BlockPos(4, 4, 4));
        for (int x = -3; x <= 3; x++) for (int z = -3; z <= 3; z++) {
            level.m_46597_(origin.m_7918_(x, 0, z), Blocks.f_50069_.m_49966_());
            level.m_46597_(origin.m_7918_(x, 1, z), Blocks.f_50016_.m_49966_());
        }
        level.m_46597_(origin, TCArcane.ARCANE_SPA.get().m_49966_());
        return (ArcaneSpaBlockEntity) level.m_7702_(origin);
    }

    /**
     * Calls tick directly rather than waiting for server ticks, so each check sees an exact number
     * of steps.
     */
    private static void ticks(ArcaneSpaBlockEntity spa, int count) { for (int i = 0; i < count; i++) spa.tick(); }

    /**
     * With 5000 water and 40 salts, the first tick places a source above the spa and leaves 4000
     * and 39. Thirty-nine more ticks output nothing, and the 40th places the second source, which
     * shows a 40-tick cycle.
     */
    @GameTest(template = "wand_test_empty") public static void arcaneSpaMixTimingAndPool(GameTestHelper t) {
        ArcaneSpaBlockEntity spa = spa(t); ServerLevel level = t.m_177100_(); BlockPos pos = spa.m_58899_();
        spa.tank().fill(new FluidStack(Fluids.f_76193_, 5000), IFluidHandler.FluidAction.EXECUTE);
        spa.m_6836_(0, new ItemStack(TCCleansing.BATH_SALTS.get(), 40));
        spa.tick();
        t.m_246336_(level.m_8055_(pos.m_7494_()).m_60713_(TCCleansing.PURE_WATER.get()) && spa.tank().getFluidAmount() == 4000 && spa.m_8020_(0).m_41613_() == 39,
                "First tick consumes one salt and a bucket of water to create a purifying source");
        ticks(spa, 39);
        t.m_246336_(spa.tank().getFluidAmount() == 4000, "No second output during the remaining thirty-nine ticks");
        spa.tick();
        t.m_246336_(level.m_8055_(pos.m_7494_().m_122024_()).m_60713_(TCCleansing.PURE_WATER.get()) && spa.tank().getFluidAmount() == 3000,
                "Expansion follows X-then-Z scan order with six-face source adjacency");

        // A block set beside the spa holds the output for 80 ticks (two full cycles) with the tank
        // still at 3000; that block is then replaced with the floor block to resume.
        level.m_46597_(pos.m_122029_(), Blocks.f_50330_.m_49966_()); ticks(spa, 80);
        t.m_246336_(spa.tank().getFluidAmount() == 3000, "Redstone pauses output");
        level.m_46597_(pos.m_122029_(), Blocks.f_50069_.m_49966_());
        // Refilling 1000 every tick keeps water from running out; 1200 ticks exceed the 23
        // remaining placements times 40 ticks (920).
        for (int i = 0; i < 1200; i++) { spa.tank().fill(new FluidStack(Fluids.f_76193_, 1000), IFluidHandler.FluidAction.EXECUTE); spa.tick(); }
        int sources = 0; for (int x = -3; x <= 3; x++) for (int z = -3; z <= 3; z++) if (level.m_8055_(pos.m_7918_(x, 1, z)).m_60713_(TCCleansing.PURE_WATER.get())) sources++;
        // A 5x5 pool is 25 sources, so salt drops from 40 to 15; none land on the outer ring of
        // the 7x7 area.
        t.m_246336_(sources == 25 && spa.m_8020_(0).m_41613_() == 15, "Exactly the five-by-five pool fills, consuming twenty-five salt total");
        int remaining = spa.tank().getFluidAmount(); ticks(spa, 80);
        t.m_246336_(spa.tank().getFluidAmount() == remaining, "Full pool cannot consume more ingredients");
        pass(t, "mix-time-redstone-pool");
    }

    /**
     * The spa starts in mixing mode; 2000 lava and 2 salts produce nothing there, because mixing
     * needs water.
     */
    @GameTest(template = "wand_test_empty") public static void arcaneSpaFluidsSupportAndSave(GameTestHelper t) {
        ArcaneSpaBlockEntity spa = spa(t); ServerLevel level = t.m_177100_(); BlockPos pos = spa.m_58899_();
        spa.tank().fill(new FluidStack(Fluids.f_76195_, 2000), IFluidHandler.FluidAction.EXECUTE);
        spa.m_6836_(0, new ItemStack(TCCleansing.BATH_SALTS.get(), 2)); spa.tick();
        t.m_246336_(level.m_46859_(pos.m_7494_()), "Mixing requires water even when other fluids fit the tank");

        // After toggling to plain mode, 40 ticks place lava and take 1000 of the 2000, with both
        // salts left.
        spa.toggleMix(); ticks(spa, 40);
        t.m_246336_(level.m_8055_(pos.m_7494_()).m_60713_(Blocks.f_49991_) && spa.tank().getFluidAmount() == 1000 && spa.m_8020_(0).m_41613_() == 2,
                "Plain mode places lava without salt");
        // Saves the spa and loads the tag into a new entity at the same position and state, then
        // checks that plain mode, the 1000 of fluid and the 2 salts carry over.
        CompoundTag saved = spa.m_187482_(); ArcaneSpaBlockEntity restored = new ArcaneSpaBlockEntity(pos, spa.m_58900_());
        restored.m_142466_(saved);
        t.m_246336_(!restored.mix() && restored.tank().getFluidAmount() == 1000 && restored.m_8020_(0).m_41613_() == 2, "Mode, fluid and salt inventory persist");

        // Drains the remaining fluid and adds 1000 of death fluid; its finite block must be placed
        // with QUANTA 4 and the tank emptied.
        spa.tank().drain(5000, IFluidHandler.FluidAction.EXECUTE); spa.tank().fill(new FluidStack(TCFluids.DEATH.get(), 1000), IFluidHandler.FluidAction.EXECUTE);
        level.m_46597_(pos.m_7494_(), Blocks.f_50016_.m_49966_()); ticks(spa, 40);
        t.m_246336_(level.m_8055_(pos.m_7494_()).m_60713_(TCArcane.LIQUID_DEATH.get()) && level.m_8055_(pos.m_7494_()).m_61143_(FiniteFluidBlock.QUANTA) == 4 && spa.tank().isEmpty(),
                "Finite fluid output receives full legacy quanta");

        // A solid block above the spa stops output, so the 1000 of water stays in the tank.
        level.m_46597_(pos.m_7494_(), Blocks.f_50069_.m_49966_()); spa.tank().fill(new FluidStack(Fluids.f_76193_, 1000), IFluidHandler.FluidAction.EXECUTE); ticks(spa, 40);
        t.m_246336_(spa.tank().getFluidAmount() == 1000, "Blocked center consumes no fluid");
        // Puts a fluid block at the center and removes the floor around the spa within two blocks,
        // leaving only the spa itself; with no support under any neighbour, expansion must take no
        // water.
        level.m_46597_(pos.m_7494_(), Blocks.f_49990_.m_49966_());
        for (int x = -2; x <= 2; x++) for (int z = -2; z <= 2; z++) if (x != 0 || z != 0) level.m_46597_(pos.m_7918_(x, 0, z), Blocks.f_50016_.m_49966_());
        ticks(spa, 40); t.m_246336_(spa.tank().getFluidAmount() == 1000, "Expansion requires solid support under the destination");
        pass(t, "fluid-modes-support-save");
    }

    /**
     * The fake player uses a random profile, so each run gets its own player; creative mode and
     * the spa's position let it use the block and its menu.
     */
    @GameTest(template = "wand_test_empty") public static void arcaneSpaContainersAutomationAndMenu(GameTestHelper t) {
        ArcaneSpaBlockEntity spa = spa(t); ServerLevel level = t.m_177100_(); BlockPos pos = spa.m_58899_();
        FakePlayer player = FakePlayerFactory.get(level, new GameProfile(UUID.randomUUID(), "SpaTest"));
        // The tank holds 4750, so per the first check a whole bucket no longer fits; the held
        // bucket must stay in the inventory, and no second bucket item may appear.
        player.m_146884_(pos.m_252807_()); player.m_143403_(GameType.CREATIVE); spa.tank().fill(new FluidStack(Fluids.f_76193_, 4750), IFluidHandler.FluidAction.EXECUTE);
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42447_));
        spa.m_58900_().m_60664_(level, player, InteractionHand.MAIN_HAND, new BlockHitResult(pos.m_252807_(), Direction.UP, pos, false));
        t.m_246336_(spa.tank().getFluidAmount() == 4750 && player.m_150109_().m_18947_(Items.f_42447_) == 1 && player.m_150109_().m_18947_(Items.f_42446_) == 0, "A bucket that does not fit whole is neither poured nor consumed");

        // Checks every face: the top has no fluid handler and a zero-slot item handler, and every
        // other face has one slot. On those faces a non-salt item comes back whole, while a salt
        // goes in and comes back out, leaving the slot empty for the next face.
        for (Direction face : Direction.values()) {
            LazyOptional<IFluidHandler> fluid = spa.getCapability(ForgeCapabilities.FLUID_HANDLER, face);
            t.m_246336_(fluid.isPresent() == (face != Direction.UP), "Fluid automation only exposes side and bottom");
            IItemHandler item = spa.getCapability(ForgeCapabilities.ITEM_HANDLER, face).orElseThrow(() -> new AssertionError("No item port"));
            t.m_246336_(item.getSlots() == (face == Direction.UP ? 0 : 1), "Top exposes no inventory slot");
            if (face != Direction.UP) {
                t.m_246336_(item.insertItem(0, new ItemStack(Items.f_42329_), false).m_41613_() == 1, "Only salts enter through automation");
                t.m_246336_(item.insertItem(0, new ItemStack(TCCleansing.BATH_SALTS.get()), false).m_41619_() && item.extractItem(0, 1, false).m_41613_() == 1, "Side and bottom insert and extract salt");
            }
        }

        // A menu that is not the player's open container rejects button 1.
        ArcaneSpaMenu menu = new ArcaneSpaMenu(1, player.m_150109_(), spa); var previous = player.f_36096_; t.m_246336_(!menu.m_6366_(player, 1), "Unopened menu cannot toggle mode");
        // Sets the test menu as the player's open container; the finally block puts the previous
        // one back even if a check throws.
        player.f_36096_ = menu; try {
            // Button 1 toggles mixing off and button 2 is rejected; after the player moves 20
            // blocks away, button 1 is rejected as well.
            t.m_246336_(menu.m_6366_(player, 1) && !spa.mix() && !menu.m_6366_(player, 2), "Valid button toggles mixing");
            player.m_146884_(pos.m_252807_().m_82520_(20, 0, 0)); t.m_246336_(!menu.m_6366_(player, 1), "Distant menu cannot toggle");
        } finally { player.f_36096_ = previous; }
        pass(t, "container-automation-menu");
    }

    @GameTest(template = "wand_test_empty") public static void arcaneSpaRecipeAndNether(GameTestHelper t) {
        ArcaneSpaBlockEntity spa = spa(t); ServerLevel level = t.m_177100_();
        // A menu that accepts any player and moves no stacks, used only to back the 3x3 crafting
        // grid.
        TransientCraftingContainer grid = new TransientCraftingContainer(new AbstractContainerMenu(null, 0) {
            @Override public boolean m_6875_(Player player) { return true; }
            @Override public ItemStack m_7648_(Player player, int index) { return ItemStack.f_41583_; }
        }, 3, 3);
        Item[] items = {Items.f_42157_, Items.f_42025_, Items.f_42157_, TCItems.ARCANE_STONE.get(), TCItems.ESSENTIA_JAR.get(), TCItems.ARCANE_STONE.get(),
                TCItems.ARCANE_STONE.get(), Items.f_41869_, TCItems.ARCANE_STONE.get()};
        for (int i = 0; i < 9; i++) grid.m_6836_(i, new ItemStack(items[i]));
        // Finds the spa recipe by the path ending "arcane_spa". The check then requires that it
        // matches the grid, yields the spa item and costs 28 vis in total. It also requires that
        // it unlocks only when the known-research test accepts the key "ARCANESPA".
        ArcaneRecipe recipe = level.m_7465_().m_44013_(TCArcane.RECIPE_TYPE.get()).stream().filter(r -> r.m_6423_().m_135815_().endsWith("arcane_spa")).findFirst().orElseThrow();
        t.m_246336_(recipe.m_5818_(grid, level) && recipe.m_5874_(grid, level.m_9598_()).m_150930_(TCItems.ARCANE_SPA.get()) && recipe.visCost(grid).values().stream().mapToInt(Integer::intValue).sum() == 28
                && recipe.unlocked(grid, key -> key.equals("ARCANESPA")) && !recipe.unlocked(grid, key -> false), "Actual spa recipe and research gate");

        // Uses the Nether at the test's x and z but at height 100, and saves both block states so
        // the finally block can restore them.
        ServerLevel nether = level.m_7654_().m_129880_(Level.f_46429_); BlockPos pos = new BlockPos(spa.m_58899_().m_123341_(), 100, spa.m_58899_().m_123343_());
        BlockState old = nether.m_8055_(pos); BlockState above = nether.m_8055_(pos.m_7494_());
        try {
            nether.m_46597_(pos, TCArcane.ARCANE_SPA.get().m_49966_()); nether.m_46597_(pos.m_7494_(), Blocks.f_50016_.m_49966_());
            ArcaneSpaBlockEntity hot = (ArcaneSpaBlockEntity) nether.m_7702_(pos); hot.toggleMix();
            hot.tank().fill(new FluidStack(Fluids.f_76193_, 2000), IFluidHandler.FluidAction.EXECUTE); hot.tick();
            // In plain mode the water is not placed and all 2000 stays in the tank.
            t.m_246336_(nether.m_46859_(pos.m_7494_()) && hot.tank().getFluidAmount() == 2000, "Plain water cannot be placed or consumed in the Nether");
            // Switching back to mixing with one salt lets purifying water be placed in the Nether,
            // taking 1000.
            hot.toggleMix(); hot.m_6836_(0, new ItemStack(TCCleansing.BATH_SALTS.get())); ticks(hot, 40);
            t.m_246336_(nether.m_8055_(pos.m_7494_()).m_60713_(TCCleansing.PURE_WATER.get()) && hot.tank().getFluidAmount() == 1000, "Purifying water retains the old Nether exemption");
        } finally { nether.m_46597_(pos, old); nether.m_46597_(pos.m_7494_(), above); }
        pass(t, "recipe-nether");
    }

    /**
     * Logs the test name first, then marks the test as passed.
     */
    private static void pass(GameTestHelper t, String name) { LogUtils.getLogger().info("Arcane spa test passed: {}", name); t.m_177412_(); }
}
