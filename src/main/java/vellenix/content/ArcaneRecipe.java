/*
 * Describes an arcane recipe built from JSON. It is either a vanilla shaped or shapeless crafting
 * recipe, or, in the wand and sceptre modes, a 3x3 grid matched by WandAssembly. The constructor
 * validates the mode and vis costs and keeps a deep copy of the JSON. The Serializer writes that
 * copy as a string and rebuilds the recipe from it, so both ends parse the same definition.
 * Matching, result, cost, unlock and fit checks each branch on whether crafting is null, which
 * marks the wand and sceptre case.
 */
package vellenix.content;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.core.RegistryAccess;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.GsonHelper;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

import vellenix.aspect.Aspect;
import vellenix.aspect.TCAspects;
import vellenix.config.TCConfig;

import thaumcraft.api.crafting.ArcaneResultTransforms;
import thaumcraft.api.research.ResearchCategories;

public class ArcaneRecipe implements Recipe<CraftingContainer> {
    private final ResourceLocation id;
    /**
     * Defaults to "shaped". "sceptre" also sets the sceptre flag passed to WandAssembly.match.
     */
    private final String mode;
    /**
     * An empty value means unlocked() accepts any player for fixed recipes.
     */
    private final String research;
    private final boolean requiresWardedStone;
    /**
     * Null exactly for the wand and sceptre modes.
     */
    private final CraftingRecipe crafting;
    /**
     * Maps each primal aspect key to its amount, in JSON order. It cannot be modified after
     * construction.
     */
    private final Map<String, Integer> costs;
    /**
     * A private copy. displayDefinition hands out a further copy, so callers can't change what the
     * Serializer sends.
     */
    private final JsonObject definition;
    /**
     * Lists items whose grid stacks must pass the m_41768_ test in m_5818_.
     */
    private final Set<ResourceLocation> undamaged = new HashSet<>();

    public ArcaneRecipe(ResourceLocation id, JsonObject definition) {
        this.id = id;
        // Copied before parsing so later edits to the caller's object don't change the serialized
        // form.
        this.definition = definition.deepCopy();
        requiresWardedStone = GsonHelper.m_13855_(definition, "requires_warded_stone", false);
        if (definition.has("undamaged")) {
            for (JsonElement element : definition.getAsJsonArray("undamaged")) {
                undamaged.add(ResourceLocation.parse(element.getAsString()));
            }
        }
        mode = GsonHelper.m_13851_(definition, "mode", "shaped");
        research = GsonHelper.m_13851_(definition, "research", "");
        // Shaped and shapeless reuse the vanilla serializers on the same JSON, so the definition
        // must satisfy them too. Any other mode throws.
        crafting = switch (mode) {
            case "shaped" -> RecipeSerializer.f_44076_.m_6729_(id, definition);
            case "shapeless" -> RecipeSerializer.f_44077_.m_6729_(id, definition);
            case "wand", "sceptre" -> null;
            default -> throw new IllegalArgumentException("Unknown arcane recipe mode: " + mode);
        };
        LinkedHashMap<String, Integer> amounts = new LinkedHashMap<>();
        if (definition.has("vis")) {
            definition.getAsJsonObject("vis").entrySet().forEach(entry -> {
                int amount = entry.getValue().getAsInt();
                // Each key must be a primal aspect with an amount from 0 to 21,474,836. For
                // example, 50 passes, while -1 or 30,000,000 throws.
                if (!TCAspects.catalog().require(entry.getKey()).isPrimal()
                        || amount < 0 || amount > 21_474_836) {
                    throw new IllegalArgumentException("Invalid arcane vis cost");
                }
                amounts.put(entry.getKey(), amount);
            });
        }
        costs = Collections.unmodifiableMap(amounts);
    }

    /**
     * Turns the grid into ingredients for WandAssembly, and returns empty for anything but 3x3.
     * Empty slots become null and a stick becomes minecraft:stick. A wand component becomes its
     * legacy item and metadata, and any other item becomes its registry key with meta 0. Each
     * stack's tag is passed along.
     */
    private Optional<WandAssembly.Result> assembly(CraftingContainer container, Predicate<String> keys) {
        if (container.m_39347_() != 3 || container.m_39346_() != 3) return Optional.empty();
        ArrayList<WandAssembly.Ingredient> grid = new ArrayList<>();
        for (int i = 0; i < 9; i++) {
            ItemStack stack = container.m_8020_(i);
            if (stack.m_41619_()) {
                grid.add(null);
                continue;
            }
            String legacy = null;
            int meta = 0;
            if (stack.m_150930_(Items.f_42398_)) legacy = "minecraft:stick";
            else {
                for (WandComponent component : WandComponent.all()) {
                    if (stack.m_150930_(TCItems.wandComponent(component.path()))) {
                        legacy = "Thaumcraft:" + component.legacyItem();
                        meta = component.metadata();
                        break;
                    }
                }
                // Checked after the component loop, so a primal charm match overrides any earlier
                // component match.
                if (stack.m_150930_(TCItems.PRIMAL_CHARM.get())) {
                    legacy = "Thaumcraft:ItemResource";
                    meta = 15;
                }
            }
            if (legacy == null) {
                legacy = ForgeRegistries.ITEMS.getKey(stack.m_41720_()).toString();
                meta = 0;
            }
            grid.add(new WandAssembly.Ingredient(legacy, meta, stack.m_41783_()));
        }
        return WandAssembly.match(grid, mode.equals("sceptre"), keys);
    }

    public boolean unlocked(CraftingContainer container, Predicate<String> keys) {
        // Assembly recipes need a matched result that is unlocked and has output. Fixed recipes
        // only test the research key, if one is set.
        return crafting == null
                ? assembly(container, keys).filter(result -> result.unlocked() && result.hasOutput()).isPresent()
                : research.isEmpty() || keys.test(research);
    }

    public JsonObject displayDefinition() {
        return definition.deepCopy();
    }

    /**
     * Fixed recipes report their configured costs. Assembly recipes charge costPerPrimal for every
     * primal, or report an empty map when the grid doesn't match. keys -> true makes the cost
     * independent of research.
     */
    public Map<Aspect, Integer> visCost(CraftingContainer container) {
        LinkedHashMap<Aspect, Integer> result = new LinkedHashMap<>();
        if (crafting != null) {
            costs.forEach((aspect, amount) -> {
                result.put(TCAspects.catalog().require(aspect), amount);
            });
        } else {
            assembly(container, keys -> true).ifPresent(parts -> {
                TCAspects.catalog().primals().forEach(aspect -> result.put(aspect, parts.costPerPrimal()));
            });
        }
        return result;
    }

    @Override
    public boolean m_5818_(CraftingContainer container, Level level) {
        // Checks run cheapest first: research enabled, wardedStone option when required, the
        // undamaged rule, and only then the grid match.
        if (!ResearchCategories.enabled(research)) return false;
        if (requiresWardedStone && !TCConfig.SERVER.wardedStone.get()) return false;
        for (int slot = 0; slot < container.m_6643_(); slot++) {
            ItemStack stack = container.m_8020_(slot);
            // One listed stack for which m_41768_ holds makes the whole recipe fail.
            if (stack.m_41768_()
                    && undamaged.contains(ForgeRegistries.ITEMS.getKey(stack.m_41720_()))) {
                return false;
            }
        }
        return crafting != null ? crafting.m_5818_(container, level)
                : assembly(container, keys -> true).filter(WandAssembly.Result::hasOutput).isPresent();
    }

    @Override
    public ItemStack m_5874_(CraftingContainer container, RegistryAccess registries) {
        if (crafting != null) {
            ItemStack result = crafting.m_5874_(container, registries);
            // An optional result_transform object rewrites the crafted stack using the grid and
            // registries.
            return definition.has("result_transform")
                    ? ArcaneResultTransforms.apply(definition.getAsJsonObject("result_transform"), container, registries, result)
                    : result;
        }
        // Builds a casting wand from the matched rod, cap and sceptre flag. A failed match gives
        // the empty stack.
        return assembly(container, keys -> true).filter(WandAssembly.Result::hasOutput)
                .map(result -> TCItems.CASTING_WAND.get()
                        .create(result.rod(), result.cap(), result.sceptre(), false))
                .orElse(ItemStack.f_41583_);
    }

    @Override
    public boolean m_8004_(int width, int height) {
        // Assembly recipes fit only 3x3, matching the size check in assembly.
        return crafting != null ? crafting.m_8004_(width, height) : width == 3 && height == 3;
    }

    @Override
    public ItemStack m_8043_(RegistryAccess registries) {
        // Assembly output depends on the grid, so no fixed result is reported.
        return crafting == null ? ItemStack.f_41583_ : crafting.m_8043_(registries);
    }

    @Override
    public ResourceLocation m_6423_() {
        return id;
    }

    @Override
    public RecipeSerializer<?> m_7707_() {
        return TCArcane.RECIPE_SERIALIZER.get();
    }

    @Override
    public RecipeType<?> m_6671_() {
        return TCArcane.RECIPE_TYPE.get();
    }

    @Override
    public boolean m_5598_() {
        return true;
    }

    public static class Serializer implements RecipeSerializer<ArcaneRecipe> {
        @Override
        public ArcaneRecipe m_6729_(ResourceLocation id, JsonObject json) {
            return new ArcaneRecipe(id, json);
        }

        @Override
        public ArcaneRecipe m_8005_(ResourceLocation id, FriendlyByteBuf buffer) {
            // Reads the string written by m_6178_ with the same 1,048,576 limit and reruns the
            // constructor, so validation repeats on the receiving side.
            return new ArcaneRecipe(id,
                    JsonParser.parseString(buffer.m_130136_(1_048_576)).getAsJsonObject());
        }

        @Override
        public void m_6178_(FriendlyByteBuf buffer, ArcaneRecipe recipe) {
            buffer.m_130072_(recipe.definition.toString(), 1_048_576);
        }
    }
}
