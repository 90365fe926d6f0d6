/*
 * Defines a crucible recipe read from JSON, together with the container it is matched against. The
 * constructor validates research, catalyst, result and aspect costs, and keeps a deep copy of the
 * JSON that the serializer sends over the network unchanged. Matching requires enabled and known
 * research, a catalyst the ingredient accepts, and aspects covering every cost. find collects
 * every matching recipe and picks one by a fixed ordering. remainder computes what is left in the
 * crucible after a cost is paid.
 */
package vellenix.content;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Comparator;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.GsonHelper;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.level.Level;

import vellenix.aspect.AspectAmounts;
import vellenix.aspect.TCAspects;

import thaumcraft.api.research.ResearchCategories;

public class CrucibleRecipe implements Recipe<CrucibleRecipe.Input> {

    /**
     * Slot 0 holds the catalyst. The aspects are copied in at construction and copied again on
     * every read, and research is looked up through the supplied predicate.
     */
    public static class Input extends SimpleContainer {
        public AspectAmounts aspects() { return aspects.copy(); }
        public boolean researchKnown(String key) { return research.test(key); }

        public Input(ItemStack catalyst, AspectAmounts aspects, Predicate<String> research) {
            super(catalyst);
            this.aspects = aspects.copy();
            this.research = research;
        }

        private final AspectAmounts aspects;
        private final Predicate<String> research;
    }

    /**
     * Any bad data fails with IllegalArgumentException: result NBT that does not parse, an empty
     * result, a count above its maximum stack size, an aspect cost of zero or less, or no aspects
     * at all.
     */
    protected CrucibleRecipe(ResourceLocation id, JsonObject json) {
        this.id = id;
        // The JSON is kept as a deep copy because the serializer writes it back out unchanged.
        definition = json.deepCopy();
        research = GsonHelper.m_13906_(json, "research");
        // When legacy_order is missing, Integer.MAX_VALUE is used, which places the recipe after
        // every recipe that sets an order.
        legacyOrder = GsonHelper.m_13824_(json, "legacy_order", Integer.MAX_VALUE);
        catalyst = Ingredient.m_43917_(json.get("catalyst"));
        output = ShapedRecipe.m_151274_(GsonHelper.m_13930_(json, "result"));
        JsonObject result = GsonHelper.m_13930_(json, "result");
        if (result.has("nbt")) {
            // The result's nbt is an SNBT string. A parse error is rethrown with the recipe id
            // attached.
            try { output.m_41751_(TagParser.m_129359_(GsonHelper.m_13906_(result, "nbt"))); }
            catch (CommandSyntaxException e) { throw new IllegalArgumentException("Invalid crucible result NBT: " + id, e); }
        }
        if (output.m_41619_() || output.m_41613_() > output.m_41741_()) throw (new IllegalArgumentException("Invalid crucible result: " + id));
        // Each key must resolve through the aspect catalog's require, and each value is read with
        // Gson's getAsInt, so a non-numeric value fails at that point.
        GsonHelper.m_13930_(json, "aspects").entrySet().forEach(entry -> {
            int amount = entry.getValue().getAsInt();
            if (amount <= 0) throw new IllegalArgumentException("Nonpositive crucible aspect cost: " + id);
            costs.add(TCAspects.catalog().require(entry.getKey()), amount);
        });
        if (costs.isEmpty()) throw new IllegalArgumentException("Crucible recipes require aspects: " + id);
    }

    public AspectAmounts costs() { return costs.copy(); }
    public String research() { return research; }
    public Ingredient displayCatalyst() { return catalyst; }
    public int legacyOrder() { return legacyOrder; }

    @Override
    public boolean m_5818_(Input input, net.minecraft.world.level.Level level) {
        // Research and catalyst are checked before any aspect. Then every cost must be covered,
        // and one missing amount rejects the recipe.
        if (!ResearchCategories.enabled(research) || !input.researchKnown(research) || !catalystMatches(input.m_8020_(0))) return false;
        for (var cost : costs.view().entrySet())
            if (input.aspects().amount(cost.getKey()) < cost.getValue()) return false;
        return true;
    }

    public boolean catalystMatches(ItemStack stack) { return catalyst.test(stack); }

    /**
     * Returns empty if any cost is not covered. Otherwise it returns a copy of contents with each
     * cost amount removed, and the caller's contents stay unchanged.
     */
    public Optional<AspectAmounts> remainder(AspectAmounts contents) {
        for (var cost : costs.view().entrySet())
            if (contents.amount(cost.getKey()) < cost.getValue()) return Optional.empty();
        AspectAmounts result = contents.copy();
        costs.view().forEach(result::remove);
        return Optional.of(result);
    }

    // Prefers recipes with more distinct aspects, then the legacy order, then the recipe id.
    public static Optional<CrucibleRecipe> find(net.minecraft.world.level.Level level, Input input) {
        // Sorting compares costs().size() in descending order. For example, a recipe costing aer
        // and terra wins over one costing only aer, even if the aer-only recipe has a lower legacy
        // order. The id string makes the final choice deterministic.
        return level.m_7465_().m_44013_(TCArcane.CRUCIBLE_RECIPE_TYPE.get()).stream()
            .filter(recipe -> recipe.m_5818_(input, level))
            .sorted(Comparator.<CrucibleRecipe>comparingInt(recipe -> recipe.costs().size()).reversed()
                .thenComparingInt(recipe -> recipe.legacyOrder)
                .thenComparing(recipe -> recipe.id.toString()))
            .findFirst();
    }

    @Override public ItemStack m_5874_(Input input, RegistryAccess access) { return output.m_41777_(); }
    @Override public ItemStack m_8043_(RegistryAccess access) { return output.m_41777_(); }
    /**
     * Accepts any grid with at least one slot.
     */
    @Override public boolean m_8004_(int width, int height) { return width * height >= 1; }
    @Override public boolean m_5598_() { return true; }
    @Override public ResourceLocation m_6423_() { return id; }
    @Override public net.minecraft.world.item.crafting.RecipeSerializer<?> m_7707_() { return TCArcane.CRUCIBLE_RECIPE_SERIALIZER.get(); }
    @Override public RecipeType<?> m_6671_() { return TCArcane.CRUCIBLE_RECIPE_TYPE.get(); }

    private final ResourceLocation id;
    private final AspectAmounts costs = new AspectAmounts();
    private final Ingredient catalyst;
    private final String research;
    private final int legacyOrder;
    private final ItemStack output;
    private final JsonObject definition;

    /**
     * The network form is the stored JSON text, with the same 1_048_576 length on write and read.
     * Reading rebuilds the recipe through the same constructor, so every validation runs again on
     * the receiving side.
     */
    public static class Serializer implements RecipeSerializer<CrucibleRecipe> {
        @Override public CrucibleRecipe m_6729_(ResourceLocation id, JsonObject json) { return new CrucibleRecipe(id, json); }
        @Override public CrucibleRecipe m_8005_(ResourceLocation id, FriendlyByteBuf buffer) {
            return m_6729_(id, JsonParser.parseString(buffer.m_130136_(1_048_576)).getAsJsonObject());
        }
        @Override public void m_6178_(FriendlyByteBuf buffer, CrucibleRecipe recipe) { buffer.m_130072_(recipe.definition.toString(), 1_048_576); }
    }
}
