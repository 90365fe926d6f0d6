/*
 * Runs two filters over loaded recipes: named rules that switch selected recipe ids on or off, and
 * JSON conditions whose types were registered through deferCondition. At parse time, prepare
 * replaces the conditions array of each recipe that contains a deferred type with an empty array
 * or a single forge:false, and it stores the full original JSON for each RecipeManager. reloaded
 * snapshots the manager's unfiltered recipes. Once ready is set, apply filters the manager's
 * recipes by both the rules and the stored conditions, which are now evaluated in full, and passes
 * the result back to the manager. Both caches are keyed weakly by manager and are emptied when the
 * server stops.
 */
package thaumcraft.api.config;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraftforge.common.crafting.CraftingHelper;
import net.minecraftforge.common.crafting.conditions.ICondition;
import net.minecraftforge.event.OnDatapackSyncEvent;
import net.minecraftforge.event.server.ServerAboutToStartEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Filters recipes by feature rules and defers config-backed conditions until the server starts. */
@Mod.EventBusSubscriber(modid = "thaumcraft")
public class FeatureRecipes {
    /**
     * selects chooses which recipe ids the rule governs. enabled is read again on every check, so
     * a changed supplier takes effect on the next apply.
     */
    private record Rule(Predicate<ResourceLocation> selects, BooleanSupplier enabled) {}

    /**
     * A TreeMap keeps the rules sorted by their id.
     */
    private static final Map<ResourceLocation, Rule> RULES = new TreeMap<>();
    /**
     * Holds the unfiltered recipe list for each manager. Because the map is weak, an entry goes
     * away once its manager is no longer referenced elsewhere.
     */
    private static final Map<RecipeManager, List<Recipe<?>>> RAW = new WeakHashMap<>();
    /**
     * Condition type ids whose result is not decided at parse time.
     */
    private static final Set<ResourceLocation> CONFIG_CONDITIONS = new HashSet<>();
    private record Conditions(Map<ResourceLocation, JsonObject> recipes, ICondition.IContext context) {}
    private static final Map<RecipeManager, Conditions> CONDITIONS = new WeakHashMap<>();
    /**
     * Stays false until ServerAboutToStartEvent. Until then, reloaded only takes snapshots and
     * does not filter.
     */
    private static boolean ready;

    public static synchronized void register(ResourceLocation id, Predicate<ResourceLocation> selects,
            BooleanSupplier enabled) {
        if (RULES.putIfAbsent(id, new Rule(Objects.requireNonNull(selects),
                Objects.requireNonNull(enabled))) != null) {
            throw new IllegalArgumentException("Duplicate recipe rule " + id);
        }
    }

    public static boolean enabled(ResourceLocation recipe) {
        // A recipe is disabled only when some rule both selects it and is off. For example, with
        // rule A selecting everything and on, and rule B selecting x:foo and off, x:foo fails and
        // x:bar passes. With no rules at all, every recipe passes.
        return RULES.values().stream().allMatch(r -> !r.selects.test(recipe) || r.enabled.getAsBoolean());
    }

    public static synchronized void deferCondition(ResourceLocation type) {
        CONFIG_CONDITIONS.add(type);
    }

    /**
     * Returns a new map and leaves input unchanged. Entries that are not objects, and objects
     * whose conditions contain no deferred type, are copied through as they are.
     */
    public static Map<ResourceLocation, JsonElement> prepare(RecipeManager manager,
            Map<ResourceLocation, JsonElement> input, ICondition.IContext context) {
        HashMap<ResourceLocation, JsonElement> result = new HashMap<>(input);
        HashMap<ResourceLocation, JsonObject> deferred = new HashMap<>();
        input.forEach((id, element) -> {
            if (!element.isJsonObject()) return;
            JsonObject json = element.getAsJsonObject();
            if (!json.has("conditions") || !containsDeferred(json.get("conditions"))) return;
            // Keeps the untouched JSON, original conditions included, so that conditionEnabled can
            // later evaluate them against the context saved below.
            deferred.put(id, json.deepCopy());
            JsonObject copy = json.deepCopy();
            JsonArray conditions = new JsonArray();
            // When the parts that can already be decided make the whole AND false, a single
            // forge:false drops the recipe during parsing. Otherwise the empty array keeps the
            // recipe until apply. For example, a known-false condition plus deferred X gives
            // FALSE, so the array becomes forge:false, while deferred X alone gives UNKNOWN, so
            // the array is left empty.
            if (partialAll(json.getAsJsonArray("conditions"), context) == Truth.FALSE) {
                JsonObject never = new JsonObject();
                never.addProperty("type", "forge:false");
                conditions.add(never);
            }
            copy.add("conditions", conditions);
            result.put(id, copy);
        });
        // Replaces this manager's previous entry, so only the latest reload's conditions are
        // checked. Map.copyOf makes the stored map immutable.
        CONDITIONS.put(manager, new Conditions(Map.copyOf(deferred), context));
        return result;
    }

    /**
     * Searches recursively at any depth, through both arrays and every object value. A match is
     * any object whose "type" string, read as a ResourceLocation, was passed to deferCondition.
     */
    private static boolean containsDeferred(JsonElement node) {
        if (node.isJsonArray()) {
            for (JsonElement child : node.getAsJsonArray())
                if (containsDeferred(child)) return true;
        } else if (node.isJsonObject()) {
            JsonObject value = node.getAsJsonObject();
            if (value.has("type") && CONFIG_CONDITIONS.contains(ResourceLocation.m_135820_(
                    value.get("type").getAsString()))) return true;
            for (Map.Entry<String, JsonElement> child : value.entrySet())
                if (containsDeferred(child.getValue())) return true;
        }
        return false;
    }

    enum Truth { TRUE, FALSE, UNKNOWN }

    /**
     * Three-valued AND. Any FALSE returns FALSE at once; otherwise any UNKNOWN gives UNKNOWN. An
     * empty array gives TRUE.
     */
    private static Truth partialAll(JsonArray values, ICondition.IContext context) {
        boolean unknown = false;
        for (JsonElement element : values) {
            Truth value = partial(element.getAsJsonObject(), context);
            if (value == Truth.FALSE) return Truth.FALSE;
            unknown |= value == Truth.UNKNOWN;
        }
        return unknown ? Truth.UNKNOWN : Truth.TRUE;
    }

    /**
     * Decides as much as is known now. Deferred types give UNKNOWN, and forge:and, forge:or and
     * forge:not combine their children's results. Any other condition that contains a deferred
     * type somewhere inside gives UNKNOWN. Everything else is evaluated by Forge against the
     * context.
     */
    static Truth partial(JsonObject json, ICondition.IContext context) {
        ResourceLocation type = ResourceLocation.parse(json.get("type").getAsString());
        if (CONFIG_CONDITIONS.contains(type)) return Truth.UNKNOWN;
        if (type.toString().equals("forge:and")) return partialAll(json.getAsJsonArray("values"), context);
        // Three-valued OR. Any TRUE wins. For example, [FALSE, UNKNOWN] gives UNKNOWN, [FALSE]
        // gives FALSE, and an empty list gives FALSE.
        if (type.toString().equals("forge:or")) {
            boolean unknown = false;
            for (JsonElement element : json.getAsJsonArray("values")) {
                Truth value = partial(element.getAsJsonObject(), context);
                if (value == Truth.TRUE) return Truth.TRUE;
                unknown |= value == Truth.UNKNOWN;
            }
            return unknown ? Truth.UNKNOWN : Truth.FALSE;
        }
        if (type.toString().equals("forge:not")) {
            // Negation swaps TRUE and FALSE. UNKNOWN stays UNKNOWN, since its truth is not yet
            // decided.
            return switch (partial(json.getAsJsonObject("value"), context)) {
                case TRUE -> Truth.FALSE;
                case FALSE -> Truth.TRUE;
                case UNKNOWN -> Truth.UNKNOWN;
            };
        }
        if (containsDeferred(json)) return Truth.UNKNOWN;
        return CraftingHelper.getCondition(json).test(context) ? Truth.TRUE : Truth.FALSE;
    }

    private static boolean conditionEnabled(RecipeManager manager, ResourceLocation id) {
        Conditions conditions = CONDITIONS.get(manager);
        JsonObject json = conditions == null ? null : conditions.recipes.get(id);
        // Recipes with no stored JSON pass. Stored ones have their full original conditions
        // evaluated with the context captured in prepare.
        return json == null || CraftingHelper.processConditions(json, "conditions", conditions.context);
    }

    public static void reloaded(RecipeManager manager) {
        // The snapshot is taken before apply filters anything, so definitions can still list
        // recipes that apply later drops.
        RAW.put(manager, List.copyOf(manager.m_44051_()));
        if (ready) apply(manager);
    }

    private static void apply(RecipeManager manager) {
        List<Recipe<?>> current = List.copyOf(manager.m_44051_());
        // computeIfAbsent keeps any earlier snapshot. A manager already seen by reloaded therefore
        // keeps its unfiltered list rather than the current one.
        RAW.computeIfAbsent(manager, ignored -> current);
        manager.m_44024_(current.stream().filter(r -> enabled(r.m_6423_()) && conditionEnabled(manager, r.m_6423_())).toList());
    }

    public static Collection<Recipe<?>> definitions(RecipeManager manager) {
        // When there is no snapshot, a fresh copy of the manager's current collection is returned
        // instead.
        return RAW.getOrDefault(manager, List.copyOf(manager.m_44051_()));
    }

    /**
     * LOWEST priority makes this run after other handlers of the same event.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void starting(ServerAboutToStartEvent event) {
        ready = true;
        apply(event.getServer().m_129894_());
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void sync(OnDatapackSyncEvent event) {
        // A null player marks a sync to the whole player list, as after a reload. Syncs for a
        // single player are skipped.
        if (ready && event.getPlayer() == null) apply(event.getPlayerList().m_7873_().m_129894_());
    }

    @SubscribeEvent
    public static void stopped(ServerStoppedEvent event) {
        ready = false;
        RAW.clear();
        CONDITIONS.clear();
    }
}
