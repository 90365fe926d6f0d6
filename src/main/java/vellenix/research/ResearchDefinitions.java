/*
 * Collects research JSON from data packs into one root with three arrays: categories, pages and
 * recipes. It decodes that root into a Snapshot of catalog, pages, recipes and a copy of the JSON.
 * The server snapshot comes from reloads. Prerequisite and page-condition resolution, plus wand
 * attributes, are held back until the server is about to start, so a reload before then publishes
 * an unresolved decode and keeps the raw JSON for starting() to publish later. The client snapshot
 * is set only by accept() from JSON it is handed, and display() picks whichever snapshot belongs
 * to the current side.
 */
package vellenix.research;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimplePreparableReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraftforge.common.crafting.CraftingHelper;
import net.minecraftforge.common.crafting.conditions.ICondition;
import net.minecraftforge.event.server.ServerAboutToStartEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.util.thread.EffectiveSide;

import vellenix.aspect.AspectCatalog;
import vellenix.aspect.TCAspects;

import thaumcraft.api.research.ResearchPrerequisites;
import thaumcraft.api.wands.WandAttributes;

@Mod.EventBusSubscriber(modid = "thaumcraft")
public class ResearchDefinitions extends SimplePreparableReloadListener<JsonObject> {
    public record Snapshot(ResearchCatalog catalog, ResearchPages pages,
            ResearchPageRecipes recipes, JsonObject json) {}
    /**
     * Both snapshots are volatile, so a reader on another thread sees a whole snapshot once it has
     * been assigned; either may be null until it is first set.
     */
    private static volatile Snapshot server;
    private static volatile Snapshot client;
    /**
     * Copy of the last gathered JSON, kept so starting() can resolve and publish it once
     * conditions can be evaluated.
     */
    private static JsonObject rawServer;
    private static boolean configurationReady;
    /**
     * Sets the ready flag first so later reloads publish directly, then resolves any JSON a reload
     * has already stored.
     */
    @SubscribeEvent public static void starting(ServerAboutToStartEvent event) {
        configurationReady = true;
        if (rawServer != null) publish(rawServer);
    }
    // Resolves prerequisites and page conditions, then attaches the server wand attributes.
    private static void publish(JsonObject json) {
        // The decode runs on the materialized JSON, so the published snapshot's json carries the
        // resolved data and the wandAttributes key.
        json = ResearchPrerequisites.materialize(json);
        json = ResearchPageConditions.materialize(json,
                page -> CraftingHelper.processConditions(page, "conditions", ICondition.IContext.EMPTY));
        json.add("wandAttributes", WandAttributes.refreshServer());
        server = decode(json);
    }
    public static Snapshot server() { return server; }
    /**
     * On the server side this is the server snapshot, otherwise the client one, and either can be
     * null.
     */
    public static Snapshot display() { return EffectiveSide.get().isServer() ? server : client; }
    public static void clearClient() { client = null; } public static void clearServer() {
        // Resetting configurationReady means a reload before the next server start stores an
        // unresolved decode again instead of publishing.
        server = null; rawServer = null; configurationReady = false; }
    public static void accept(JsonObject json) {
        // Decoding comes first, so malformed JSON throws before the wand attributes or the client
        // snapshot change; without a wandAttributes key an empty object is passed on.
        Snapshot value = decode(json);

        WandAttributes.accept(json.has("wandAttributes") ? json.getAsJsonObject("wandAttributes") : new JsonObject());
        client = value;
    }
    public static Snapshot decode(JsonObject root) {
        return decode(root, TCAspects.catalog());
    }
    public static Snapshot decode(JsonObject root, AspectCatalog aspects) {
        // Categories that share a key across files are merged into one in first-seen order, and
        // their artwork must match exactly. For example, if two files both define "alchemy" with
        // the same icon and background, holding research A, B and then C, the result is one
        // category with A, B, C.
        var mutable = new LinkedHashMap<String, ResearchCatalog.Category>();
        for (JsonElement item : root.getAsJsonArray("categories")) {
            ResearchCatalog.Category category = ResearchCatalog.decodeCategory(item.getAsJsonObject());
            ResearchCatalog.Category old = mutable.get(category.key());
            if (old != null) {
                if (!old.icon().equals(category.icon()) || !old.background().equals(category.background()))
                    throw new IllegalArgumentException("Conflicting research category artwork: " + category.key());
                var merged = new ArrayList<ResearchDefinition>(old.research());
                merged.addAll(category.research());
                category = new ResearchCatalog.Category(old.key(), old.icon(), old.background(), merged);
            }
            mutable.put(category.key(), category);
        }
        ResearchCatalog catalog = new ResearchCatalog(List.copyOf(mutable.values()), aspects);
        // Each parent, hidden parent and any-of parent must exist in the catalog. Trigger item ore
        // tags and NBT are run through ResearchClues here at decode time, and the results are
        // discarded.
        for (ResearchDefinition entry : catalog.all()) {
            entry.parents().forEach(catalog::require);
            entry.hiddenParents().forEach(catalog::require);
            entry.parentsAny().forEach(catalog::require);
            entry.triggers().items().orElse(List.of()).forEach(stack -> {
            stack.ore().ifPresent(ResearchClues::materialTag);
                ResearchClues.readNbt(stack.nbt());
            });
        }
        // The order matters: pages are checked against the finished catalog, and each page's
        // aspect keys and research link must exist. Recipes are checked against the pages last.
        ResearchPages pages = ResearchPages.decode(root.getAsJsonArray("pages"));
        pages.validate(catalog);
        pages.entries().values().forEach(list -> list.forEach(page -> {
            page.aspects().keySet().forEach(aspects::require);
            page.research().ifPresent(catalog::require);
        }));
        ResearchPageRecipes recipes = ResearchPageRecipes.decode(root.getAsJsonArray("recipes"));
        recipes.validate(pages);
        // The deep copy keeps the snapshot's json apart from any later change to the root.
        return new Snapshot(catalog, pages, recipes, root.deepCopy());
    }
    /**
     * Gathers the three arrays from their folders into a fresh root; nothing is decoded at this
     * stage.
     */
    @Override protected JsonObject m_5944_(ResourceManager manager, ProfilerFiller profiler) {
        var root = new JsonObject();
        root.add("categories", read(manager, "research_catalog", "categories"));
        root.add("pages", read(manager, "research_pages", "entries"));
        root.add("recipes", read(manager, "research_page_recipes", "entries"));
        return root;
    }
    /**
     * Files are taken in sorted id order, so merged array order, and with it category merge order,
     * is the same on every reload. Each file needs "format": 1. Any failure, including a missing
     * format or field, is rethrown with the file id and aborts the whole read.
     */
    private static JsonArray read(ResourceManager manager, String folder, String field) {
        var merged = new JsonArray();
        manager.m_214159_(folder, id -> id.m_135815_().endsWith(".json"))
                .entrySet().stream().sorted(Map.Entry.comparingByKey()).forEach(resource -> {
            try (var reader = resource.getValue().m_215508_()) {
                JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
                if (root.get("format").getAsInt() != 1)
                    throw new IllegalArgumentException("Unsupported research format");
                merged.addAll(root.getAsJsonArray(field));
            } catch (Exception failure) {
                throw new IllegalArgumentException("Invalid research file: "
                        + resource.getKey(), failure);
            }
        });
        return merged;
    }
    @Override protected void m_5787_(JsonObject root, ResourceManager manager, ProfilerFiller profiler) {
        // Decoding before rawServer is touched means invalid data throws and leaves the previous
        // state in place.
        Snapshot value = decode(root);
        rawServer = root.deepCopy();
        // Conditions can only be evaluated once the server is about to start.
        if (configurationReady) { publish(rawServer); }
        else {
            // Before server start the snapshot is built from the unresolved JSON, so it lacks
            // materialized prerequisites, page conditions and wand attributes.
            server = value;
        }
    }
}
