/*
 * Keeps a priority-ordered list of ingredient-to-value entries that price items for Pech trades.
 * register validates a new entry, copies the current list, adds and re-sorts, then publishes an
 * immutable list through a volatile field. find walks whichever list is current and returns the
 * first matching entry's value. The Item and TagKey overloads only wrap their argument in an
 * Ingredient.
 */
package thaumcraft.api.entities;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.OptionalInt;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

/**
 * Item values for Pech trades. Values are restricted to the 1..32 scale;
 * higher-priority entries are matched first.
 */
public class PechTradeValues {

    private record Entry(ResourceLocation id, int priority, Ingredient ingredient, int value) {
    }

    /**
     * Copy-on-write: writers replace the whole list while holding the class lock, so find reads
     * one consistent snapshot without locking.
     */
    private static volatile List<Entry> entries = List.of();

    public static synchronized void register(ResourceLocation id, int priority, Ingredient ingredient, int value) {
        Objects.requireNonNull(id);
        Objects.requireNonNull(ingredient);
        if (value < 1 || value > 32)
            throw new IllegalArgumentException("Pech value must be 1..32");
        List<Entry> next = new ArrayList<>(entries);
        if (next.stream().anyMatch(entry -> entry.id.equals(id)))
            throw new IllegalArgumentException("Duplicate Pech value " + id);
        next.add(new Entry(id, priority, ingredient, value));
        // Highest priority comes first, and equal priorities fall back to id string order, so two
        // priority-5 entries "a:x" and "b:y" are tested in that order.
        next.sort(Comparator.comparingInt(Entry::priority).reversed()
                .thenComparing(entry -> entry.id.toString()));
        entries = List.copyOf(next);
    }

    public static void register(ResourceLocation id, int priority, Item item, int value) {
        register(id, priority, Ingredient.m_43929_(item), value);
    }

    public static void register(ResourceLocation id, int priority, TagKey<Item> tag, int value) {
        register(id, priority, Ingredient.m_204132_(tag), value);
    }

    public static OptionalInt find(ItemStack stack) {
        // Stacks for which m_41619_ is true are never priced.
        if (stack.m_41619_())
            return OptionalInt.empty();
        for (Entry entry : entries) {
            // The first match wins, so a broad tag entry at a higher priority hides a specific
            // item entry registered below it.
            if (entry.ingredient.test(stack))
                return OptionalInt.of(entry.value);
        }
        return OptionalInt.empty();
    }
}
