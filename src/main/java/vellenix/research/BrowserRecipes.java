/*
 * Builds the rows of a recipe browser as BrowserRecipe values. It covers arcane crafting,
 * crucible, aspect combination, infusion and infusion-enchantment recipes, plus per-item aspect
 * listings. Each row source becomes a Consumer that appends rows to a list, and Catalog pulls
 * those consumers from an iterator in bounded batches, so the cost can be spread over several
 * calls. The main catalog queues the ordinary work first, then expands infusion recipes lazily
 * with one candidate centre stack per step. For recipes with no fixed centre, the candidates are
 * the whole item registry plus the given inventory stacks.
 */
package vellenix.research;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.TransientCraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

import vellenix.aspect.AspectAmounts;
import vellenix.aspect.TCAspects;
import vellenix.aspect.item.ItemStackAspects;
import vellenix.aspect.item.LegacyItemIdentity;
import vellenix.aspect.item.LegacyItemMappings;
import vellenix.content.ArcaneRecipe;
import vellenix.content.InfusionIngredient;
import vellenix.content.InfusionRecipe;
import vellenix.content.TCArcane;
import vellenix.content.WandParts;

import thaumcraft.api.research.ResearchCategories;

public class BrowserRecipes {
    /**
     * An empty research key means the row has no requirement, so ("", empty set, false) gives
     * true; otherwise creative mode or a completed key unlocks it.
     */
    public static boolean unlocked(String research, Set<String> completed, boolean creative) {
        return research.isEmpty() || creative || completed.contains(research);
    }

    /**
     * A single-pass queue of tasks, where each task appends zero or more rows. Once the iterator
     * is exhausted, done() stays true.
     */
    public static class Catalog {
        private final Iterator<Consumer<List<BrowserRecipe>>> work;
        /**
         * Counts tasks run, not rows produced, so it can grow while drain returns nothing.
         */
        private long completed;

        private Catalog(Iterator<Consumer<List<BrowserRecipe>>> work) {
            this.work = work;
        }

        public boolean done() {
            return !this.work.hasNext();
        }

        public long completedWork() {
            return this.completed;
        }

        /**
         * Runs at most maximum tasks and checks the elapsed time only after each task. At least
         * one task therefore runs whenever maximum > 0 and work remains, even with nanos = 0, and
         * a slow task can overrun the budget. A task may add no rows, so an empty result does not
         * mean the catalog is done; test done() instead.
         */
        public List<BrowserRecipe> drain(int maximum, long nanos) {
            var recipes = new ArrayList<BrowserRecipe>();
            long start = System.nanoTime();
            for (int i = 0; i < maximum && this.work.hasNext(); i++) {
                this.work.next().accept(recipes);
                this.completed++;
                if (System.nanoTime() - start >= nanos) {
                    break;
                }
            }
            return recipes;
        }
    }

    /**
     * Inventory stacks that pass the filter, mapped through m_255036_(1), are appended after the
     * registry items as extra centres for infusion recipes with no fixed centre.
     */
    public static Catalog catalog(ServerPlayer player) {
        return catalog(
                player.m_284548_(),
                player.m_150109_().f_35974_.stream()
                        .filter(stack -> !stack.m_41619_() && stack.m_41782_())
                        .map(stack -> stack.m_255036_(1))
                        .toList(),
                LegacyItemMappings.identity());
    }

    /**
     * With an empty inventory list, open-centre infusion candidates come only from the item
     * registry.
     */
    public static Catalog catalog(Level level, LegacyItemIdentity identity) {
        return catalog(level, List.of(), identity);
    }

    private static Catalog catalog(Level level, List<ItemStack> inventory, LegacyItemIdentity identity) {
        // Every key passes this predicate, so rows in the catalog are filtered by
        // ResearchCategories.enabled and by each recipe's own match checks rather than by player
        // progress.
        Predicate<String> unlocked = key -> true;
        var ordinary = new ArrayList<Consumer<List<BrowserRecipe>>>();
        // Arcane recipes are queued unconditionally because their research key is read from the
        // display definition inside arcane(), when the task runs.
        for (var recipe : level.m_7465_().m_44013_(TCArcane.RECIPE_TYPE.get())) {
            ordinary.add(out -> arcane(out, recipe, level, unlocked, identity));
        }
        for (var recipe : level.m_7465_().m_44013_(TCArcane.CRUCIBLE_RECIPE_TYPE.get())) {
            // Crucible recipes are filtered at queue time, so a disabled one never becomes a task
            // and never counts toward completedWork.
            if (unlocked.test(recipe.research()) && ResearchCategories.enabled(recipe.research())) {
                ordinary.add(out -> out.add(new BrowserRecipe(
                        "crucible",
                        recipe.m_6423_().toString(),
                        recipe.research(),
                        List.of(Arrays.asList(recipe.displayCatalyst().m_43908_())),
                        recipe.m_8043_(level.m_9598_()),
                        BrowserRecipe.amounts(recipe.costs()),
                        Map.of(),
                        0,
                        0,
                        false)));
            }
        }
        for (var aspect : TCAspects.catalog().all()) {
            if (aspect.isPrimal()) {
                continue;
            }
            ordinary.add(out -> {
                var components = new LinkedHashMap<String, Integer>();
                // Repeated components are summed, so components [a, a, b] give {a=2, b=1}, kept in
                // first-seen order; the aspect itself is the output with amount 1.
                aspect.components().forEach(component -> components.merge(component, 1, Integer::sum));
                out.add(new BrowserRecipe(
                        "aspect_combine",
                        aspect.tag(),
                        "",
                        List.of(),
                        ItemStack.f_41583_,
                        components,
                        Map.of(aspect.tag(), 1),
                        0,
                        0,
                        false));
            });
        }
        for (var recipe : level.m_7465_().m_44013_(TCArcane.INFUSION_RECIPE_TYPE.get())) {
            // Enchantment recipes are expanded here into one row per preview; the lazy infusion
            // iterator below skips them, so they are not listed twice.
            if (recipe.enchantmentRecipe() && ResearchCategories.enabled(recipe.research())) {
                ordinary.add(out -> out.addAll(enchantments(recipe)));
            }
        }
        // Infusion rows are produced lazily, one centre item at a time, after the ordinary work.
        return new Catalog(new Iterator<>() {
            // Always drained first; infusion centres are only looked at once this is exhausted.
            private final Iterator<Consumer<List<BrowserRecipe>>> ordinaryWork = ordinary.iterator();
            private final Iterator<InfusionRecipe> definitions = level.m_7465_()
                    .m_44013_(TCArcane.INFUSION_RECIPE_TYPE.get()).iterator();
            // Centre candidates for current; research, dynamic and index also describe the recipe
            // whose centres are being walked.
            private Iterator<ItemStack> centres = Collections.emptyIterator();
            private InfusionRecipe current;
            private String research;
            private boolean dynamic;
            private int index;

            @Override
            public boolean hasNext() {
                if (this.ordinaryWork.hasNext()) {
                    return true;
                }
                while (!this.centres.hasNext() && this.definitions.hasNext()) {
                    var recipe = this.definitions.next();
                    var json = recipe.displayDefinition();
                    // A missing research key becomes "", which the predicate accepts.
                    this.research = json.has("research") ? json.get("research").getAsString() : "";
                    if (recipe.enchantmentRecipe()
                            || !unlocked.test(this.research)
                            || !ResearchCategories.enabled(this.research)) {
                        continue;
                    }
                    this.current = recipe;
                    // A definition without "center" is treated as open. Its candidates are every
                    // registered item except Items.f_41852_, each as a new stack, followed by the
                    // inventory stacks. Otherwise the candidates are the display stacks of the
                    // JSON "center" ingredient.
                    this.dynamic = !json.has("center");
                    // Reset per recipe and incremented once per candidate, not per emitted row. If
                    // the candidate at index 1 is rejected by infusion(), the ids run recipe/0,
                    // recipe/2 with a gap.
                    this.index = 0;
                    this.centres = this.dynamic
                            ? Stream.concat(
                                    ForgeRegistries.ITEMS.getValues().stream()
                                            .filter(item -> item != Items.f_41852_)
                                            .map(ItemStack::new),
                                    inventory.stream())
                                    .iterator()
                            : new InfusionIngredient(json.getAsJsonObject("center")).displayStacks().iterator();
                }
                return this.centres.hasNext();
            }

            @Override
            public Consumer<List<BrowserRecipe>> next() {
                // Ordinary work is always handed out before any infusion task.
                if (this.ordinaryWork.hasNext()) {
                    return this.ordinaryWork.next();
                }
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                // The fields are copied into locals because they change on later calls; a lambda
                // reading the fields would see whichever recipe and centre were current when it
                // ran.
                var recipe = this.current;
                var centre = this.centres.next();
                var key = this.research;
                boolean variable = this.dynamic;
                int recipeIndex = this.index++;
                return out -> infusion(out, recipe, level, unlocked, centre, key, variable, recipeIndex);
            }
        });
    }

    /**
     * Batches of 512 with no time limit, repeated until done, amount to running every task in
     * queue order.
     */
    public static List<BrowserRecipe> recipes(ServerPlayer player) {
        var catalog = catalog(player);
        var recipes = new ArrayList<BrowserRecipe>();
        while (!catalog.done()) {
            recipes.addAll(catalog.drain(512, Long.MAX_VALUE));
        }
        return recipes;
    }

    public static Catalog items(ServerPlayer player, List<ItemStack> stacks) {
        var level = player.m_284548_();
        var work = new ArrayList<Consumer<List<BrowserRecipe>>>();
        // For each eligible stack, the aspect row is queued first, followed by that stack's
        // open-centre infusion rows.
        for (var stack : stacks) {
            if (!BrowserQueryStacks.eligible(stack)) {
                continue;
            }
            work.add(out -> item(stack).ifPresent(out::add));
            addDynamic(work, level, stack);
        }
        return new Catalog(work.iterator());
    }

    /**
     * Same tasks as items() for one stack, but run immediately instead of through a Catalog.
     */
    public static List<BrowserRecipe> dynamicItems(Level level, ItemStack stack) {
        var work = new ArrayList<Consumer<List<BrowserRecipe>>>();
        addDynamic(work, level, stack);
        var recipes = new ArrayList<BrowserRecipe>();
        work.forEach(task -> task.accept(recipes));
        return recipes;
    }

    private static void addDynamic(
            List<Consumer<List<BrowserRecipe>>> work, Level level, ItemStack stack) {
        // Stacks for which m_41782_ is false get no open-centre infusion rows.
        if (!stack.m_41782_()) {
            return;
        }
        for (var recipe : level.m_7465_().m_44013_(TCArcane.INFUSION_RECIPE_TYPE.get())) {
            if (!recipe.dynamicCenter() || recipe.enchantmentRecipe()) {
                continue;
            }
            var key = recipe.research();
            if (!ResearchCategories.enabled(key)) {
                continue;
            }
            // Progress is not checked here (the predicate accepts every key) and the index is
            // fixed at 0, so every row gets the id recipe/0 whatever the stack. The research key
            // comes from recipe.research() rather than from the display JSON.
            work.add(out -> infusion(out, recipe, level, research -> true, stack, key, true, 0));
        }
    }

    /**
     * Applies the same recipe filter as addDynamic, so callers can pair each result with
     * dynamicItem to evaluate one recipe at a time.
     */
    public static List<InfusionRecipe> dynamicDefinitions(Level level) {
        return level.m_7465_().m_44013_(TCArcane.INFUSION_RECIPE_TYPE.get()).stream()
                .filter(InfusionRecipe::dynamicCenter)
                .filter(recipe -> !recipe.enchantmentRecipe())
                .filter(recipe -> ResearchCategories.enabled(recipe.research()))
                .toList();
    }

    /**
     * Yields no rows for enchantment recipes, and otherwise at most one row, depending on the
     * gates in infusion().
     */
    public static List<BrowserRecipe> dynamicItem(Level level, ItemStack stack, InfusionRecipe recipe) {
        if (recipe.enchantmentRecipe()) {
            return List.of();
        }
        var recipes = new ArrayList<BrowserRecipe>();
        infusion(recipes, recipe, level, research -> true, stack, recipe.research(), true, 0);
        return recipes;
    }

    /**
     * knowledge and creative are not consulted; the result is the same as item(stack).
     */
    public static Optional<BrowserRecipe> item(ItemStack stack, PlayerKnowledge knowledge, boolean creative) {
        return item(stack);
    }

    public static Optional<BrowserRecipe> item(ItemStack stack) {
        if (stack.m_41619_()) {
            return Optional.empty();
        }
        // A stack whose aspects cannot be resolved still yields a row, with an empty aspect map.
        var aspects = ItemStackAspects.resolve(stack).orElseGet(AspectAmounts::new);
        return Optional.of(item(stack, ScanIdentity.item(stack), aspects));
    }

    /**
     * Aspects are inserted alphabetically into a LinkedHashMap so that order survives. They fill
     * the output-aspect argument while the cost map stays empty, and the single input slot holds
     * the stack.
     */
    public static BrowserRecipe item(ItemStack stack, String identity, AspectAmounts aspects) {
        var ordered = new LinkedHashMap<String, Integer>();
        for (var aspect : aspects.alphabetical()) {
            ordered.put(aspect.tag(), aspects.amount(aspect));
        }
        return new BrowserRecipe("item_aspects", identity, "", List.of(List.of(stack.m_255036_(1))),
                ItemStack.f_41583_, Map.of(), ordered, 0, 0, false);
    }

    /**
     * A 3x3 container built on an anonymous menu (null, -1) whose two overrides return true and an
     * empty stack. This lets recipes be probed without any open screen.
     */
    private static TransientCraftingContainer grid() {
        return new TransientCraftingContainer(new AbstractContainerMenu(null, -1) {
            @Override
            public boolean m_6875_(Player player) {
                return true;
            }

            @Override
            public ItemStack m_7648_(Player player, int slot) {
                return ItemStack.f_41583_;
            }
        }, 3, 3);
    }

    /**
     * Takes one of three paths depending on the display JSON. With "display_inputs", expansions
     * come from LiveBookRecipes. With mode "wand" or "sceptre", every rod and cap pair is
     * enumerated. Otherwise the JSON is parsed as a shaped or shapeless layout.
     */
    private static void arcane(
            List<BrowserRecipe> out, ArcaneRecipe recipe, Level level, Predicate<String> unlocked,
            LegacyItemIdentity identity) {
        var json = recipe.displayDefinition();
        var research = json.has("research") ? json.get("research").getAsString() : "";
        if (!unlocked.test(research) || !ResearchCategories.enabled(research)) {
            return;
        }
        if (json.has("display_inputs")) {
            var page = new ResearchPage(
                    ResearchPage.Type.ARCANE_CRAFTING,
                    Optional.empty(), Optional.empty(), Optional.empty(),
                    Map.of(), Optional.empty(),
                    new ResearchPage.Reference(List.of(recipe.m_6423_().toString()), "modern"));
            for (var expansion : LiveBookRecipes.resolve(level, page)) {
                // Nine empty slots up front, so any grid cell not covered by the inputs shows an
                // empty list.
                var shown = new ArrayList<List<ItemStack>>(Collections.nCopies(9, List.of()));
                var grid = grid();
                // A width of 0 is treated as a full 3-wide row.
                int width = expansion.width() == 0 ? 3 : expansion.width();
                for (int i = 0; i < expansion.inputs().size(); i++) {
                    // Maps row-major recipe positions into the 3x3 grid. With width 2 and i = 3,
                    // the slot is 3 % 2 + 3 * (3 / 2) = 4, the centre, so narrow recipes sit in
                    // the top-left corner.
                    int gridSlot = i % width + 3 * (i / width);
                    var choices = expansion.inputs().get(i);
                    shown.set(gridSlot, choices);
                    if (!choices.isEmpty()) {
                        // Only the first choice goes into the grid for the match test; all choices
                        // stay in shown for display.
                        grid.m_6836_(gridSlot, choices.get(0).m_41777_());
                    }
                }
                // This path requires both a match and recipe.unlocked; the plain shaped and
                // shapeless path below checks only the match.
                if (recipe.m_5818_(grid, level) && recipe.unlocked(grid, unlocked)) {
                    addArcane(out, recipe, level, grid, shown, research, 0);
                }
            }
            return;
        }

        var mode = json.has("mode") ? json.get("mode").getAsString() : "shaped";
        if (mode.equals("wand") || mode.equals("sceptre")) {
            boolean sceptre = mode.equals("sceptre");
            // Incremented only for pairs that match, so the ids run recipe/0, recipe/1 and so on
            // over the accepted rod and cap pairs in enum order.
            int wandIndex = 0;
            for (var rod : WandParts.Rod.values()) {
                for (var cap : WandParts.Cap.values()) {
                    // Both part research keys must pass, and a sceptre additionally requires
                    // "SCEPTRE".
                    if (!unlocked.test(rod.research())
                            || !unlocked.test(cap.research())
                            || sceptre && !unlocked.test("SCEPTRE")) {
                        continue;
                    }
                    var grid = grid();
                    // When a part has no item name, the cap falls back to "Thaumcraft:WandCap";
                    // the rod falls back to "minecraft:stick" for WOOD and "Thaumcraft:WandRod"
                    // otherwise.
                    var capItem = legacy(cap.item == null ? "Thaumcraft:WandCap" : cap.item, cap.metadata, identity);
                    var rodItem = legacy(
                            rod.item != null ? rod.item
                                    : rod == WandParts.Rod.WOOD ? "minecraft:stick" : "Thaumcraft:WandRod",
                            rod.metadata,
                            identity);
                    // A pair is dropped if either part cannot be resolved to an item.
                    if (capItem.m_41619_() || rodItem.m_41619_()) {
                        continue;
                    }
                    // In the row-major grid, the rod goes in the centre (4) and a cap in the
                    // bottom-left (6). A wand adds a cap in the top-right (2). A sceptre places
                    // caps at 1 and 5 and the resource item at 2 instead.
                    grid.m_6836_(4, rodItem);
                    grid.m_6836_(6, capItem.m_41777_());
                    grid.m_6836_(sceptre ? 1 : 2, capItem.m_41777_());
                    if (sceptre) {
                        grid.m_6836_(5, capItem.m_41777_());
                        grid.m_6836_(2, legacy("Thaumcraft:ItemResource", 15, identity));
                    }
                    if (recipe.m_5818_(grid, level) && recipe.unlocked(grid, unlocked)) {
                        // Display slots are read back from the filled grid, one stack per slot, so
                        // the row shows exactly what was tested.
                        var shown = new ArrayList<List<ItemStack>>();
                        for (int i = 0; i < 9; i++) {
                            shown.add(grid.m_8020_(i).m_41619_() ? List.of() : List.of(grid.m_8020_(i).m_41777_()));
                        }
                        addArcane(out, recipe, level, grid, shown, research + "", wandIndex++);
                    }
                }
            }
            return;
        }

        // Only mode "shapeless" uses the first serializer; any other value, including the default
        // "shaped", uses the second.
        var crafting = mode.equals("shapeless")
                ? RecipeSerializer.f_44077_.m_6729_(recipe.m_6423_(), json)
                : RecipeSerializer.f_44076_.m_6729_(recipe.m_6423_(), json);
        var shown = new ArrayList<List<ItemStack>>(Collections.nCopies(9, List.of()));
        var grid = grid();
        // The grid width comes from the parsed recipe when it is a ShapedRecipe; otherwise 3 is
        // assumed.
        int width = crafting instanceof ShapedRecipe shaped ? shaped.m_44220_() : 3;
        for (int i = 0; i < crafting.m_7527_().size(); i++) {
            int gridSlot = i % width + 3 * (i / width);
            var choices = Arrays.asList(crafting.m_7527_().get(i).m_43908_());
            shown.set(gridSlot, choices);
            if (!choices.isEmpty()) {
                grid.m_6836_(gridSlot, choices.get(0).m_41777_());
            }
        }
        if (recipe.m_5818_(grid, level)) {
            addArcane(out, recipe, level, grid, shown, research, 0);
        }
    }

    /**
     * Rows are identified as recipeId/index. Vis costs are keyed by aspect tag in the order
     * visCost yields them, and the output is computed from the same grid used for matching.
     */
    private static void addArcane(
            List<BrowserRecipe> out, ArcaneRecipe recipe, Level level, TransientCraftingContainer grid,
            List<List<ItemStack>> shown, String research, int index) {
        var costs = new LinkedHashMap<String, Integer>();
        recipe.visCost(grid).forEach((aspect, amount) -> costs.put(aspect.tag(), amount));
        out.add(new BrowserRecipe(
                "arcane", recipe.m_6423_() + "/" + index, research, shown,
                recipe.m_5874_(grid, level.m_9598_()), costs, Map.of(), 0, 0, false));
    }

    /**
     * First tries the lower-cased name as a registry id, accepting any item except Items.f_41852_;
     * on that path metadata is ignored. Otherwise it looks in the legacy mappings for an entry
     * with the exact original name and metadata and uses that entry's key as the registry id. The
     * first hit in map order wins, and the empty stack is returned when nothing matches.
     */
    private static ItemStack legacy(String item, int metadata, LegacyItemIdentity identity) {
        if (item == null) {
            return ItemStack.f_41583_;
        }
        var direct = ForgeRegistries.ITEMS.getValue(ResourceLocation.parse(item.toLowerCase(Locale.ROOT)));
        if (direct != null && direct != Items.f_41852_) {
            return new ItemStack(direct);
        }
        return identity.items().entrySet().stream()
                .filter(entry -> entry.getValue().item().equals(item)
                        && entry.getValue().metadata() == metadata)
                .map(entry -> new ItemStack(ForgeRegistries.ITEMS.getValue(ResourceLocation.parse(entry.getKey()))))
                .findFirst()
                .orElse(ItemStack.f_41583_);
    }

    private static void infusion(
            List<BrowserRecipe> out, InfusionRecipe recipe, Level level, Predicate<String> unlocked,
            ItemStack centre, String research, boolean dynamic, int index) {
        // Enchantment recipes are handled only by enchantments().
        if (recipe.enchantmentRecipe()) {
            return;
        }
        if (centre.m_41619_() || !recipe.acceptsCenter(centre)) {
            return;
        }
        var probe = recipe.plan(centre);
        var probeShown = probe.components().stream().map(InfusionIngredient::displayStacks).toList();
        // A component with no display stacks cannot be shown, so the whole centre is dropped.
        if (probeShown.stream().anyMatch(List::isEmpty)) {
            return;
        }
        var representative = probeShown.stream().map(options -> options.get(0)).toList();
        // The first option of each component is offered as the pedestal items for the match test.
        if (!recipe.m_5818_(new InfusionRecipe.Input(centre, representative, unlocked), level)) {
            return;
        }
        var plan = recipe.plan(centre);
        var components = plan.components().stream().map(InfusionIngredient::displayStacks).toList();
        var shown = new ArrayList<List<ItemStack>>();
        // Display order is the centre in slot 0, followed by the components in plan order.
        shown.add(List.of(centre.m_255036_(1)));
        shown.addAll(components);
        // The last flag marks rows whose centre came from an open candidate set rather than a
        // fixed ingredient.
        out.add(new BrowserRecipe(
                "infusion", recipe.m_6423_() + "/" + index, research, shown,
                plan.output().apply(centre), BrowserRecipe.amounts(plan.aspects()),
                Map.of(), plan.instability(), plan.xp(), dynamic));
    }

    /**
     * Produces one row per enchantment preview. Slot 0 is left empty because no specific centre is
     * shown, and skip(1) keeps that slot out of the empty-component check. A preview from level 1
     * to 2 gets the id recipe/levels/1/2.
     */
    public static List<BrowserRecipe> enchantments(InfusionRecipe recipe) {
        var recipes = new ArrayList<BrowserRecipe>();
        for (var preview : recipe.enchantmentPreviews()) {
            var plan = preview.plan();
            var shown = new ArrayList<List<ItemStack>>();
            shown.add(List.of());
            shown.addAll(plan.components().stream().map(InfusionIngredient::displayStacks).toList());
            if (shown.stream().skip(1).anyMatch(List::isEmpty)) {
                continue;
            }
            recipes.add(new BrowserRecipe("infusion_enchantment",
                    recipe.m_6423_() + "/levels/" + preview.before() + "/" + preview.after(),
                    recipe.research(), shown, preview.book(),
                    BrowserRecipe.amounts(plan.aspects()),
                    Map.of(), plan.instability(), plan.xp(), false));
        }
        return recipes;
    }
}
