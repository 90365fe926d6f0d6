/*
 * Builds the client-side aspect data and calculator from a map of resource files. base() copies
 * the files and adds runtime crafting inputs plus empty advanced-inference tables. prepare() can
 * run advanced inference over that set and lay its results on top, then wraps the final files in
 * an AspectDataSet, a calculation context and an item cache. The cache is then filled by resolving
 * each distinct recipe output once, so later lookups can reuse those entries.
 */
package vellenix.aspect.sync;

import com.google.gson.JsonObject;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BiPredicate;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraftforge.registries.ForgeRegistries;

import vellenix.VelleNix;
import vellenix.aspect.TCAspects;
import vellenix.aspect.entity.EntityAspectJson;
import vellenix.aspect.inference.AdvancedAspectInference;
import vellenix.aspect.item.ItemAspectCache;
import vellenix.aspect.item.ItemAspectJson;
import vellenix.aspect.recipe.RecipeAspectData;
import vellenix.aspect.recipe.RuntimeCraftingJson;

public class LocalAspectPreparation {
    /**
     * Result of prepare; prewarmed is the cache size after prewarming, not the number of outputs
     * tried.
     */
    public record Prepared(
            AspectDataSet data,
            AspectCalculationData calculation,
            ItemAspectCache cache,
            int prewarmed) {
    }

    public static Map<String, String> base(Map<String, String> available, RecipeAspectData crafting) {
        // Copying into a sorted map leaves the caller's map untouched, and the four puts below
        // overwrite any entries with the same keys.
        TreeMap<String, String> files = new TreeMap<>(available);
        files.put("crafting_aspect_inputs/thaumcraft:runtime", RuntimeCraftingJson.encode(crafting).toString());
        // Empty item, block and entity tables sit under the advanced_inference names; when
        // inference is off, or returns none of these keys, they stay empty.
        files.put("item_aspects/thaumcraft:advanced_inference", ItemAspectJson.encode(List.of()).toString());
        files.put("block_aspects/thaumcraft:advanced_inference", AdvancedAspectInference.emptyTable().toString());
        files.put("entity_aspects/thaumcraft:advanced_inference", EntityAspectJson.encode(List.of()).toString());
        return files;
    }

    /**
     * The settings supply both the recipe inputs and the advanced flag, and no candidate stacks
     * are passed.
     */
    public static Prepared prepareAuthoritative(
            Map<String, String> available,
            RecipeManager manager,
            RegistryAccess registries,
            RecipeAspectData crafting,
            InferenceSettings settings,
            BiPredicate<String, String> hasTag) {
        return prepare(
                available,
                manager,
                registries,
                crafting,
                settings.recipes(),
                List.of(),
                settings.advanced(),
                settings,
                hasTag);
    }

    public static Prepared prepare(
            Map<String, String> available,
            RecipeManager manager,
            RegistryAccess registries,
            RecipeAspectData crafting,
            JsonObject jei,
            Collection<ItemStack> candidates,
            boolean advanced,
            InferenceSettings settings,
            BiPredicate<String, String> hasTag) {
        Map<String, String> files = base(available, crafting);
        if (advanced) {
            try {
                // Inference reads an AspectDataSet of the base files as they are before its own
                // results are added. Its resources are then merged with putAll, replacing base
                // entries that have the same key.
                AdvancedAspectInference.Prediction prediction = AdvancedAspectInference.calculate(
                        manager,
                        registries,
                        new AspectDataSet(files),
                        jei,
                        new JsonObject(),
                        settings.fallback(),
                        settings.keywords(),
                        candidates,
                        true,
                        hasTag,
                        settings.limits());
                files.putAll(prediction.resources());
                VelleNix.LOGGER.info(
                        "Client advanced aspect inference: {} recipes, {} candidates, {} supplemented entries",
                        prediction.recipes(),
                        prediction.candidates(),
                        prediction.saved().size());
            } catch (RuntimeException | LinkageError failure) {
                // Any runtime or linkage failure stops preparation; it does not fall back to the
                // data without inference.
                throw new IllegalStateException("Client advanced aspect inference failed", failure);
            }
        }
        AspectDataSet data = new AspectDataSet(files);
        AspectCalculationData calculation = new AspectCalculationData(
                data, TCAspects.catalog(), hasTag, settings.limits());
        ItemAspectCache cache = new ItemAspectCache(calculation);
        // Prewarm the cache once per distinct recipe output.
        HashSet<String> outputs = new HashSet<>();
        // Outputs are keyed by item id string, and HashSet.add returns false for a repeat, so
        // three recipes that all produce the same item resolve it only once.
        for (RecipeAspectData.Recipe recipe : crafting.recipes()) {
            if (outputs.add(recipe.output().item())) {
                try {
                    // An unknown id gives null and is skipped, as is f_41852_. An id that fails to
                    // parse throws and is only logged at debug level, so one bad output does not
                    // stop the rest.
                    Item item = ForgeRegistries.ITEMS.getValue(ResourceLocation.parse(recipe.output().item()));
                    if (item != null && item != Items.f_41852_) {
                        cache.resolve(new ItemStack(item));
                    }
                } catch (RuntimeException | LinkageError failure) {
                    VelleNix.LOGGER.debug(
                            "Skipping invalid recipe output {}: {}",
                            recipe.output().item(),
                            failure.toString());
                }
            }
        }
        return new Prepared(data, calculation, cache, cache.size());
    }
}
