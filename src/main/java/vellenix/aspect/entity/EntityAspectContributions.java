/*
 * Holds extra aspect amounts that are layered onto an entity's resolved rule. decode turns one
 * contributions JSON object into validated Entry records and keeps only the entities the predicate
 * accepts. The constructor groups entries by entity id. apply walks the group for a given
 * EntityFacts and adds each matching entry's fixed aspects and its type amount into the caller's
 * bag. Aspect names are looked up in the catalog only when apply runs.
 */
package vellenix.aspect.entity;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import vellenix.aspect.AspectAmounts;
import vellenix.aspect.AspectCatalog;
import vellenix.aspect.item.LegacyItemMappings;

/**
 * Extra aspects added on top of an entity's rule, from entity_aspect_contributions files:
 * {"format":1,"entries":[{"entity","golem_material"?,"type_amount"?,"aspects"?:[{"aspect","amount"}]}]}.
 * type_amount adds that much of the entity's own type aspect (the wisp's "Type").
 */
public class EntityAspectContributions {
    public record Entry(String entity, String golemMaterial, int typeAmount, List<EntityAspectRule.Quantity> aspects) {
        /**
         * The list is copied before the checks, so later changes to the caller's list do not reach
         * the entry. Entity id and golem material use the same checks as rules, and typeAmount has
         * the same 0 to 10000 range as Quantity amounts.
         */
        public Entry {
            aspects = List.copyOf(aspects);
            EntityAspectRule.checkId(entity);
            if (golemMaterial != null) EntityAspectRule.checkGolemMaterial(golemMaterial);
            if (typeAmount < 0 || typeAmount > 10_000) throw new IllegalArgumentException("Invalid type amount");
        }

        /**
         * Only the golem material narrows a contribution, because apply has already picked entries
         * by entity id; a null material matches every instance.
         */
        boolean matches(EntityFacts facts) {
            return golemMaterial == null || golemMaterial.equals(facts.golemMaterial());
        }
    }

    /**
     * Entries keep the order they were given in, so apply adds them in file order.
     */
    private final Map<String, List<Entry>> byEntity = new HashMap<>();
    private final AspectCatalog catalog;

    public EntityAspectContributions(List<Entry> entries, AspectCatalog catalog) {
        this.catalog = catalog;
        for (Entry entry : entries) byEntity.computeIfAbsent(entry.entity(), key -> new ArrayList<>()).add(entry);
    }

    /**
     * Entries for entities that do not exist are dropped.
     */
    public static List<Entry> decode(JsonObject root, Predicate<String> exists) {
        // Any format other than 1 rejects the whole object before a single entry is read.
        if (LegacyItemMappings.integer(root.get("format")) != 1)
            throw new IllegalArgumentException("Unsupported entity aspect contribution format");
        ArrayList<Entry> result = new ArrayList<>();
        for (JsonElement value : root.getAsJsonArray("entries")) {
            JsonObject row = value.getAsJsonObject();
            Entry entry = new Entry(LegacyItemMappings.string(row.get("entity")),
                    row.has("golem_material") ? LegacyItemMappings.string(row.get("golem_material")) : null,
                    row.has("type_amount") ? LegacyItemMappings.integer(row.get("type_amount")) : 0,
                    row.has("aspects") ? EntityAspectJson.quantities(row.getAsJsonArray("aspects")) : List.of());
            // The entry is built, and so validated, before the existence test, so a malformed row
            // for an absent entity still makes the decode throw.
            if (exists.test(entry.entity())) result.add(entry);
        }
        return List.copyOf(result);
    }

    /**
     * Adds every matching contribution to the given bag; unknown aspects are skipped.
     */
    public AspectAmounts apply(EntityFacts facts, AspectAmounts aspects) {
        // An entity with no contributions gets the bag back unchanged; otherwise the bag is
        // changed in place and the same object is returned.
        for (Entry entry : byEntity.getOrDefault(facts.entity(), List.of())) {
            if (!entry.matches(facts)) continue;
            entry.aspects().forEach(quantity -> catalog.find(quantity.aspect()).ifPresent(aspect -> aspects.add(aspect, quantity.amount())));
            // The type bonus needs both a positive typeAmount and a non-null facts type:
            // typeAmount 5 on a wisp whose type the catalog knows adds 5 of that aspect, while a
            // wisp with no type gets nothing.
            if (entry.typeAmount() > 0 && facts.type() != null)
                catalog.find(facts.type()).ifPresent(aspect -> aspects.add(aspect, entry.typeAmount()));
        }
        return aspects;
    }
}
