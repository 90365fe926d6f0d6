/*
 * Holds the recipe aspect inputs loaded from datapack JSON and answers aspect queries per key from
 * a memoized engine. Reload parses the files, merges them, drops preset crafting recipes,
 * validates the result and then publishes it through the volatile data field. object builds a
 * Cache tied to the current data, catalog and potion data, and reuses it until one of those three
 * references changes. stopped clears both fields, so data() throws until the next reload.
 */
package vellenix.aspect.recipe;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;

import vellenix.VelleNix;
import vellenix.aspect.AspectAmounts;
import vellenix.aspect.AspectCatalog;
import vellenix.aspect.TCAspects;
import vellenix.aspect.item.PotionAspectData;
import vellenix.aspect.item.PotionAspects;
import vellenix.aspect.sync.ServerAspectData;

public class RecipeAspects {
    /**
     * Written by Reload and stopped, and read without a lock by data(); volatile makes a published
     * candidate visible to other threads.
     */
    private static volatile RecipeAspectData data;
    /**
     * Read and written only inside synchronized methods, so the cache and its results map are not
     * changed by two threads at once.
     */
    private static Cache cached;

    private record Cache(RecipeAspectData data, AspectCatalog catalog, PotionAspectData
            potions, RecipeAspectEngine template, Map<RecipeAspectData.Key,
            Optional<AspectAmounts>> results) {}

    private RecipeAspects() {}

    public static void addReloadListener(AddReloadListenerEvent event) {
        event.addListener(new Reload());
    }

    public static synchronized void stopped(ServerStoppedEvent event) {
        data = null;
        cached = null;
        RuntimeCraftingAspects.invalidate();
    }

    public static RecipeAspectData data() {
        RecipeAspectData current = data;
        if (current == null) {
            throw new IllegalStateException("Recipe aspect data has not loaded");
        }
        return current;
    }

    public static RecipeAspectEngine newEngine() {
        return new RecipeAspectEngine(
                data(), TCAspects.catalog(), Map.of(), PotionAspects::decorate);
    }

    public static synchronized AspectAmounts object(RecipeAspectData.Key key) {
        RecipeAspectData currentData = data();
        AspectCatalog catalog = TCAspects.catalog();
        PotionAspectData potions = PotionAspects.data();
        // These are identity comparisons: a reload, a catalog swap or a potion reload that yields
        // a new object drops every memoized result, even when the contents are equal.
        if (cached == null || cached.data() != currentData || cached.catalog() != catalog
                || cached.potions() != potions) {
            cached = new Cache(currentData, catalog, potions, newEngine(), new LinkedHashMap<>());
        }
        // computeIfAbsent does not record a null value, so Optional stores a null engine result as
        // empty and that key is not computed again. Each computation runs on a fork of the
        // template engine, and the stored amounts go through AspectAmounts::copy on every return.
        return cached.results().computeIfAbsent(key,
                expensiveKey -> Optional.ofNullable(cached.template().fork().object(expensiveKey)))
                .map(AspectAmounts::copy).orElse(null);
    }

    private static class Reload extends SimpleJsonResourceReloadListener {
        Reload() { super(new Gson(), "recipe_aspect_inputs"); }

        protected void apply(Map<ResourceLocation, JsonElement> files,
                ResourceManager manager, ProfilerFiller profiler) {
            ResourceLocation legacy = new ResourceLocation("thaumcraft", "legacy");
            // The legacy file is required; without it the reload throws and the data published
            // earlier stays in place.
            if (!files.containsKey(legacy)) {
                throw new IllegalArgumentException(
                        "Expected one complete legacy recipe aspect definition");
            }
            var inputs = new ArrayList<RecipeAspectData>();
            inputs.add(RecipeAspectJson.decode(files.get(legacy)));
            // The other files follow the legacy one in resource location order, so the merge sees
            // them in an order that does not depend on map iteration.
            files.entrySet().stream()
                    .filter(entry -> !entry.getKey().equals(legacy))
                    .sorted(Map.Entry.comparingByKey())
                    .forEach(entry -> inputs.add(RecipeAspectJson.decode(entry.getValue())));
            RecipeAspectData candidate = RuntimeCraftingAspects.withoutPresetCrafting(
                    RecipeAspectInputs.merge(inputs));
            // Validates the merged data before publishing it.
            new RecipeAspectEngine(candidate, TCAspects.catalog());
            // This line is reached only if the engine construction above did not throw, so a
            // failed validation leaves the published data unchanged.
            data = candidate;
            // The runtime crafting capture is cleared and its stored entry is reset to an empty
            // map, so both are built again from the new inputs the next time they are needed while
            // a server runs.
            RuntimeCraftingAspects.invalidate();
            ServerAspectData.capture("crafting_aspect_inputs", Map.of());
            ServerAspectData.capture("recipe_aspect_inputs", files);
            VelleNix.LOGGER.info("Loaded recipe aspect inputs: {} semantic items, "
                    + "{} registrations, {} calculation recipes", candidate.items().size(),
                    candidate.registrations().size(), candidate.recipes().size());
        }

        @Override
        protected void m_5787_(Map<ResourceLocation, JsonElement> files,
                ResourceManager manager, ProfilerFiller profiler) {
            // The overridden hook forwards to apply, which holds the reload logic.
            apply(files, manager, profiler);
        }
    }
}
