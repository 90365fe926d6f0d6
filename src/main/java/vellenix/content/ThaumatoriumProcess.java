/*
 * Tracks which crucible recipes a machine has selected, collects each recipe's essentia cost one
 * aspect at a time, and completes the recipe when the input catalyst matches. Recipe ids, cached
 * costs and selecting players are kept in three index-aligned lists. `tick` drives the work: it
 * first reconciles those lists against the host's current recipes, then runs a processing pass
 * every fifth tick. All world access goes through the `Host` callbacks, which `toggle`, `tick`,
 * `add` and `take` receive on every call.
 */
package vellenix.content;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import vellenix.aspect.Aspect;
import vellenix.aspect.AspectAmounts;
import vellenix.aspect.AspectNbt;
import vellenix.aspect.TCAspects;

/** Crucible/Thaumatorium recipe-selection and aspect-acquisition state. */
public class ThaumatoriumProcess {
    /**
     * Callbacks that give the process its input slot, heat, redstone state, output space and
     * essentia source; `draw` returns how much of one aspect it pulled, and `changed` is called
     * after every state change.
     */
    public interface Host {
        Optional<CrucibleRecipe> recipe(ResourceLocation id);
        ItemStack input();
        void consumeInput();
        boolean heated();
        boolean powered();
        int recipeLimit();
        boolean outputFits(CrucibleRecipe recipe);
        int draw(Aspect aspect);
        void complete(CrucibleRecipe recipe, String playerName);
        void changed();
    }

    /**
     * Index i of these three lists describes the same selection; `toggle` adds to and removes from
     * all three together.
     */
    private final ArrayList<ResourceLocation> recipes = new ArrayList<>();
    private final ArrayList<AspectAmounts> recipeEssentia = new ArrayList<>();
    private final ArrayList<String> authors = new ArrayList<>();
    /**
     * Snapshot of the recipe object seen for each id; `reconcile` compares it by identity to what
     * the host returns, so a reloaded recipe under the same id is detected.
     */
    private final Map<ResourceLocation, CrucibleRecipe> resolvedRecipes = new HashMap<>();
    private AspectAmounts stored = new AspectAmounts();
    /**
     * `current` is the index into `recipes` of the recipe being filled, or -1 when none is chosen;
     * `counter` counts ticks to space out processing passes.
     */
    private int current = -1, maxRecipes = 1, counter;
    /**
     * `heat` caches `host.heated()` between refreshes; `reconcile` forces a rebuild of costs and
     * snapshots, and `load` sets it.
     */
    private boolean heat, reconcile;
    private CrucibleRecipe currentRecipe;
    private Aspect suction;

    public List<ResourceLocation> selected() { return List.copyOf(recipes); }
    public AspectAmounts stored() { return stored.copy(); }
    public int limit() { return maxRecipes; }
    public int current() { return current; }
    public Aspect suction() { return suction; }
    /**
     * Returns a fixed amount whenever an aspect is being requested, and 0 otherwise.
     */
    public int suctionAmount() { return suction == null ? 0 : 128; }

    /** Truncates selections from the tail when the cap shrinks; cached costs and authors are left as they are. */
    public void refreshLimit(Host host) {
        // The host value is clamped to 1..19, so a host limit of 0 gives 1 and 25 gives 19.
        int limit = Math.max(1, Math.min(19, host.recipeLimit()));
        if (maxRecipes != limit) {
            maxRecipes = limit;
            while (recipes.size() > maxRecipes) recipes.remove(recipes.size() - 1);
            host.changed();
        }
    }

    /**
     * Removes the recipe if its id is already selected, otherwise appends it when there is room;
     * returns false only when the list is full. Removing clears `current` so the next pass
     * searches again.
     */
    public boolean toggle(CrucibleRecipe recipe, String playerName, Host host) {
        reconcile(host);
        int i = recipes.indexOf(recipe.m_6423_());
        if (i >= 0) {
            recipes.remove(i);
            recipeEssentia.remove(i);
            authors.remove(i);
            current = -1;
        } else {
            if (recipes.size() >= maxRecipes) return false;
            recipes.add(recipe.m_6423_());
            recipeEssentia.add(recipe.costs());
            authors.add(playerName);
            resolvedRecipes.put(recipe.m_6423_(), recipe);
        }
        host.changed();
        return true;
    }

    /**
     * Detects selected ids whose host recipe is gone or is now a different object. It then drops
     * missing ids, rebuilds costs and snapshots from the host, and resets the active recipe and
     * suction.
     */
    private void reconcile(Host host) {
        if (!reconcile && recipes.stream().anyMatch(id -> host.recipe(id).orElse(null)
                != resolvedRecipes.get(id))) {
            reconcile = true;
            current = -1;
            currentRecipe = null;
            suction = null;
        }
        if (!reconcile) return;
        // Walks backward so removing index i does not shift the indices still to be checked.
        for (int i = recipes.size() - 1; i >= 0; i--) if (host.recipe(recipes.get(i)).isEmpty()) {
            recipes.remove(i);
            if (i < authors.size()) authors.remove(i);
        }
        recipeEssentia.clear();
        resolvedRecipes.clear();
        for (ResourceLocation id : recipes) {
            // Cannot be empty, because the loop above kept only ids the host still resolves.
            CrucibleRecipe recipe = host.recipe(id).orElseThrow();
            recipeEssentia.add(recipe.costs());
            resolvedRecipes.put(id, recipe);
        }
        while (authors.size() < recipes.size()) authors.add("");
        reconcile = false;
        host.changed();
    }

    public void tick(Host host) {
        reconcile(host);
        // Heat and the selection cap are refreshed on the first tick and every 40 ticks after it.
        if (counter == 0 || counter % 40 == 0) {
            heat = host.heated();
            refreshLimit(host);
        }
        counter++;
        // Work runs only on every fifth tick. It needs heat, an empty selection blocks it, and a
        // powered host pauses it.
        if (!heat || host.powered() || counter % 5 != 0 || recipes.isEmpty()) return;
        if (host.input().m_41619_()) {
            suction = null;
            return;
        }
        // Keeps the current recipe while it still matches the input; otherwise it picks the first
        // selected recipe, in list order, whose catalyst matches.
        if (current < 0 || current >= recipes.size() || currentRecipe == null
                || !currentRecipe.catalystMatches(host.input())) {
            for (int i = 0; i < recipes.size(); i++) {
                var recipe = host.recipe(recipes.get(i));
                if (!recipe.isEmpty() && recipe.get().catalystMatches(host.input())) {
                    current = i;
                    currentRecipe = recipe.get();
                    break;
                }
            }
        }
        if (current < 0 || current >= recipes.size() || currentRecipe == null) return;
        var recipe = host.recipe(recipes.get(current));
        if (recipe.isEmpty()) {
            current = -1;
            currentRecipe = null;
            suction = null;
            return;
        }
        // Returns before suction is cleared, so with a full output no essentia is drawn and the
        // catalyst stays in place.
        if (!host.outputFits(recipe.get())) return;
        suction = null;
        // Costs come from the cached list, while `add` caps deposits by `currentRecipe.costs()`;
        // the two agree once `reconcile` has rebuilt the list.
        AspectAmounts required = recipeEssentia.get(current);
        List<Aspect> missing = required.aspects().stream()
                .sorted(Comparator.comparing(Aspect::tag)).toList();
        // Request the first aspect, in tag order, that is still short.
        for (Aspect aspect : missing) if (stored.amount(aspect) < required.amount(aspect)) {
            suction = aspect;
            break;
        }
        if (suction != null) {
            int drained = host.draw(suction);
            if (drained > 0) add(suction, drained, host);
        } else if (currentRecipe.catalystMatches(host.input()) && currentRecipe.remainder(stored).isPresent()) {
            host.consumeInput();
            // The whole store is replaced, so any surplus beyond the cost is discarded as well.
            stored = new AspectAmounts();
            host.complete(recipe.get(), authors.get(current));
            current = -1;
            host.changed();
        }
    }

    /**
     * Accepts essentia only up to the active recipe's remaining need and returns the unaccepted
     * part. For example, with cost 2, 1 stored and 5 offered, 1 is stored and 4 is returned.
     */
    public int add(Aspect aspect, int amount, Host host) {
        if (aspect == null || amount <= 0 || currentRecipe == null) return amount;
        int needed = currentRecipe.costs().amount(aspect) - stored.amount(aspect);
        if (needed <= 0) return amount;
        int moved = Math.min(needed, amount);
        stored.add(aspect, moved);
        host.changed();
        return amount - moved;
    }

    public boolean take(Aspect aspect, int amount, Host host) {
        // Fails without changing anything on a null aspect, a negative amount or an insufficient
        // store; an amount of 0 succeeds.
        if (aspect == null || amount < 0 || stored.amount(aspect) < amount) return false;
        stored.remove(aspect, amount);
        host.changed();
        return true;
    }

    public void save(CompoundTag tag) {
        AspectNbt.write(tag, stored);
        // The cap is written as a byte, which is wide enough because it is clamped to at most 19.
        tag.m_128344_("maxrec", (byte) maxRecipes);
        ListTag list = new ListTag();
        for (ResourceLocation id : recipes) list.add(StringTag.m_129297_(id.toString()));
        tag.m_128365_("SelectedRecipes", list);
        ListTag authorTags = new ListTag();
        for (String name : authors) authorTags.add(StringTag.m_129297_(name));
        tag.m_128365_("OutputPlayer", authorTags);
    }

    public void load(CompoundTag tag) {
        // Only stored essentia, the cap, ids and authors are restored; costs and snapshots are
        // rebuilt from the host on the next tick, when `reconcile` runs.
        stored = AspectNbt.read(tag, TCAspects.catalog()).amounts();
        maxRecipes = Math.max(1, Math.min(19, tag.m_128445_("maxrec")));
        recipes.clear();
        recipeEssentia.clear();
        authors.clear();
        resolvedRecipes.clear();
        var list = tag.m_128437_("SelectedRecipes", 8);
        var authorTags = tag.m_128437_("OutputPlayer", 8);
        // At most 19 ids are read. An id that yields null is skipped along with its author, which
        // keeps the two lists aligned.
        for (int i = 0; i < Math.min(19, list.size()); i++) {
            ResourceLocation id = ResourceLocation.m_135820_(list.m_128778_(i));
            if (id != null) {
                recipes.add(id);
                authors.add(i < authorTags.size() ? authorTags.m_128778_(i) : "");
            }
        }
        current = -1;
        currentRecipe = null;
        suction = null;
        counter = 0;
        heat = false;
        reconcile = true;
    }
}
