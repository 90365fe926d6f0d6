/*
 * Holds one recipe for the browser. The compact constructor validates the category and detaches
 * every input from the caller's collections and stacks.
 */
package vellenix.research;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.world.item.ItemStack;

import vellenix.aspect.AspectAmounts;

/** Detached browser view of a recipe; item stacks are copied and aspect maps made immutable. */
public record BrowserRecipe(String kind, String id, String research, List<List<ItemStack>> inputs,
                            ItemStack output, Map<String, Integer> aspectInputs, Map<String, Integer> aspectOutputs,
                            int instability, int xp, boolean dynamic) {
    public BrowserRecipe {
        // kind must be one of these six names; any other value throws before anything is copied.
        if (!Set.of("arcane","crucible","infusion","infusion_enchantment","aspect_combine","item_aspects").contains(kind)) throw new IllegalArgumentException("Unknown browser category");
        // toList yields unmodifiable lists, so neither the outer list nor the inner groups can be
        // changed later.
        inputs = inputs.stream().map(group -> group.stream().map(ItemStack::m_41777_).toList()).toList();
        output = output.m_41777_();
        aspectInputs = Map.copyOf(aspectInputs);
        aspectOutputs = Map.copyOf(aspectOutputs);
    }
    /**
     * Entries are inserted in alphabetical() order and keyed by tag.
     */
    public static Map<String, Integer> amounts(AspectAmounts amounts) { var out = new LinkedHashMap<String, Integer>(); for (var a : amounts.alphabetical()) out.put(a.tag(), amounts.amount(a)); return out; }
}
