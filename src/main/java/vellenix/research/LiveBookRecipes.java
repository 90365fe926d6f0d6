/*
 * Turns a research page's recipe description into display rows (View) by finding matching recipes
 * in the level, or by falling back to a bundled page definition. resolve walks the page tree
 * through collect, which branches on the page shape. References try a JSON binding table, then a
 * direct recipe id, then resolveAddonAlias. Arcane shapes are laid into a 3x3 grid and matched.
 * Runic examples and smelting pages scan recipes of their type. Each found recipe goes through
 * append, which writes one or more keyed rows into a LinkedHashMap shared by the whole recursion,
 * so equal keys collapse and insertion order is kept.
 */
package vellenix.research;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.StreamSupport;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.util.GsonHelper;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.TransientCraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.item.crafting.SmeltingRecipe;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

import vellenix.config.TCConfig;
import vellenix.content.ArcaneRecipe;
import vellenix.content.CrucibleRecipe;
import vellenix.content.InfusionIngredient;
import vellenix.content.InfusionRecipe;
import vellenix.content.TCArcane;

import thaumcraft.api.research.ResearchCategories;

/** Resolves research book recipe pages into display rows from the loaded recipes. */
public class LiveBookRecipes {
    /**
     * One displayed recipe row. inputs holds one list of alternative stacks per slot. A width of 0
     * is used for shapeless or free layouts. instability and xp are set only on infusion rows, and
     * caption only on enchantment previews.
     */
    public record View(ResearchPage.Type type, String id, ItemStack output, List<List<ItemStack>> inputs,
                       Map<String, Integer> aspects, int width, int instability, int xp, String caption) {}

    /**
     * Loaded once when the class initialises, so a missing or malformed bindings resource makes
     * class initialisation fail rather than yielding an empty table.
     */
    private static final Map<String, List<ResourceLocation>> BINDINGS = readBindings();
    public static Map<String, List<ResourceLocation>> bindings() { return BINDINGS; }

    private static Map<String, List<ResourceLocation>> readBindings() {
        // The JSON maps a page key to an array of recipe id strings; for example {"K": ["ns:a",
        // "ns:b"]} becomes K -> [ns:a, ns:b], with key order kept by the LinkedHashMap.
        try (InputStream stream = LiveBookRecipes.class.getResourceAsStream("/data/thaumcraft/research_recipe_bindings/legacy.json")) {
            var object = JsonParser.parseReader(new InputStreamReader(Objects.requireNonNull(stream), StandardCharsets.UTF_8)).getAsJsonObject();
            var result = new LinkedHashMap<String, List<ResourceLocation>>();
            object.entrySet().forEach(entry -> result.put(entry.getKey(), StreamSupport.stream(entry.getValue().getAsJsonArray().spliterator(), false)
                    .map(value -> ResourceLocation.parse(value.getAsString())).toList()));
            return Collections.unmodifiableMap(result);
        } catch (IOException exception) { throw new IllegalStateException("Missing book recipe bindings", exception); }
    }

    /**
     * Only these page types can produce rows from resolve; every other type returns false.
     */
    public static boolean supported(ResearchPage.Type type) {
        return switch (type) { case NORMAL_CRAFTING, ARCANE_CRAFTING, CRUCIBLE_CRAFTING, INFUSION_CRAFTING, INFUSION_ENCHANTMENT, SMELTING -> true; default -> false; };
    }

    /**
     * Rows come out in first-insertion order of their keys; a later row with an existing key
     * replaces the value but keeps the original position.
     */
    public static List<View> resolve(Level level, ResearchPage page) {
        var result = new LinkedHashMap<String, View>();
        collect(level, page.recipe(), page.type(), result);
        return List.copyOf(result.values());
    }

    /**
     * baseType is passed down unchanged, so elements nested in a sequence still reach the smelting
     * branch when the page itself is a smelting page.
     */
    private static void collect(Level level, ResearchPage.Recipe page, ResearchPage.Type baseType, Map<String, View> out) {
        if (page instanceof ResearchPage.Sequence sequence) { for (var element : sequence.elements()) collect(level, element, baseType, out); }
        else if (page instanceof ResearchPage.Reference reference) {
            for (var key : reference.keys()) {
                var ids = BINDINGS.get(key);
                // Once a key has a binding entry, no other lookup is tried for it, even if none of
                // its ids yields a recipe; ids that yield nothing are skipped silently.
                if (ids != null) for (var id : ids) level.m_7465_().m_44043_(id).ifPresent(recipe -> append(level, recipe, null, out));
                else {
                    // A key that does not form a valid id gives null here and is treated as no
                    // recipe.
                    var direct = ResourceLocation.m_135820_(key);
                    Optional<? extends Recipe<?>> likely = direct == null ? Optional.empty() : level.m_7465_().m_44043_(direct);
                    if (likely.isPresent()) append(level, likely.get(), null, out);
                    else {
                        // Last resort: a bundled addon definition for the key, whose rows are
                        // stored under their own ids.
                        var addon = ResearchPageRecipes.bundled().entries().get(key);
                        if (addon != null) resolveAddonAlias(level, key, baseType, addon.definition()).forEach(view -> out.put(view.id(), view));
                    }
                }
            }
        } else if (page instanceof ResearchPage.Arcane shape) {
            // Each ingredient goes to slot column + 3 * row, with column = index % width and row =
            // index / width; both parts read index before the increment. Example with width 2:
            // index 3 gives 3 % 2 + 3 * (3 / 2) = 4.
            var grid = grid(); int index = 0;
            for (var ingredient : shape.ingredients().elements()) grid.m_6836_(index % shape.width() + 3 * (index++ / shape.width()), sample(ingredient));
            // Only the first arcane recipe matching the filled grid is shown; the grid is passed
            // on, so append uses it as a live example.
            for (var recipe : level.m_7465_().m_44013_(TCArcane.RECIPE_TYPE.get())) if (recipe.m_5818_(grid, level)) { append(level, recipe, grid, out); return; }
        } else if (page instanceof ResearchPage.RunicExample example) {
            // The example input acts as the infusion center; only dynamic-center, non-enchantment
            // recipes of the same research that accept it produce rows.
            var center = sample(new ResearchPage.Item(example.input()));
            for (var recipe : level.m_7465_().m_44013_(TCArcane.INFUSION_RECIPE_TYPE.get())) if (recipe.dynamicCenter() && !recipe.enchantmentRecipe() && recipe.research().equals(example.research()) && recipe.acceptsCenter(center)) infusion(level, recipe, center, out);
        } else if (baseType == ResearchPage.Type.SMELTING) {
            // Only the page's first concrete stack is tested; every smelting recipe with an
            // ingredient accepting it is appended.
            var ore = sample(page);
            for (var resolved : level.m_7465_().m_44013_(RecipeType.f_44108_)) if (resolved.m_7527_().stream().anyMatch(ingredient -> ingredient.test(ore))) append(level, resolved, null, out);
        }
    }

    /** Finds recipes of the addon namespace whose output matches a bundled page definition, else shows the definition itself. */
    public static List<View> resolveAddonAlias(Level level, String key, ResearchPage.Type displayType, ResearchPageRecipes.Definition definition) {
        // Picks the expected output and research from the definition kind; any other kind yields
        // no rows.
        ResearchPage.Recipe output; String research;
        if (definition instanceof ResearchPageRecipes.Crafting crafting) { output = crafting.output(); research = crafting.research(); }
        else if (definition instanceof ResearchPageRecipes.Crucible crucible) { output = crucible.output(); research = crucible.research(); }
        else if (definition instanceof ResearchPageRecipes.Infusion infusion) { output = ResearchInfusionDisplay.output(infusion); research = infusion.research(); }
        else return List.of();
        var expected = sample(output); var views = new LinkedHashMap<String, View>();
        // The namespace is the key's prefix when it has a colon after its first character,
        // otherwise the expected output's item namespace, or "" when that output is empty.
        // Example: "foo:bar" gives "foo"; "bar" with an output item from namespace x gives x.
        int colon = key.indexOf(':'); String namespace = colon > 0 ? key.substring(0, colon)
                : expected.m_41619_() ? "" : ForgeRegistries.ITEMS.getKey(expected.m_41720_()).m_135827_();
        // Building an id from the namespace validates it; a null id, or the minecraft or
        // thaumcraft namespace, skips the search entirely.
        var addon = ResourceLocation.m_135820_(namespace + ":display_alias");
        if (addon != null && !addon.m_135827_().equals("minecraft") && !addon.m_135827_().equals("thaumcraft")) for (Recipe<?> recipe : level.m_7465_().m_44051_()) {
            // Only recipes whose id lies in the addon namespace are considered.
            if (!recipe.m_6423_().m_135827_().equals(addon.m_135827_())) continue;
            // The page's display type must match the recipe's class; the other types never match.
            boolean compatible = switch (displayType) {
                case NORMAL_CRAFTING -> recipe instanceof CraftingRecipe;
                case ARCANE_CRAFTING -> recipe instanceof ArcaneRecipe;
                case CRUCIBLE_CRAFTING -> recipe instanceof CrucibleRecipe;
                case INFUSION_CRAFTING -> recipe instanceof InfusionRecipe;
                default -> false;
            };
            if (!compatible) continue;
            ItemStack addonOutput = recipe.m_8043_(level.m_9598_());
            // An infusion recipe with an empty fixed output gets its output computed from the
            // definition's input used as the center; a center it rejects skips the recipe.
            if (recipe instanceof InfusionRecipe infusion && addonOutput.m_41619_() && definition instanceof ResearchPageRecipes.Infusion page) {
                var center = sample(page.input());
                if (!infusion.acceptsCenter(center)) continue;
                addonOutput = infusion.plan(center).output().apply(center);
            }
            // An empty expected output never matches, so the fallback below is reached and returns
            // nothing.
            if (expected.m_41619_() || !ItemStack.m_150942_(expected, addonOutput)) continue;
            // Infusion and crucible recipes must share the definition's research; arcane recipes
            // read theirs from the display definition, and a missing value counts as "".
            if (recipe instanceof InfusionRecipe runic && !runic.research().equals(research)) continue;
            if (recipe instanceof CrucibleRecipe crucible && !crucible.research().equals(research)) continue;
            if (recipe instanceof ArcaneRecipe arcane && !GsonHelper.m_13851_(arcane.displayDefinition(), "research", "").equals(research)) continue;
            append(level, recipe, null, views);
        }
        // Any matched live recipe wins over showing the bundled definition.
        if (!views.isEmpty()) return List.copyOf(views.values());

        // Fallback: one row built straight from the definition. width is set only for crafting and
        // instability only for infusion; the rest stay 0.
        List<List<ItemStack>> inputs; Map<String, Integer> aspects; int width = 0, instability = 0;
        if (definition instanceof ResearchPageRecipes.Crafting crafting) { inputs = displayInputs(crafting.ingredients()); aspects = crafting.aspects(); width = crafting.width(); }
        else if (definition instanceof ResearchPageRecipes.Crucible crucible) { inputs = List.of(displayChoices(crucible.catalyst())); aspects = crucible.aspects(); }
        else if (definition instanceof ResearchPageRecipes.Infusion infusion) {
            // The infusion center takes the first column, followed by one column per ingredient.
            inputs = new ArrayList<>(); inputs.add(displayChoices(infusion.input())); inputs.addAll(displayInputs(infusion.ingredients()));
            aspects = infusion.aspects(); instability = infusion.instability();
        } else return List.of();
        // The page key serves as the row id; an empty expected output gives no row.
        return expected.m_41619_() ? List.of() : List.of(new View(displayType, key, expected, inputs, aspects, width, instability, 0, ""));
    }

    private static List<List<ItemStack>> displayInputs(ResearchPage.Sequence sequence) { return sequence.elements().stream().map(LiveBookRecipes::displayChoices).toList(); }
    /**
     * Ore names are read as item tag ids, and every item in each existing tag becomes a choice. If
     * no name yields any item, the ore's own elements are used instead. Sequences are flattened,
     * and anything else gives its single sample, or no choice when that is empty.
     */
    private static List<ItemStack> displayChoices(ResearchPage.Recipe ingredient) {
        if (ingredient instanceof ResearchPage.Ore ore) {
            var result = new ArrayList<ItemStack>();
            for (String name : ore.names()) {
                // Names that do not form a valid id are skipped.
                var tag = ResourceLocation.m_135820_(name); if (tag == null) continue;
                BuiltInRegistries.f_257033_.m_203431_(TagKey.m_203882_(Registries.f_256913_, tag)).ifPresent(values ->
                        values.forEach(entry -> result.add(new ItemStack(entry.m_203334_()))));
            }
            return result.isEmpty() ? ore.elements().stream().flatMap(value -> displayChoices(value).stream()).toList() : result;
        }
        if (ingredient instanceof ResearchPage.Sequence sequence) return sequence.elements().stream().flatMap(value -> displayChoices(value).stream()).toList();
        var stack = sample(ingredient);
        return stack.m_41619_() ? List.of() : List.of(stack);
    }

    /**
     * Reduces a page ingredient to one concrete stack: items go through the bundled display item
     * table, while ores and sequences recurse into their first element. Empty collections and
     * other shapes give the empty stack.
     */
    private static ItemStack sample(ResearchPage.Recipe recipe) {
        if (recipe instanceof ResearchPage.Item item) return ResearchDisplayItems.bundled().resolve(item.stack(), 0L).orElse(ItemStack.f_41583_);
        if (recipe instanceof ResearchPage.Ore ore) return ore.elements().isEmpty() ? ItemStack.f_41583_ : sample(ore.elements().get(0));
        if (recipe instanceof ResearchPage.Sequence sequence) return sequence.elements().isEmpty() ? ItemStack.f_41583_ : sample(sequence.elements().get(0));
        return ItemStack.f_41583_;
    }

    /**
     * A 3x3 container used only to be filled and matched; its menu's two overrides just return
     * fixed values.
     */
    private static TransientCraftingContainer grid() { return new TransientCraftingContainer(new AbstractContainerMenu(null, -1) {
        @Override public boolean m_6875_(Player player) { return true; }
        @Override public ItemStack m_7648_(Player player, int slot) { return ItemStack.f_41583_; }
    }, 3, 3); }

    /**
     * One list of alternative stacks per Ingredient, in ingredient order.
     */
    private static List<List<ItemStack>> ingredients(List<Ingredient> values) { return values.stream().map(value -> Arrays.asList(value.m_43908_())).toList(); }

    /**
     * autoArcane is non-null only when collect has already filled a grid from a page shape; it
     * then serves as the live example and is filled no further.
     */
    private static void append(Level level, Recipe<?> recipe, TransientCraftingContainer autoArcane, Map<String, View> out) {
        var id = recipe.m_6423_().toString();
        if (recipe instanceof ArcaneRecipe arcane) {
            var definition = arcane.displayDefinition();
            // Rows of disabled research are hidden; a definition without "research" passes "" to
            // the check.
            if (!ResearchCategories.enabled(definition.has("research") ? definition.get("research").getAsString() : "")) return;
            if (definition.has("requires_warded_stone") && definition.get("requires_warded_stone").getAsBoolean() && !TCConfig.SERVER.wardedStone.get()) return;
            var mode = definition.has("mode") ? definition.get("mode").getAsString() : "shaped";
            List<List<ItemStack>> result; int width; TransientCraftingContainer grid = autoArcane == null ? grid() : autoArcane;
            // Explicit display inputs apply only without a live grid and take priority over the
            // recipe mode.
            if (autoArcane == null && definition.has("display_inputs")) {
                width = GsonHelper.m_13824_(definition, "display_width", 3);
                // width must be 0 to 3, with 0 laying the inputs out three per row. With width 2,
                // seven inputs fail at i = 6, since 6 / 2 = 3 is a fourth row; at most nine inputs
                // are allowed either way.
                if (width < 0 || width > 3) throw new IllegalArgumentException("Invalid arcane display width: " + id);
                var array = definition.getAsJsonArray("display_inputs");
                if (array.size() > 9) throw new IllegalArgumentException("Too many arcane display inputs: " + id);
                result = new ArrayList<>(); int implicit = width == 0 ? 3 : width;
                for (int i = 0; i < array.size(); i++) {
                    if (i / implicit >= 3) throw new IllegalArgumentException("Too many arcane display rows: " + id);
                    ItemStack sample;
                    // A JSON null is an empty slot; any other entry is read as an SNBT stack
                    // string, and a parse error is rethrown with the recipe id.
                    try { sample = array.get(i).isJsonNull() ? ItemStack.f_41583_ : ItemStack.m_41712_(TagParser.m_129359_(array.get(i).getAsString())); }
                    catch (CommandSyntaxException exception) { throw new IllegalArgumentException("Invalid arcane display stack: " + id, exception); }
                    // A copy also goes into the grid, so the vis cost and match checks below see
                    // the same stacks that are displayed.
                    result.add(sample.m_41619_() ? List.of() : List.of(sample)); grid.m_6836_(i % implicit + 3 * (i / implicit), sample.m_41777_()); }
            } else if (mode.equals("wand") || mode.equals("sceptre")) {
                // Wand and sceptre recipes are only shown from a live example grid, using its slots as inputs.
                if (autoArcane == null) return;
                // The nine grid slots become the inputs as copies, and empty slots become empty
                // choices.
                result = new ArrayList<>(); for (int i = 0; i < 9; i++) result.add(grid.m_8020_(i).m_41619_() ? List.of() : List.of(grid.m_8020_(i).m_41777_()));
                width = 3;
            } else {
                // Otherwise the display definition is parsed as plain shaped or shapeless crafting
                // JSON, only to obtain its ingredients and width; the first choice of each
                // ingredient fills the grid.
                CraftingRecipe crafting = mode.equals("shapeless")
                        ? RecipeSerializer.f_44077_.m_6729_(recipe.m_6423_(), definition)
                        : RecipeSerializer.f_44076_.m_6729_(recipe.m_6423_(), definition);
                width = crafting instanceof ShapedRecipe shaped ? shaped.m_44220_() : 0; result = ingredients(crafting.m_7527_());
                int implicit = width == 0 ? 3 : width;
                for (int i = 0; i < result.size(); i++) if (!result.get(i).isEmpty()) grid.m_6836_(i % implicit + 3 * (i / implicit), result.get(i).get(0).m_41777_());
            }
            // With width 0, any empty input slot suppresses the row; a width above 0 allows gaps.
            if (result.stream().anyMatch(List::isEmpty) && width == 0) return;
            // Vis cost is derived from the filled grid and keyed by aspect tag, and is computed
            // before the match check.
            var aspects = new LinkedHashMap<String, Integer>(); arcane.visCost(grid).forEach((aspect, amount) -> aspects.put(aspect.tag(), amount));
            // A row is added only if the filled grid actually matches the recipe.
            if (!arcane.m_5818_(grid, level)) return;
            var output = arcane.m_5874_(grid, level.m_9598_());
            // Reference rows are keyed by id alone; live-grid rows append the output's string form
            // and tag, so one recipe can show several example outputs.
            out.put(id + (autoArcane == null ? "" : "/" + output.toString() + output.m_41783_()), new View(ResearchPage.Type.ARCANE_CRAFTING, id, output, result, aspects, width, 0, 0, ""));
        } else if (recipe instanceof CrucibleRecipe crucible) {
            // A crucible row also needs at least one catalyst stack to display.
            if (!ResearchCategories.enabled(crucible.research()) || crucible.displayCatalyst().m_43908_().length == 0) return;
            out.put(id, new View(ResearchPage.Type.CRUCIBLE_CRAFTING, id, crucible.m_8043_(level.m_9598_()), List.of(Arrays.asList(crucible.displayCatalyst().m_43908_())), BrowserRecipe.amounts(crucible.costs()), 0, 0, 0, ""));
        } else if (recipe instanceof InfusionRecipe infusion) {
            if (!ResearchCategories.enabled(infusion.research())) return;
            // Each enchantment preview becomes its own row keyed by id/before/after, with a
            // "before → after" caption.
            if (infusion.enchantmentRecipe()) for (var preview : infusion.enchantmentPreviews()) {
                var plan = preview.plan();
                out.put(id + "/" + preview.before() + "/" + preview.after(), new View(ResearchPage.Type.INFUSION_ENCHANTMENT, id, preview.book(),
                        plan.components().stream().map(InfusionIngredient::displayStacks).toList(), BrowserRecipe.amounts(plan.aspects()), 0, plan.instability(), plan.xp(),
                        preview.before() + " → " + preview.after()));
            } else {
                // One row per displayed center stack.
                var definition = infusion.displayDefinition();
                // Only definitions with a "center" entry produce rows; each displayed center stack
                // is tried separately through infusion.
                if (definition.has("center")) for (var center : new InfusionIngredient(definition.getAsJsonObject("center")).displayStacks()) infusion(level, infusion, center, out);
            }
        } else if (recipe instanceof CraftingRecipe crafting) {
            // A crafting recipe without ingredients is skipped; shapeless recipes get width 0.
            var inputs = ingredients(crafting.m_7527_()); if (inputs.isEmpty()) return;
            int width = crafting instanceof ShapedRecipe shaped ? shaped.m_44220_() : 0;
            out.put(id, new View(ResearchPage.Type.NORMAL_CRAFTING, id, crafting.m_8043_(level.m_9598_()).m_41777_(), inputs, Map.of(), width, 0, 0, ""));
        } else if (recipe instanceof SmeltingRecipe smelting) {
            out.put(id, new View(ResearchPage.Type.SMELTING, id, smelting.m_8043_(level.m_9598_()).m_41777_(), ingredients(smelting.m_7527_()), Map.of(), 0, 0, 0, ""));
        }
    }

    /**
     * Plans the recipe for the given center and skips it when any component has no stack to show.
     * It then requires a match against a test input: the center, the first stack of each
     * component, and a predicate that accepts any entity.
     */
    private static void infusion(Level level, InfusionRecipe recipe, ItemStack center, Map<String, View> out) {
        if (!recipe.acceptsCenter(center)) return;
        var plan = recipe.plan(center);
        var inputs = plan.components().stream().map(InfusionIngredient::displayStacks).toList();
        if (inputs.stream().anyMatch(List::isEmpty)) return;
        if (!recipe.m_5818_(new InfusionRecipe.Input(center, inputs.stream().map(value -> value.get(0)).toList(), entity -> true), level)) return;
        // The plan and inputs shown in the row are the ones computed again after the match check.
        plan = recipe.plan(center);
        inputs = plan.components().stream().map(InfusionIngredient::displayStacks).toList();
        // The first column holds the center itself and the later columns hold the components in
        // plan order.
        var columns = new ArrayList<List<ItemStack>>(); columns.add(List.of(center.m_255036_(1))); columns.addAll(inputs);
        String id = recipe.m_6423_().toString();
        // The key adds the center's string form and tag, so each accepted center of one recipe
        // gets its own row.
        out.put(id + "/" + center.toString() + center.m_41783_(), new View(ResearchPage.Type.INFUSION_CRAFTING, id, plan.output().apply(center), columns, BrowserRecipe.amounts(plan.aspects()), 0, plan.instability(), plan.xp(), ""));
    }
}
