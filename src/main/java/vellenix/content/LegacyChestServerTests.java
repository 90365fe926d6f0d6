/*
 * Game tests that drive LegacyChestContents.fill with scripted or seeded randomness and then
 * inspect container slots. They check that a generated template is shared within one chest and is
 * never stored back into the pool. They also check that weight intervals follow table order, that
 * slot draws overwrite rather than merge, and that stacks placed in the chest never share tag data
 * with the template.
 */
package vellenix.content;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntUnaryOperator;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.levelgen.LegacyRandomSource;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class LegacyChestServerTests {
    private LegacyChestServerTests() {
    }

    @GameTest(template = "wand_test_empty")
    public static void chestBooksAreInitializedBeforeRollsAndSharedWithinOneChest(GameTestHelper test) {
        LegacyChestContents pool = new LegacyChestContents(List.of(
                new LegacyChestContents.Entry(new ItemStack(Items.f_42690_), 1, 1, 1, true)));
        // Answers every bound-27 request with 0, 1, 2 and onward, wrapping at 27, so the eight
        // slot draws are distinct. Every other bound goes to the seeded source.
        LegacyRandomSource random = new LegacyRandomSource(712L) {
            private int nextSlot;

            @Override
            public int m_188503_(int bound) {
                return bound == 27 ? nextSlot++ % 27 : super.m_188503_(bound);
            }
        };
        SimpleContainer chest = new SimpleContainer(27);

        pool.fill(chest, 8, random);

        List<ItemStack> filled = new ArrayList<>();
        for (int slot = 0; slot < 27; slot++) {
            if (!chest.m_8020_(slot).m_41619_()) {
                filled.add(chest.m_8020_(slot));
            }
        }
        test.m_246336_(filled.size() == 8, "Eight independent rolls populated eight deliberately distinct slots");
        for (ItemStack stack : filled) {
            test.m_246336_(stack.m_150930_(Items.f_42690_) && ItemStack.m_150942_(filled.get(0), stack),
                    "One generated book template supplies every selected book in this chest");
        }
        // Checks that the stored entry's template still reports m_41782_ false after the fill.
        test.m_246336_(!pool.entries().get(0).stack().m_41782_(), "Chest generation never writes the rolled book back to the global pool");
        test.m_177412_();
    }

    @GameTest(template = "wand_test_empty")
    public static void weightBoundariesAndSlotOverwritesPreserveTheOldSequence(GameTestHelper test) {
        LegacyChestContents pool = new LegacyChestContents(List.of(
                new LegacyChestContents.Entry(new ItemStack(Items.f_42416_), 1, 4, 10),
                new LegacyChestContents.Entry(new ItemStack(Items.f_42406_), 1, 1, 3)));
        test.m_246336_(pool.select(bound -> 9).stack().m_150930_(Items.f_42416_)
                && pool.select(bound -> 10).stack().m_150930_(Items.f_42406_), "Intervals are consecutive and preserve table order");

        SimpleContainer chest = new SimpleContainer(3);
        chest.m_6836_(1, new ItemStack(Items.f_42415_));
        // Trace: bound 13 with value 0 picks the first entry, bound 4 with value 3 gives amount 4,
        // and bound 3 with value 1 picks slot 1. Then value 12 minus 10 leaves 2, which picks the
        // second entry, bound 1 gives amount 1, and slot 1 is drawn again, replacing both the
        // stack placed there before and the first round's stack.
        Sequence sequence = new Sequence(new int[]{13, 4, 3, 13, 1, 3}, new int[]{0, 3, 1, 12, 0, 1});
        pool.fill(chest, 2, sequence);

        test.m_246336_(sequence.finished() && chest.m_8020_(1).m_150930_(Items.f_42406_) && chest.m_8020_(1).m_41613_() == 1,
                "Later rolls overwrite the same slot instead of using empty slots or merging");
        test.m_246336_(chest.m_8020_(0).m_41619_() && chest.m_8020_(2).m_41619_(),
                "No implicit shuffle redistributes the results");
        test.m_177412_();
    }

    @GameTest(template = "wand_test_empty")
    public static void oversizedResultsSplitIntoSinglesAndNeverMutateTemplates(GameTestHelper test) {
        ItemStack source = new ItemStack(Items.f_42383_);
        source.m_41784_().m_128359_("owner", "old");
        LegacyChestContents pool = new LegacyChestContents(List.of(
                new LegacyChestContents.Entry(source, 3, 3, 1)));
        source.m_41784_().m_128359_("owner", "changed");
        SimpleContainer chest = new SimpleContainer(3);
        // Trace: bound 1 picks the only entry, bound 1 with value 0 gives amount 3, and the three
        // bound-3 slot draws 0, 1, 1 expect the split path, so slot 1 is written twice and slot 2
        // stays empty.
        Sequence sequence = new Sequence(new int[]{1, 1, 3, 3, 3}, new int[]{0, 0, 0, 1, 1});

        pool.fill(chest, 1, sequence);

        test.m_246336_(sequence.finished() && chest.m_8020_(0).m_41613_() == 1 && chest.m_8020_(1).m_41613_() == 1
                && chest.m_8020_(2).m_41619_(), "Three nonstackable results choose three slots independently, retaining collisions");
        chest.m_8020_(0).m_41784_().m_128359_("owner", "edited");
        test.m_246336_(chest.m_8020_(1).m_41783_().m_128461_("owner").equals("old")
                && pool.entries().get(0).stack().m_41783_().m_128461_("owner").equals("old"),
                "Generated items and templates do not share mutable NBT");
        test.m_177412_();
    }

    /**
     * Scripted IntUnaryOperator that requires each requested bound to equal the next expected
     * bound and returns the paired value. A wrong bound or an extra draw throws AssertionError,
     * and finished exposes draws that were never made.
     */
    private static class Sequence implements IntUnaryOperator {
        private final int[] bounds;
        private final int[] values;
        private int index;

        Sequence(int[] bounds, int[] values) {
            this.bounds = bounds;
            this.values = values;
        }

        @Override
        public int applyAsInt(int bound) {
            if (index >= bounds.length || bounds[index] != bound) {
                throw new AssertionError("Unexpected random bound or order at " + index + ": " + bound);
            }
            return values[index++];
        }

        boolean finished() {
            return index == values.length;
        }
    }
}
