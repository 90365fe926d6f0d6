/*
 * GameTests that place an alchemy centrifuge in the "wand_test_empty" template and drive it by
 * calling its tick() directly, so every timing check counts exact steps rather than relying on the
 * server's scheduler. The first test feeds essentia through a tube placed underneath and checks
 * draw timing, the block-placed pause, output blocking, suction and which faces allow extraction.
 * The second test checks random component selection over seeded samples, rejection of nonpositive
 * amounts, and a save and load round trip. The third test checks the block's shapes and matches
 * the real arcane recipe against a hand-filled grid. Each test ends in pass, which logs the test's
 * name and reports success.
 */
package vellenix.content;

import com.mojang.logging.LogUtils;

import java.util.HashSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.TransientCraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import vellenix.aspect.Aspect;
import vellenix.aspect.TCAspects;

/// Workstation-specific timing and automation checks.
@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class AlchemyCentrifugeServerTests {
    /**
     * Places the centrifuge at the position the helper derives from (4,4,4) and returns its block
     * entity; the cast relies on that block creating an AlchemyCentrifugeBlockEntity.
     */
    private static AlchemyCentrifugeBlockEntity machine(GameTestHelper test) {
        BlockPos pos = test.m_177449_(new BlockPos(4, 4, 4));
        test.m_177100_().m_46597_(pos, TCArcane.ALCHEMY_CENTRIFUGE.get().m_49966_());
        return (AlchemyCentrifugeBlockEntity) test.m_177100_().m_7702_(pos);
    }

    /**
     * Calls tick() exactly amount times in a row, so a count of 39 means 39 processing steps and
     * no more.
     */
    private static void ticks(AlchemyCentrifugeBlockEntity tile, int amount) {
        for (int i = 0; i < amount; i++) tile.tick();
    }

    @GameTest(template = "wand_test_empty")
    public static void centrifugeFlowTimingAndPause(GameTestHelper test) {
        ServerLevel level = test.m_177100_();
        AlchemyCentrifugeBlockEntity tile = machine(test);
        BlockPos pos = tile.m_58899_();
        Aspect compound = TCAspects.catalog().require("victus"), primal = TCAspects.catalog().require("aer");
        level.m_46597_(pos.m_7495_(), TCArcane.ESSENTIA_TUBE.get().m_49966_());
        EssentiaTubeBlockEntity tube = (EssentiaTubeBlockEntity) level.m_7702_(pos.m_7495_());

        // A primal aspect is offered first; after five ticks it must still sit in the tube, so
        // only compounds are drawn.
        tube.addEssentia(primal, 1, Direction.UP);
        ticks(tile, 5);
        test.m_246336_(tile.input() == null && tube.essentiaAmount(Direction.UP) == 1, "Primal essentia is not consumed");
        // The primal unit is removed so it cannot occupy the tube when the compound is added.
        tube.takeEssentia(primal, 1, Direction.UP);
        tube.addEssentia(compound, 1, Direction.UP);
        ticks(tile, 5);
        // The draw happens on the fifth idle tick and already counts as one step, which leaves 38;
        // 38 more ticks then finish the work, 39 in total.
        test.m_246336_(tile.input().equals(compound) && tile.process() == 38 && tube.essentiaAmount(Direction.UP) == 0,
                "One compound enters from below every five idle ticks, with processing beginning on that tick");
        // According to the assertion message this block powers the machine; during 50 ticks the
        // counter must stay at 38 and downward suction must drop to 0.
        level.m_46597_(pos.m_122029_(), Blocks.f_50330_.m_49966_());
        ticks(tile, 50);
        test.m_246336_(tile.process() == 38 && tile.suction(Direction.DOWN) == 0, "Redstone freezes processing and suction");
        level.m_46597_(pos.m_122029_(), Blocks.f_50016_.m_49966_());
        // After the block is replaced, 37 steps bring the counter down to its last step, so no
        // output may appear yet.
        ticks(tile, 37);
        test.m_246336_(tile.input() != null && tile.amount() == 0, "No early output");
        tile.tick();
        test.m_246336_(tile.input() == null && tile.amount() == 1
                        && compound.components().contains(tile.aspect().tag()),
                "Exactly one component is selected after the remaining processing steps");

        // The finished unit is still in the output, so this second compound must stay in the tube
        // for all 10 ticks.
        tube.addEssentia(compound, 1, Direction.UP);
        ticks(tile, 10);
        test.m_246336_(tile.input() == null && tube.essentiaAmount(Direction.UP) == 1,
                "Blocked output prevents automatic input draw");
        test.m_246336_(tile.suction(Direction.DOWN) == 128 && tile.suction(Direction.UP) == 0
                        && !tile.connectable(Direction.NORTH),
                "Idle suction follows input state even with output full; ports stay vertical");
        test.m_246336_(tile.takeEssentia(tile.aspect(), 1, Direction.DOWN) == 0
                        && tile.takeEssentia(tile.aspect(), 1, Direction.UP) == 1,
                "Only the top permits extraction");
        pass(test, "flow-timing-redstone");
    }

    @GameTest(template = "wand_test_empty")
    public static void centrifugeRandomComponentsAndConservation(GameTestHelper test) {
        ServerLevel level = test.m_177100_();
        AlchemyCentrifugeBlockEntity tile = machine(test);
        Aspect compound = TCAspects.catalog().require("victus");
        var observed = new HashSet<String>();

        // Amounts of zero and -1 must both return 0 and leave the input empty.
        test.m_246336_(tile.addEssentia(compound, 0, Direction.DOWN) == 0 && tile.input() == null
                        && tile.addEssentia(compound, -1, Direction.DOWN) == 0,
                "Nonpositive input cannot manufacture essentia");
        for (int sample = 0; sample < 64; sample++) {
            // The level's random source is reseeded with 104729 * sample on each pass, so the 64
            // outcomes are the same on every run.
            level.f_46441_.m_188584_(104729L * sample);
            test.m_246336_(tile.addEssentia(compound, 10, Direction.WEST) == 1,
                    "Legacy direct input accepts any face but stores only one unit");
            // Direct insertion does not start the counter, so 39 ticks cover the full processing
            // time, one tick more than the 38 after a tube draw.
            ticks(tile, 39);
            Aspect output = tile.aspect();
            test.m_246336_(output != null && compound.components().contains(output.tag()), "Every output is one of the two immediate components");
            observed.add(output.tag());
            test.m_246336_(tile.takeEssentia(output, 0, Direction.UP) == 0 && tile.amount() == 1,
                    "Zero withdrawal cannot remove output");
            test.m_246336_(tile.takeEssentia(output, 64, Direction.UP) == 1 && tile.amount() == 0,
                    "Oversized withdrawal returns only the one stored unit");
        }
        test.m_246336_(observed.size() == 2, "Seeded sample exercises both random branches");

        // An input is queued while aer fills the output directly, so 39 ticks bring the counter to
        // 0 but cannot move the result anywhere.
        tile.addEssentia(compound, 1, Direction.DOWN);
        tile.addToContainer(TCAspects.catalog().require("aer"), 1);
        ticks(tile, 39);
        test.m_246336_(tile.input() != null && tile.process() == 0 && tile.aspect().tag().equals("aer"),
                "Direct container insertion fills output while an input waits without overwriting either");
        // The tag is loaded into a new entity with its level set, which shows that the input and
        // output persist while the counter comes back as 0.
        CompoundTag saved = tile.m_187482_();
        var restored = new AlchemyCentrifugeBlockEntity(tile.m_58899_(), tile.m_58900_());
        restored.m_142339_(level);
        restored.m_142466_(saved);
        test.m_246336_(restored.input().equals(compound) && restored.aspect().tag().equals("aer")
                        && restored.process() == 0,
                "Both reservoirs persist but process counter does not");
        // Emptying the output lets the restored entity finish its loaded input in one tick,
        // because the counter is already 0.
        restored.takeFromContainer(restored.aspect(), 1);
        restored.tick();
        test.m_246336_(restored.input() == null && restored.amount() == 1,
                "Loaded unfinished work completes on the next unpowered tick after output is free");
        // Writing a primal tag into the saved input checks that a primal input is discarded on
        // tick rather than split.
        saved.m_128359_("aspectIn", "aer");
        restored.m_142466_(saved);
        restored.tick();
        test.m_246336_(restored.input() == null, "Malformed primal input cannot crash component selection");
        pass(test, "random-conservation-save");
    }

    @GameTest(template = "wand_test_empty")
    public static void centrifugeRecipeAndGeometry(GameTestHelper test) {
        ServerLevel level = test.m_177100_();
        AlchemyCentrifugeBlockEntity tile = machine(test);
        var state = tile.m_58900_();
        var shape = state.m_60808_(level, tile.m_58899_()).m_83215_();
        test.m_246336_(shape.f_82288_ == 0.25 && shape.f_82291_ == 0.75
                        && state.m_60812_(level, tile.m_58899_()).m_83215_().m_82362_() == 1.0,
                "Narrow selection and full collision reproduce the old tube block");

        // This menu only serves as owner of the crafting grid; both overrides return fixed values.
        var menu = new AbstractContainerMenu(null, 0) {
            @Override public boolean m_6875_(Player player) { return true; }
            @Override public ItemStack m_7648_(Player player, int slot) { return ItemStack.f_41583_; }
        };
        // Slots 1, 3, 4, 5 and 7 of the 3x3 grid form a plus: tube above and below, alembic left,
        // construct in the centre, the listed item right.
        var grid = new TransientCraftingContainer(menu, 3, 3);
        grid.m_6836_(1, new ItemStack(TCArcane.ESSENTIA_TUBE.get()));
        grid.m_6836_(3, new ItemStack(TCItems.ALEMBIC.get()));
        grid.m_6836_(4, new ItemStack(TCItems.ALCHEMICAL_CONSTRUCT.get()));
        grid.m_6836_(5, new ItemStack(Items.f_41869_));
        grid.m_6836_(7, new ItemStack(TCArcane.ESSENTIA_TUBE.get()));
        // The recipe is found by an id path ending in "alchemy_centrifuge"; orElseThrow fails the
        // test if none is registered.
        ArcaneRecipe recipe = level.m_7465_().m_44013_(TCArcane.RECIPE_TYPE.get()).stream()
                .filter(value -> value.m_6423_().m_135815_().endsWith("alchemy_centrifuge")).findFirst().orElseThrow();
        test.m_246336_(recipe.m_5818_(grid, level) && recipe.m_5874_(grid, level.m_9598_()).m_150930_(TCItems.ALCHEMY_CENTRIFUGE.get())
                        && recipe.visCost(grid).size() == 3 && recipe.visCost(grid).values().stream().allMatch(cost -> cost == 5),
                "Actual recipe has three five-vis costs and correct ingredients");
        pass(test, "recipe-geometry");
    }

    private static void pass(GameTestHelper test, String name) {
        LogUtils.getLogger().info("Centrifuge test passed: {}", name);
        test.m_177412_();
    }
}
