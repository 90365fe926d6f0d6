/*
 * Holds a weighted pool of item templates and puts rolled results into random container slots.
 * select maps one draw in [0, totalWeight) onto consecutive weight intervals in list order. The
 * IntUnaryOperator fill draws in a fixed order each round: the selection, then the amount, then
 * one slot for each stack it places. The RandomSource fill first replaces each randomBook entry
 * with a newly generated template, then hands off to the other fill.
 */
package vellenix.content;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntUnaryOperator;

import net.minecraft.util.GsonHelper;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class LegacyChestContents {
    private final List<Entry> entries;
    private final int totalWeight;

    public record Entry(ItemStack stack, int minimum, int maximum, int weight, boolean randomBook) {
        public Entry(ItemStack stack, int minimum, int maximum, int weight) {
            this(stack, minimum, maximum, weight, false);
        }

        /**
         * Rejects a stack for which m_41619_ is true, a minimum below 1, a maximum below the
         * minimum and a weight that is not positive. It then keeps the m_41777_ result of the
         * argument at size 1 rather than the argument itself, and the accessor hands out a further
         * m_41777_ result.
         */
        public Entry {
            if (stack.m_41619_() || minimum < 1 || maximum < minimum || weight <= 0) {
                throw new IllegalArgumentException("Invalid legacy chest entry");
            }
            stack = stack.m_41777_();
            stack.m_41764_(1);
        }

        public ItemStack stack() {
            return stack.m_41777_();
        }
    }

    public LegacyChestContents(List<Entry> entries) {
        this.entries = List.copyOf(entries);
        if (entries.isEmpty()) {
            throw new IllegalArgumentException("An empty chest pool cannot be selected");
        }
        // The sum is kept as a long so overflow is caught before narrowing: two entries of weight
        // Integer.MAX_VALUE sum above the int range and are rejected.
        long weight = entries.stream().mapToLong(Entry::weight).sum();
        if (weight > Integer.MAX_VALUE) {
            throw new IllegalArgumentException("Legacy chest weights exceed the random bound");
        }
        totalWeight = (int) weight;
    }

    public List<Entry> entries() {
        return entries;
    }

    public int totalWeight() {
        return totalWeight;
    }

    public Entry select(IntUnaryOperator random) {
        // With weights 10 and 3, roll 9 falls in the first entry, while roll 10 becomes 0 after
        // subtracting 10 and falls in the second.
        int roll = next(random, totalWeight);
        for (Entry entry : entries) {
            if (roll < entry.weight()) {
                return entry;
            }
            roll -= entry.weight();
        }
        throw new IllegalStateException("Invalid weighted selection");
    }

    public void fill(Container inventory, int rounds, IntUnaryOperator random) {
        if (entries.stream().anyMatch(Entry::randomBook)) {
            throw new IllegalArgumentException("Chest book initialization requires a full RandomSource");
        }
        if (rounds < 0 || inventory.m_6643_() <= 0) {
            throw new IllegalArgumentException("Invalid chest destination or round count");
        }
        for (int round = 0; round < rounds; round++) {
            Entry entry = select(random);
            // The bound is the size of the inclusive range: minimum 1 and maximum 4 give bound 4,
            // and a draw of 3 yields 4 items.
            int amount = entry.minimum() + next(random, entry.maximum() - entry.minimum() + 1);
            ItemStack stack = entry.stack();
            if (amount <= stack.m_41741_()) {
                stack.m_41764_(amount);
                inventory.m_6836_(next(random, inventory.m_6643_()), stack);
            } else {
                // Above the m_41741_ limit, each item becomes its own single stack with its own
                // slot draw, and the tests expect a repeated slot to replace the earlier stack.
                for (int item = 0; item < amount; item++) {
                    inventory.m_6836_(next(random, inventory.m_6643_()), entry.stack());
                }
            }
        }
        inventory.m_6596_();
    }

    public void fill(Container inventory, int rounds, RandomSource random) {
        List<Entry> prepared = new ArrayList<>();
        for (Entry entry : entries) {
            // Each randomBook entry gets one generated template per call, made before any round.
            // Every selection of that entry in this chest then shares the template, and the stored
            // pool is left unchanged.
            prepared.add(entry.randomBook()
                    ? new Entry(LegacyRandomEnchantments.apply(new ItemStack(Items.f_42517_), 30, random),
                    entry.minimum(), entry.maximum(), entry.weight())
                    : entry);
        }
        new LegacyChestContents(prepared).fill(inventory, rounds, (IntUnaryOperator) random::m_188503_);
    }

    private static int next(IntUnaryOperator random, int bound) {
        int value = random.applyAsInt(bound);
        // Rejects any draw outside [0, bound), so a scripted operator that returns 27 for bound 27
        // fails at once.
        if (value < 0 || value >= bound) {
            throw new IllegalArgumentException("Random source returned an out-of-range value");
        }
        return value;
    }

    public static LegacyChestContents decode(JsonObject json) {
        List<Entry> entries = new ArrayList<>();
        for (JsonElement element : GsonHelper.m_13933_(json, "entries")) {
            JsonObject entry = element.getAsJsonObject();
            JsonObject result = GsonHelper.m_13930_(entry, "stack");
            ItemStack stack = LegacyLootTemplates.decode(result);
            entries.add(new Entry(stack, GsonHelper.m_13824_(entry, "min", 1),
                    GsonHelper.m_13824_(entry, "max", 1), GsonHelper.m_13927_(entry, "weight"),
                    GsonHelper.m_13855_(entry, "random_book", false)));
        }
        return new LegacyChestContents(entries);
    }
}
