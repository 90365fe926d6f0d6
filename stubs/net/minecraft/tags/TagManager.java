// Stand-in for Minecraft's net.minecraft.tags.TagManager: loads the data packs' item tags for the server's reload.
package net.minecraft.tags;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.GsonHelper;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.item.Item;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;

public class TagManager implements PreparableReloadListener {
    private static final org.slf4j.Logger LOGGER = org.slf4j.LoggerFactory.getLogger(TagManager.class);
    /**
     * Only item tags load here, unlike Minecraft's TagManager, which loads tags for every registry
     * the server holds.
     */
    private static final String DIRECTORY = m_203918_(Registries.f_256913_);
    private Map<TagKey<Item>, List<Item>> loaded = Map.of();

    private record Entry(ResourceLocation id, boolean tag, boolean required) {}

    @Override
    public CompletableFuture<Void> m_5540_(PreparationBarrier barrier, ResourceManager manager, ProfilerFiller prepareProfiler, ProfilerFiller applyProfiler, Executor backgroundExecutor, Executor gameExecutor) {
        return CompletableFuture.supplyAsync(() -> load(manager), backgroundExecutor).thenCompose(barrier::m_6769_).thenAcceptAsync(tags -> loaded = tags, gameExecutor);
    }

    // The data pack folder of a registry's tags: tags/items and tags/blocks for items and blocks, tags/<registry> for the others.
    public static String m_203918_(ResourceKey<? extends Registry<?>> registry) {
        // Only items and blocks get plural folders in this stub; Minecraft also maps fluids,
        // entity types and game events to tags/fluids, tags/entity_types and tags/game_events.
        return registry == Registries.f_256913_ ? "tags/items" : registry == Registries.f_256747_ ? "tags/blocks" : "tags/" + registry.m_135782_().m_135815_();
    }

    // Binds the loaded tags to the item registry, as the server does once its reload is done.
    public void bind() { ((ForgeRegistry<Item>) ForgeRegistries.ITEMS).bindTags(loaded); }

    // Each tag's files, lowest pack first: a file adds its entries to those below it, or replaces them ("replace": true).
    private static Map<TagKey<Item>, List<Item>> load(ResourceManager manager) {
        Map<ResourceLocation, List<Entry>> files = new LinkedHashMap<>();
        // With the ResourceManager stub's default listResourceStacks, each stack holds one file,
        // so lower packs' tag files are never merged or replaced here, unlike Minecraft, which
        // stacks every pack's file for an id.
        manager.listResourceStacks(DIRECTORY, id -> id.m_135815_().endsWith(".json")).forEach((file, stack) -> {
            String path = file.m_135815_();
            ResourceLocation id = new ResourceLocation(file.m_135827_(), path.substring(DIRECTORY.length() + 1, path.length() - ".json".length()));
            List<Entry> entries = files.computeIfAbsent(id, key -> new ArrayList<>());
            for (Resource resource : stack) {
                try (Reader reader = resource.m_215508_()) {
                    JsonObject json = GsonHelper.m_13918_(JsonParser.parseReader(reader), "tag");
                    if (GsonHelper.m_13855_(json, "replace", false)) entries.clear();
                    for (JsonElement value : GsonHelper.m_13933_(json, "values")) entries.add(entry(value));
                } catch (IOException | RuntimeException error) {
                    LOGGER.error("Couldn't read tag list {} from {}", id, file, error);
                }
            }
        });
        Map<TagKey<Item>, List<Item>> tags = new LinkedHashMap<>();
        Map<ResourceLocation, Set<Item>> built = new LinkedHashMap<>();
        for (ResourceLocation id : files.keySet()) {
            Set<Item> items = build(id, files, built, new HashSet<>());
            if (items != null) tags.put(ItemTags.create(id), List.copyOf(items));
        }
        return tags;
    }

    private static Entry entry(JsonElement value) {
        String id = value.isJsonObject() ? GsonHelper.m_13906_(value.getAsJsonObject(), "id") : GsonHelper.m_13805_(value, "value");
        boolean required = !value.isJsonObject() || GsonHelper.m_13855_(value.getAsJsonObject(), "required", true);
        return id.startsWith("#") ? new Entry(new ResourceLocation(id.substring(1)), true, required) : new Entry(new ResourceLocation(id), false, required);
    }

    // A tag's items, its nested tags' included; null (with an error) when a required item or tag is missing or tags nest in a loop.
    private static Set<Item> build(ResourceLocation id, Map<ResourceLocation, List<Entry>> files, Map<ResourceLocation, Set<Item>> built, Set<ResourceLocation> building) {
        if (built.containsKey(id)) return built.get(id);
        if (!building.add(id)) { LOGGER.error("Couldn't load tag {} as it includes itself", id); return null; }
        Set<Item> items = new LinkedHashSet<>();
        List<ResourceLocation> missing = new ArrayList<>();
        for (Entry entry : files.get(id)) {
            if (entry.tag()) {
                Set<Item> nested = files.containsKey(entry.id()) ? build(entry.id(), files, built, building) : null;
                if (nested != null) items.addAll(nested);
                else if (entry.required()) missing.add(entry.id());
            } else if (ForgeRegistries.ITEMS.containsKey(entry.id())) items.add(ForgeRegistries.ITEMS.getValue(entry.id()));
            else if (entry.required()) missing.add(entry.id());
        }
        if (!missing.isEmpty()) { LOGGER.error("Couldn't load tag {} as it is missing following references: {}", id, missing); items = null; }
        building.remove(id);
        built.put(id, items);
        return items;
    }
}
