/*
 * Produces research JSON whose parent lists have been rewritten by registered providers.
 * materialize decodes the source into a catalog, then passes each research's visible and hidden
 * parents through every provider in turn, checks the result names known keys other than itself,
 * and writes it into a deep copy as "parents" and "parentsHidden". The copy is decoded again to
 * reject cycles, and research that is not configured-enabled is listed under "disabledResearch".
 * conditional and allEnabled register ready-made providers. Registration and materialize
 * synchronize on the class, so the provider set cannot change during a run.
 */
package thaumcraft.api.research;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;

import vellenix.aspect.AspectCatalog;
import vellenix.aspect.TCAspects;
import vellenix.research.ResearchCatalog;
import vellenix.research.ResearchCatalogs;
import vellenix.research.ResearchDefinition;
import vellenix.research.ResearchDefinitions;

public class ResearchPrerequisites {
    public record Parents(List<String> visible, List<String> hidden) {
        public Parents {
            // List.copyOf isolates the record from later changes to the caller's lists and throws
            // on null elements.
            visible = List.copyOf(visible);
            hidden = List.copyOf(hidden);
        }
    }

    /**
     * current holds the output of the providers run before this one; materialize throws if a
     * provider returns null.
     */
    public interface Provider { Parents resolve(ResearchDefinition entry, ResearchCatalog catalog, Parents current); }

    /**
     * TreeMap makes providers run in ResourceLocation order, not registration order, each seeing
     * the previous one's result.
     */
    private static final Map<ResourceLocation, Provider> PROVIDERS = new TreeMap<>();

    public static synchronized void register(ResourceLocation id, Provider provider) {
        if (PROVIDERS.putIfAbsent(id, Objects.requireNonNull(provider)) != null) throw new IllegalArgumentException(
                "Duplicate prerequisite provider " + id);
    }

    public static void conditional(ResourceLocation id, String research, String parent, BooleanSupplier required) {
        // The supplier is read on each materialize, and only for the matching research; when it
        // returns false the parent is removed from both lists.
        register(id, (entry, catalog, current) -> entry.key().equals(research) && !required.getAsBoolean() ? new Parents(
                current.visible().stream().filter(p -> !p.equals(parent)).toList(),
                current.hidden().stream().filter(p -> !p.equals(parent)).toList()) : current);
    }

    public static void allEnabled(ResourceLocation id, String research, Predicate<ResearchDefinition> include) {
        register(id, (entry, catalog, current) -> {
            if (!entry.key().equals(research)) return current;
            // Replaces the research's parents with every configured-enabled entry passing include
            // that does not itself depend on the research; dependsOn also excludes the research
            // itself. Example: research "X", entries A and B, B having parent X, gives visible
            // [A]. The hidden list is emptied.
            var parents = catalog.all().stream().filter(ResearchCatalogs::configuredEnabled).filter(include)
                    .filter(candidate -> !dependsOn(candidate.key(), research, catalog, new HashSet<>())).map(ResearchDefinition::key)
                    .toList();
            return new Parents(parents, List.of());
        });
    }

    /**
     * Depth-first search from key through visible, hidden and any-of parents, true once target is
     * reached. Example: A has parent B, and B has parent C, so dependsOn(A, C) is true.
     */
    private static boolean dependsOn(String key, String target, ResearchCatalog catalog, Set<String> seen) {
        if (key.equals(target)) return true;
        // seen is shared across branches, so each key is expanded once per call and cycles end
        // with false.
        if (!seen.add(key)) return false;
        var entry = catalog.require(key);
        return Stream.of(entry.parents(), entry.hiddenParents(), entry.parentsAny()).flatMap(Collection::stream)
                .anyMatch(parent -> dependsOn(parent, target, catalog, seen));
    }

    public static synchronized JsonObject materialize(JsonObject source) {
        return materialize(source, TCAspects.catalog());
    }

    public static synchronized JsonObject materialize(JsonObject source, AspectCatalog aspects) {
        // Edits go into the copy, while the catalog is decoded from the untouched source.
        var result = source.deepCopy();
        var catalog = ResearchDefinitions.decode(source, aspects).catalog();
        for (JsonElement category : result.getAsJsonArray("categories")) {
            for (JsonElement element : category.getAsJsonObject().getAsJsonArray("research")) {
                var row = element.getAsJsonObject();
                var entry = catalog.require(row.get("key").getAsString());
                var parents = new Parents(entry.parents(), entry.hiddenParents());
                for (var provider : PROVIDERS.values())
                    parents = Objects.requireNonNull(provider.resolve(entry, catalog, parents));
                // Each parent key must resolve in the catalog, and a research may not name itself.
                for (var key : Stream.concat(parents.visible().stream(), parents.hidden().stream()).toList()) {
                    catalog.require(key);
                    if (key.equals(entry.key())) throw new IllegalArgumentException("Self prerequisite " + key);
                }
                var visible = new JsonArray();
                parents.visible().forEach(visible::add);
                row.add("parents", visible);
                var hidden = new JsonArray();
                parents.hidden().forEach(hidden::add);
                row.add("parentsHidden", hidden);
            }
        }
        // Providers can introduce cycles, so the rewritten JSON is decoded again. A parent that
        // depends back on its own entry is a cycle, and any-of parents are checked as well.
        var resolved = ResearchDefinitions.decode(result, aspects).catalog();
        for (var entry : resolved.all())
            for (var parent : Stream.of(entry.parents(), entry.hiddenParents(), entry.parentsAny()).flatMap(Collection::stream).toList())
                if (dependsOn(parent, entry.key(), resolved, new HashSet<>())) throw new IllegalArgumentException(
                        "Cyclic prerequisites at " + entry.key());
        var disabled = new JsonArray();
        // The disabled list is taken from the source catalog, not from the rewritten one.
        catalog.all().stream().filter(entry -> !ResearchCatalogs.configuredEnabled(entry)).forEach(entry -> disabled.add(entry.key()));
        result.add("disabledResearch", disabled);
        return result;
    }
}
