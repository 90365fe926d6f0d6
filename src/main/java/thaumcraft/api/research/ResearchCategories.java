/*
 * Keeps static, concurrent registries keyed by research key: an optional enablement condition per
 * key, global enablement filters, and a reveal requirement per key. Lookups for categories,
 * research and pages go to the bundled catalogs. enabled combines the key's own condition with
 * every filter, and revealed lets a research show either through its prerequisites or through its
 * registered reveal research. Each register method rejects blank or null input and duplicates.
 */
package thaumcraft.api.research;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceLocation;

import vellenix.research.ResearchCatalog;
import vellenix.research.ResearchCatalogs;
import vellenix.research.ResearchDefinition;
import vellenix.research.ResearchPage;
import vellenix.research.ResearchPages;

public class ResearchCategories {
    /**
     * At most one condition per key; a key with no entry counts as enabled by its own condition.
     */
    private static final Map<String, BooleanSupplier> ENABLED = new ConcurrentHashMap<>();
    /**
     * Each filter is applied to every key checked by enabled, whatever key it was registered for.
     */
    private static final Map<ResourceLocation, Predicate<String>> FILTERS = new ConcurrentHashMap<>();
    private static final Map<String, String> REVEAL_REQUIREMENTS = new ConcurrentHashMap<>();

    public static void registerRevealRequirement(String research, String revealResearch) {
        if (research == null || research.isBlank() || revealResearch == null || revealResearch.isBlank()) throw new IllegalArgumentException("Empty reveal research key");
        // putIfAbsent keeps the first registration; a second one for the same key throws and
        // leaves the first in place.
        if (REVEAL_REQUIREMENTS.putIfAbsent(research, revealResearch) != null) throw new IllegalArgumentException(
                "Duplicate reveal requirement: " + research);
    }

    public static boolean revealed(String research, Predicate<String> completed, boolean prerequisites) {
        var requirement = REVEAL_REQUIREMENTS.get(research);
        // && binds before ||, so prerequisites alone suffice. Example: "B" registered with reveal
        // "A", prerequisites false, completed.test("A") true gives true; an unregistered key with
        // prerequisites false gives false.
        return prerequisites || requirement != null && completed.test(requirement);
    }

    public static void registerEnablementFilter(ResourceLocation id, Predicate<String> enabled) {
        if (FILTERS.putIfAbsent(Objects.requireNonNull(id), Objects.requireNonNull(enabled)) != null) throw new IllegalArgumentException(
                "Duplicate research filter: " + id);
    }

    public static void registerEnablement(String research, BooleanSupplier enabled) {
        if (research == null || research.isBlank()) throw new IllegalArgumentException("Empty research key");
        if (ENABLED.putIfAbsent(research, Objects.requireNonNull(enabled)) != null) throw new IllegalArgumentException(
                "Duplicate research enablement: " + research);
    }

    public static boolean enabled(String research) {
        var condition = ENABLED.get(research);
        // The key's condition runs first, and filters are skipped if it fails. allMatch over no
        // filters is true, so a key with no condition and no filters is enabled.
        return (condition == null || condition.getAsBoolean()) && FILTERS.values().stream().allMatch(filter -> filter.test(research));
    }

    public static List<ResearchCatalog.Category> getCategories() { return ResearchCatalogs.bundled().categories(); }

    public static Optional<ResearchDefinition> getResearch(String key) { return ResearchCatalogs.bundled().find(key); }

    public static List<ResearchPage> getPages(String key) { return ResearchPages.bundled().require(key); }
}
