/*
 * Game tests that check the deconstruction table block entity and its menu on a live server level.
 * Each test places a fresh table through table() and moves it forward by calling the block
 * entity's static tick directly through ticks(), so time is counted in explicit calls rather than
 * server ticks. Between scenarios the tests clear the table by loading an empty tag, put items
 * straight into slot 0, and check remaining(), pending() and slot counts after exact numbers of
 * ticks. The random test reseeds the level's random source with the seed it used to predict the
 * roll, so the prediction only holds while the table draws in the same order. Each test ends with
 * pass(), which logs the name and marks the test as passed.
 */
package vellenix.content;

import com.mojang.authlib.GameProfile;
import com.mojang.logging.LogUtils;

import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.inventory.TransientCraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import vellenix.aspect.Aspect;
import vellenix.aspect.AspectCatalog;
import vellenix.aspect.TCAspects;
import vellenix.aspect.item.ItemStackAspects;
import vellenix.research.KnowledgeSavedData;

@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class DeconstructionTableServerTests {
    /**
     * Places the table at relative position (3,3,3), converted to absolute coordinates, and casts
     * whatever block entity appears there, so the block must create a
     * DeconstructionTableBlockEntity.
     */
    private static DeconstructionTableBlockEntity table(GameTestHelper test) {
        var position = test.m_177449_(new BlockPos(3, 3, 3));
        test.m_177100_().m_46597_(position, TCArcane.DECONSTRUCTION_TABLE.get().m_49966_());
        return (DeconstructionTableBlockEntity) test.m_177100_().m_7702_(position);
    }

    /**
     * Runs the server tick directly with the table's own level, position and state; going by the
     * assertions below, forty calls make one full work cycle.
     */
    private static void ticks(DeconstructionTableBlockEntity table, int count) {
        for (int index = 0; index < count; ++index) {
            DeconstructionTableBlockEntity.tick(table.m_58904_(), table.m_58899_(), table.m_58900_(), table);
        }
    }

    @GameTest(template = "wand_test_empty")
    public static void deconstructionTimingAndRandom(GameTestHelper test) {
        var table = table(test);
        var level = test.m_177100_();
        table.m_6836_(0, new ItemStack(Items.f_42516_, 2));
        // Trace of the cycle: one tick starts it and leaves 39, thirty-eight more leave 1, and the
        // fortieth reaches 0 and takes the stack from 2 to 1.
        ticks(table, 1);
        test.m_246336_(table.remaining() == 39 && table.m_8020_(0).m_41613_() == 2, "First tick starts and decrements the forty-tick cycle");
        ticks(table, 38);
        test.m_246336_(table.remaining() == 1 && table.m_8020_(0).m_41613_() == 2, "Input survives until tick forty");
        ticks(table, 1);
        test.m_246336_(table.remaining() == 0 && table.m_8020_(0).m_41613_() == 1, "Exactly one item is destroyed at tick forty");

        // Loading an empty tag resets the work counter and inventory before the next scenario.
        table.m_142466_(new CompoundTag());
        table.m_6836_(0, new ItemStack(Items.f_42516_, 2));
        ticks(table, 10);
        table.m_6836_(0, new ItemStack(Items.f_42415_, 2));
        // Ten ticks on the first item plus twenty-nine on the second make 39, so remaining 1 shows
        // the counter carried over the swap.
        ticks(table, 29);
        test.m_246336_(table.remaining() == 1 && table.m_8020_(0).m_41613_() == 2, "Swapping between valid inputs does not reset work");

        table.m_6836_(0, new ItemStack(Items.f_42263_));
        ticks(table, 1);
        test.m_246336_(table.remaining() == 0 && table.m_8020_(0).m_150930_(Items.f_42263_), "Aspect-free items stops work without consumption");

        // Each of the 128 cases predicts the table's roll. A fresh source seeded with index*104729
        // draws nextInt(80), and the roll succeeds when that draw is below the summed primal
        // total. On success a second draw picks an index into the distinct primal types. For
        // example, a total of 5 with a draw of 3 succeeds, while a draw of 40 fails.
        int successes = 0;
        int failures = 0;
        var distinct = new HashSet<String>();
        for (int index = 0; index < 128; ++index) {
            table.m_142466_(new CompoundTag());
            var stack = new ItemStack(Items.f_42517_, 2);
            table.m_6836_(0, stack);
            var primals = TCAspects.catalog().toPrimals(ItemStackAspects.resolve(stack).orElseThrow(), AspectCatalog.Reduction.SUM);
            long seed = index * 104729L;
            var random = RandomSource.m_216335_(seed);
            boolean success = random.m_188503_(80) < primals.total();
            Aspect expected = success ? primals.aspects().get(random.m_188503_(primals.size())) : null;
            // Reseeds the level's random source just before the forty ticks so the table's draws
            // match the prediction above.
            level.f_46441_.m_188584_(seed);
            ticks(table, 40);
            test.m_246336_(Objects.equals(expected, table.pending()) && table.m_8020_(0).m_41613_() == 1, "Roll uses summed recursive primals and a uniform distinct-type index, consuming one regardless of result");
            if (success) {
                ++successes;
                distinct.add(expected.tag());
                // With a reward still pending, eighty more ticks must leave the single remaining
                // item and the zero counter unchanged.
                ticks(table, 80);
                test.m_246336_(table.m_8020_(0).m_41613_() == 1 && table.remaining() == 0, "Unclaimed result blocks subsequent destruction");
            } else {
                ++failures;
            }
        }
        // A distinct set larger than one means at least two different primal types were rewarded
        // across the seeds.
        test.m_246336_(successes > 0 && failures > 0 && distinct.size() > 1, "Seeded cases cover success, failure and multiple primal rewards");

        table.m_142466_(new CompoundTag());
        table.m_6836_(0, new ItemStack(Items.f_42447_));
        ticks(table, 40);
        // The check passes only if the table holds nothing after one cycle, so no remainder item
        // is left in the slot.
        test.m_246336_(table.m_7983_(), "Container remainder is destroyed like TC4");
        pass(test, "timing-random-consumption");
    }

    @GameTest(template = "wand_test_empty")
    public static void deconstructionClaimPersistenceAndAutomation(GameTestHelper test) {
        var table = table(test);
        var level = test.m_177100_();
        var primal = TCAspects.catalog().require("aer");
        // Queries the item capability on all six faces: the top must expose zero slots, and every
        // other face one slot that takes all four items and gives all four back.
        for (var side : Direction.values()) {
            var handler = table.getCapability(ForgeCapabilities.ITEM_HANDLER, side).orElseThrow(() -> new AssertionError("Missing item capability"));
            test.m_246336_(handler.getSlots() == (side == Direction.UP ? 0 : 1), "Only the top exposes no automation slots");
            if (side != Direction.UP) {
                test.m_246336_(handler.insertItem(0, new ItemStack(Items.f_42516_, 4), false).m_41619_(), "Side and bottom accept aspect-bearing inputs");
                test.m_246336_(handler.extractItem(0, 4, false).m_41613_() == 4, "Side and bottom permit extraction");
            }
        }

        table.m_6836_(0, new ItemStack(Items.f_42516_, 3));
        ticks(table, 10);
        table.setCustomName("Research salvage");
        var saved = table.m_187482_();
        // Writes a pending reward into the saved tag before reloading. After the reload,
        // remaining() is 0 even though ten ticks had run, which shows the work counter is not
        // saved.
        saved.m_128359_("Aspect", "aer");
        table.m_142466_(saved);
        test.m_246336_(table.remaining() == 0 && table.pending().equals(primal) && table.m_8020_(0).m_41613_() == 3 && table.m_5446_().getString().equals("Research salvage"), "Inventory, pending reward and name persist; work time does not");

        var player = FakePlayerFactory.get(level, new GameProfile(UUID.randomUUID(), "DeconstructionTest"));
        player.m_146884_(table.m_58899_().m_252807_());
        // Keeps the player's current container so the finally block can restore it.
        var original = player.f_36096_;
        var menu = new DeconstructionTableMenu(1, player.m_150109_(), table);
        var data = KnowledgeSavedData.get(level.m_7654_());
        // Sets the player's pool for this primal to 0, so the later award can be checked as
        // exactly 1.
        data.update(player.m_20148_(), player.m_217043_()::m_188503_, knowledge -> {
            knowledge.setPool(primal, (short) 0);
            return true;
        });
        // The claim must fail while the player's open container is not this table's menu.
        test.m_246336_(!table.claim(player) && table.pending() != null, "No award without the actual open menu");

        player.f_36096_ = menu;
        try {
            // Button 2 is refused. The first press of button 1 claims, and the second is refused
            // because the pending reward has already been cleared.
            test.m_246336_(!menu.m_6366_(player, 2) && menu.m_6366_(player, 1) && !menu.m_6366_(player, 1), "Only the claim action awards, and replay cannot award twice");
            test.m_246336_(data.snapshot(player.m_20148_()).orElseThrow().pool(primal) == 1 && !table.m_187482_().m_128441_("Aspect"), "Knowledge award and pending removal are saved");
            // Reloads the table from its own current save to show the claimed state stays cleared.
            table.m_142466_(table.m_187482_());
            test.m_246336_(!menu.m_6366_(player, 1), "Reload does not resurrect a claimed reward");

            // Reuses the earlier saved tag, which still holds the pending reward, then moves the
            // player 20 blocks along x so the range check must refuse the button and leave the
            // reward in place.
            saved.m_128359_("Aspect", "aer");
            table.m_142466_(saved);
            player.m_146884_(table.m_58899_().m_252807_().m_82520_(20, 0, 0));
            test.m_246336_(!menu.m_6366_(player, 1) && table.pending() != null, "Out-of-range packets cannot consume or claim");
        } finally {
            player.f_36096_ = original;
        }
        pass(test, "claim-save-automation");
    }

    @GameTest(template = "wand_test_empty")
    public static void deconstructionRecipeAndShiftClick(GameTestHelper test) {
        var table = table(test);
        var level = test.m_177100_();
        var player = FakePlayerFactory.get(level, new GameProfile(UUID.randomUUID(), "SalvageRecipe"));
        player.m_146884_(table.m_58899_().m_252807_());
        var menu = new DeconstructionTableMenu(2, player.m_150109_(), table);
        // Going by these assertions, menu slot 0 is the table input, menu slot 1 maps to player
        // inventory slot 9 and menu slot 2 to slot 10, where the aspect-free stack is moved into
        // inventory slot 0.
        player.m_150109_().m_6836_(9, new ItemStack(Items.f_42516_, 12));
        test.m_246336_(menu.m_7648_(player, 1).m_41613_() == 12 && table.m_8020_(0).m_41613_() == 12 && player.m_150109_().m_8020_(9).m_41619_(), "Shift-click moves eligible stacks into the input");
        test.m_246336_(menu.m_7648_(player, 0).m_41613_() == 12 && table.m_7983_() && player.m_150109_().m_8020_(9).m_41613_() == 12, "Shift-click returns input to the first free player slot");
        player.m_150109_().m_6836_(10, new ItemStack(Items.f_42263_, 4));
        test.m_246336_(menu.m_7648_(player, 2).m_41613_() == 4 && player.m_150109_().m_8020_(0).m_41613_() == 4, "Aspect-free items move between inventory and hotbar");
        // Fills slot 1 of a 3x3 grid and slots 3 to 5, which are the top centre and the whole
        // middle row, the two-row layout the recipe expects.
        var grid = new TransientCraftingContainer(menu, 3, 3);
        grid.m_6836_(1, new ItemStack(TCItems.THAUMOMETER.get()));
        grid.m_6836_(3, new ItemStack(Items.f_42433_));
        grid.m_6836_(4, new ItemStack(TCItems.TABLE.get()));
        grid.m_6836_(5, new ItemStack(Items.f_42432_));
        var recipes = level.m_7465_();
        // Picks the registered recipe of the arcane type whose id path ends in
        // deconstruction_table; orElseThrow fails the test if it is missing.
        var recipe = recipes.m_44013_(TCArcane.RECIPE_TYPE.get()).stream().filter(candidate -> candidate.m_6423_().m_135815_().endsWith("deconstruction_table")).findFirst().orElseThrow();
        test.m_246336_(recipe.m_5818_(grid, level) && recipe.m_5874_(grid, level.m_9598_()).m_150930_(TCItems.DECONSTRUCTION_TABLE.get()) && recipe.visCost(grid).equals(Map.of(TCAspects.catalog().require("perditio"), 20)), "Actual two-row recipe costs twenty entropy vis");
        test.m_246336_(!recipe.unlocked(grid, key -> false) && recipe.unlocked(grid, key -> key.equals("DECONSTRUCTOR")), "Recipe requires the old research key");
        // Damage value 1 on the slot 3 item must stop the match. Resetting it to 0 and adding an
        // enchantment must match again.
        grid.m_8020_(3).m_41721_(1);
        test.m_246336_(!recipe.m_5818_(grid, level), "Worn gold tools do not match old metadata-zero ingredients");
        grid.m_8020_(3).m_41721_(0);
        grid.m_8020_(3).m_41663_(Enchantments.f_44984_, 1);
        test.m_246336_(recipe.m_5818_(grid, level), "Unspecified NBT such as enchantments is permitted");

        // Computes drops from the table's current state, passing its block entity along.
        var drops = Block.m_49869_(table.m_58900_(), level, table.m_58899_(), table);
        test.m_246336_(drops.stream().anyMatch(stack -> stack.m_150930_(TCItems.DECONSTRUCTION_TABLE.get())), "Breaking the table drops its registered item");
        pass(test, "recipe-shift-click-drop");
    }

    @GameTest(template = "wand_test_empty")
    public static void deconstructionDetachedMenuRejectsPlacement(GameTestHelper test) {
        // Built at the origin with no level, like a block entity a menu may see before one is
        // attached; canPlaceItem must still refuse paper.
        var table = new DeconstructionTableBlockEntity(BlockPos.f_121853_, TCArcane.DECONSTRUCTION_TABLE.get().m_49966_());
        var paper = new ItemStack(Items.f_42516_);
        test.m_246336_(!table.m_7013_(0, paper), "A menu received before its block entity cannot query unavailable world aspect data");

        // Attaches the level and then marks the entity removed; insertion must still be refused.
        table.m_142339_(test.m_177100_());
        table.m_7651_();
        test.m_246336_(!table.m_7013_(0, paper), "A removed table rejects insertion without evaluating aspects");
        pass(test, "detached-menu-safe");
    }

    /**
     * Logs the scenario name, then marks the test as passed.
     */
    private static void pass(GameTestHelper test, String name) {
        LogUtils.getLogger().info("Deconstruction test passed: {}", name);
        test.m_177412_();
    }
}
