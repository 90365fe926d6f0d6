/*
 * Loads alias tables from every JSON file under the legacy_item_mappings data directory on each
 * resource reload and merges them into one immutable Definition. The Definition maps modern item
 * IDs to old item/metadata keys, old keys to scan-group numbers, and spawn-egg item IDs to old
 * spawn egg keys. The Reload listener decodes each file with decode, checks IDs against the Forge
 * item registry, rejects duplicates across files, then publishes the result in the volatile
 * definition field. spawnEggs and identity read that field and throw until a reload has published
 * it; stopped clears it together with the cached LegacyItemIdentity.
 */
package vellenix.aspect.item;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.registries.ForgeRegistries;

import vellenix.VelleNix;
import vellenix.aspect.recipe.RecipeAspectData;
import vellenix.aspect.recipe.RecipeAspects;
import vellenix.aspect.sync.ServerAspectData;

public class LegacyItemMappings {
    /**
     * Written by the reload listener and read without locking by spawnEggs; volatile lets readers
     * see a fully built Definition. It is null before the first reload and after stopped.
     */
    private static volatile Definition definition;
    /**
     * Guarded by the class lock: it is touched only inside the synchronized identity and stopped
     * methods.
     */
    private static IdentityCache cached;
    private LegacyItemMappings() {}

    public record Definition(
            Map<String, RecipeAspectData.Key> items,
            Map<RecipeAspectData.Key, Integer> groups,
            Map<String, RecipeAspectData.Key> spawnEggs
    ) {
        /**
         * Copying to immutable maps means later changes to the LinkedHashMaps built by decode or
         * Reload cannot alter a published definition; Map.copyOf also rejects null keys or values
         * and does not keep insertion order.
         */
        public Definition {
            items = Map.copyOf(items);
            groups = Map.copyOf(groups);
            spawnEggs = Map.copyOf(spawnEggs);
        }
    }

    public static void addReloadListener(AddReloadListenerEvent e) { e.addListener(new Reload()); }
    /**
     * Synchronized so that clearing both fields cannot interleave with identity rebuilding the
     * cache.
     */
    public static synchronized void stopped(ServerStoppedEvent e) { definition = null; cached = null; }
    public static Map<String, RecipeAspectData.Key> spawnEggs() {
        // Reads the volatile field once, so the null check and the return use the same Definition
        // even if a reload swaps it in between.
        var current = definition;
        if (current == null) throw new IllegalStateException("Legacy item mappings have not loaded");
        return current.spawnEggs();
    }

    public static synchronized LegacyItemIdentity identity() {
        var current = definition;
        if (current == null) throw new IllegalStateException("Legacy item mappings have not loaded");
        var data = RecipeAspects.data();
        // Compares by reference, not equals: a reload of either the mappings or the recipe data
        // yields new objects and forces a rebuild, while repeated calls between reloads reuse one
        // LegacyItemIdentity.
        if (cached == null || cached.definition() != current || cached.data() != data) {
            cached = new IdentityCache(current, data, new LegacyItemIdentity(
                    current.items(), current.groups(), data));
        }
        return cached.identity();
    }

    /**
     * Requires an object with format 1 and items and groups arrays; spawn_eggs is optional. A
     * missing required array or a wrong element type throws, so one bad file fails the whole
     * reload.
     */
    public static Definition decode(JsonElement json) {
        var root = json.getAsJsonObject();
        if (integer(root.get("format")) != 1)
            throw new IllegalArgumentException("Unsupported legacy item mapping format");
        var items = new LinkedHashMap<String, RecipeAspectData.Key>();
        for (var value : root.getAsJsonArray("items")) {
            var row = value.getAsJsonObject();
            var id = string(row.get("item"));
            // The pattern requires namespace:path in lowercase letters, digits and the listed
            // punctuation; minecraft:air matches it and so is refused separately.
            if (!id.matches("[a-z0-9_.-]+:[a-z0-9/._-]+") || id.equals("minecraft:air"))
                throw new IllegalArgumentException("Invalid modern item ID: " + id);
            // put returns the previous value, so a non-null result means the same modern ID
            // appeared twice in this file.
            if (items.put(id, new RecipeAspectData.Key(string(row.get("legacy_item")),
                    integer(row.get("metadata")))) != null)
                throw new IllegalArgumentException("Duplicate modern item: " + id);
        }
        var groups = new LinkedHashMap<RecipeAspectData.Key, Integer>();
        for (var value : root.getAsJsonArray("groups")) {
            var row = value.getAsJsonObject();
            var key = new RecipeAspectData.Key(string(row.get("item")), integer(row.get("metadata")));
            var group = row.getAsJsonArray("group");
            if (group.isEmpty()) throw new IllegalArgumentException("Empty scan group");
            // Only the first number of the group array is kept and later ones are ignored; the
            // emptiness check above guarantees a first element exists.
            if (groups.put(key, integer(group.get(0))) != null)
                throw new IllegalArgumentException("Duplicate scan group key");
        }
        var spawnEggs = new LinkedHashMap<String, RecipeAspectData.Key>();
        if (root.has("spawn_eggs")) for (var value : root.getAsJsonArray("spawn_eggs")) {
            var row = value.getAsJsonObject();
            var item = string(row.get("item"));
            var metadata = integer(row.get("metadata"));
            // The ID must end in _spawn_egg, metadata must lie in 0..32767, and the ID must not
            // also be an ordinary item alias in this file; metadata 40000, for example, is
            // rejected.
            if (!item.matches("[a-z0-9_.-]+:[a-z0-9/._-]+_spawn_egg")
                    || metadata < 0 || metadata > Short.MAX_VALUE || items.containsKey(item))
                throw new IllegalArgumentException("Invalid old spawn egg alias " + item);
            // Every egg maps to the old item minecraft:spawn_egg, so old eggs differ only by their
            // metadata.
            if (spawnEggs.put(item, new RecipeAspectData.Key("minecraft:spawn_egg", metadata)) != null)
                throw new IllegalArgumentException("Duplicate spawn egg alias " + item);
        }
        return new Definition(items, groups, spawnEggs);
    }

    /**
     * Accepts only a JSON string primitive; a number such as 5 is refused rather than turned into
     * "5".
     */
    public static String string(JsonElement value) {
        if (value == null || !value.isJsonPrimitive() || !value.getAsJsonPrimitive().isString())
            throw new IllegalArgumentException("Expected a string");
        return value.getAsString();
    }
    public static int integer(JsonElement value) {
        if (value == null || !value.isJsonPrimitive() || !value.getAsJsonPrimitive().isNumber())
            throw new IllegalArgumentException("Expected an integer");
        // intValueExact throws ArithmeticException for a fraction such as 1.5 or a value outside
        // int range instead of truncating, while 2.0 is accepted as 2.
        return value.getAsBigDecimal().intValueExact();
    }

    private static class Reload extends SimpleJsonResourceReloadListener {
        Reload() { super(new Gson(), "legacy_item_mappings"); }
        @Override protected void apply(Map<ResourceLocation, JsonElement> files, ResourceManager manager,
                                       ProfilerFiller profiler) {
            var items = new LinkedHashMap<String, RecipeAspectData.Key>();
            var groups = new LinkedHashMap<RecipeAspectData.Key, Integer>();
            var eggs = new LinkedHashMap<String, RecipeAspectData.Key>();
            // Files are processed in ResourceLocation order, so for a given set of files the merge
            // order, and thus which duplicate is reported, does not depend on map iteration order.
            files.entrySet().stream().sorted(Map.Entry.comparingByKey()).forEach(entry -> {
                var parsed = decode(entry.getValue());
                parsed.items().forEach((id, key) -> {
                    // The registry check is done here rather than in decode, so decode works on
                    // JSON alone.
                    if (!ForgeRegistries.ITEMS.containsKey(ResourceLocation.tryParse(id)))
                        throw new IllegalArgumentException("Unknown modern item: " + id);
                    if (items.put(id, key) != null)
                        throw new IllegalArgumentException("Duplicate item across mapping files: " + id);
                });
                parsed.groups().forEach((key, metadata) -> {
                    if (groups.put(key, metadata) != null)
                        throw new IllegalArgumentException("Duplicate group across mapping files: " + key);
                });
                parsed.spawnEggs().forEach((item, key) -> {
                    // The alias must resolve to an item that is a SpawnEggItem; any other result
                    // fails the reload.
                    if (!(ForgeRegistries.ITEMS.getValue(ResourceLocation.tryParse(item)) instanceof SpawnEggItem))
                        throw new IllegalArgumentException("Not a spawn egg item: " + item);
                    if (eggs.put(item, key) != null)
                        throw new IllegalArgumentException("Duplicate spawn egg across mapping files: " + item);
                });
            });
            // decode only checks egg/item overlap within one file; an egg in one file and an
            // ordinary alias in another would pass it, so the merged maps are checked again here.
            if (eggs.keySet().stream().anyMatch(items::containsKey))
                throw new IllegalArgumentException("Spawn egg also declared as an ordinary alias");
            // Assigned only after every check has passed, so any exception above leaves the
            // previously published definition in place.
            definition = new Definition(items, groups, eggs);
            ServerAspectData.capture("legacy_item_mappings", files);
            VelleNix.LOGGER.info("Loaded {} modern legacy item aliases, {} scan grouping keys and {} old spawn eggs",
                    items.size(), groups.size(), eggs.size());
        }
    }

    /**
     * Records which definition and recipe data the identity was built from, so identity can tell
     * when it is stale.
     */
    private record IdentityCache(Definition definition, RecipeAspectData data, LegacyItemIdentity identity) {}
}
