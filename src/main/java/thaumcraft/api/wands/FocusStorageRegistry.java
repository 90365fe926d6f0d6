/*
 * Finds a slot-based view of the foci stored inside an item stack. Addons register providers under
 * an id; find asks them in id order and uses the first one that answers, then falls back to the
 * built-in focus pouch. Registration and lookup are synchronized on the class.
 */
package thaumcraft.api.wands;

import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.Function;

import net.minecraft.core.NonNullList;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import vellenix.content.FocusPouchItem;
import vellenix.content.WandFocusItem;

public class FocusStorageRegistry {
    /**
     * TreeMap keeps providers sorted by id, so lookup order is fixed regardless of registration
     * order.
     */
    private static final Map<ResourceLocation, Function<ItemStack, Storage>> PROVIDERS = new TreeMap<>();

    private FocusStorageRegistry() {}

    public static synchronized void register(ResourceLocation id, Function<ItemStack, Storage> provider) {
        // Each id may register once; a second provider for the same id throws.
        if (PROVIDERS.putIfAbsent(id, Objects.requireNonNull(provider)) != null)
            throw new IllegalArgumentException("Duplicate focus storage " + id);
    }

    public static synchronized Optional<Storage> find(ItemStack stack) {
        if (stack.m_41619_())
            return Optional.empty();
        for (Function<ItemStack, Storage> provider : PROVIDERS.values()) {
            Storage storage = provider.apply(stack);
            if (storage != null) {
                // A provider that returns a storage with fewer than 0 or more than 4096 slots
                // makes find throw instead of returning it.
                if (storage.slots() < 0 || storage.slots() > 4096)
                    throw new IllegalArgumentException("Focus storage size outside 0..4096");
                return Optional.of(storage);
            }
        }
        // Falls back to the pouch only when no provider returned a storage.
        if (!(stack.m_41720_() instanceof FocusPouchItem))
            return Optional.empty();
        return Optional.of(new Storage() {
            public int slots() { return FocusPouchItem.contents(stack).size(); }

            // get hands out a copy and set stores a copy, so later edits to either stack do not
            // reach the pouch contents unless set is called again.
            public ItemStack get(int slot) { return FocusPouchItem.contents(stack).get(slot).m_41777_(); }

            public void set(int slot, ItemStack value) {
                NonNullList<ItemStack> contents = FocusPouchItem.contents(stack);
                contents.set(slot, value.m_41777_());
                // The whole contents list is saved back to the stack after each single-slot
                // change.
                FocusPouchItem.save(stack, contents);
            }
        });
    }

    public interface Storage {
        int slots();
        ItemStack get(int slot);
        void set(int slot, ItemStack value);
        /**
         * Accepts an empty stack, which clears a slot, or exactly one wand focus; a stack of two
         * foci is refused.
         */
        default boolean accepts(int slot, ItemStack value) { return value.m_41619_() || value.m_41613_() == 1 && value.m_41720_() instanceof WandFocusItem; }
    }
}
