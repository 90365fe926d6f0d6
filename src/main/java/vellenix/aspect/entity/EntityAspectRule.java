package vellenix.aspect.entity;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import vellenix.aspect.AspectAmounts;
import vellenix.aspect.AspectCatalog;
import vellenix.content.GolemMaterial;

/**
 * The aspects of one entity type, with the legacy name and qualifier that make up its old scan
 * identity. A variant or golem material narrows the rule to some instances of the type.
 */
public record EntityAspectRule(String entity, String legacyName, Variant variant, String qualifier, List<Quantity> aspects,
        String golemMaterial) {
    /**
     * Amounts must lie between 0 and 10000 inclusive, as for item rules.
     */
    public record Quantity(String aspect, int amount) {
        public Quantity {
            // Aspect names may also contain ':', '.', '/' and '-'. An amount of 0 is allowed.
            if (aspect == null || !aspect.matches("[a-z0-9_:./-]+") || amount < 0 || amount > 10_000)
                throw new IllegalArgumentException("Invalid aspect quantity");
        }
    }

    /**
     * Instance conditions a rule can require. The variant index of EntityFacts is the pech
     * profession or the boat wood type (oak is 0).
     */
    public enum Variant {
        ANY, POWERED, OAK_BOAT, PECH_FORAGER, PECH_MAGE, PECH_ARCHER;

        public boolean matches(EntityFacts facts) {
            return switch (this) {
                case ANY -> true;
                case POWERED -> facts.powered();
                // OAK_BOAT and PECH_FORAGER both test index 0; they differ only by the entity id
                // the rule names.
                case OAK_BOAT, PECH_FORAGER -> facts.variant() == 0;
                case PECH_MAGE -> facts.variant() == 1;
                case PECH_ARCHER -> facts.variant() == 2;
            };
        }
    }

    /**
     * A rule without a golem material.
     */
    public EntityAspectRule(String entity, String legacyName, Variant variant, String qualifier, List<Quantity> aspects) {
        this(entity, legacyName, variant, qualifier, aspects, null);
    }

    /**
     * The legacy name is free text (for example "Thaumcraft.Pech" or "advanced:entity:..."), but
     * must not be empty. Aspect names must not repeat.
     */
    public EntityAspectRule {
        // Copied first so the duplicate check and every later read see the same fixed list.
        aspects = List.copyOf(aspects);
        checkId(entity);
        if (golemMaterial != null) checkGolemMaterial(golemMaterial);
        // The qualifier may be empty but not null.
        if (legacyName == null || legacyName.isEmpty() || variant == null || qualifier == null)
            throw new IllegalArgumentException("Incomplete entity aspect rule for " + entity);
        // Duplicates are judged by aspect name only, not by amount.
        if (new HashSet<>(aspects.stream().map(Quantity::aspect).toList()).size() != aspects.size())
            throw new IllegalArgumentException("Duplicate aspect quantity");
    }

    public boolean matches(EntityFacts facts) {
        return entity.equals(facts.entity()) && variant.matches(facts)
                && (golemMaterial == null || golemMaterial.equals(facts.golemMaterial()));
    }

    /**
     * Aspects the catalog does not know are ignored silently.
     */
    public AspectAmounts amounts(AspectCatalog catalog) {
        AspectAmounts result = new AspectAmounts();
        aspects.forEach(quantity -> catalog.find(quantity.aspect()).ifPresent(aspect -> result.add(aspect, quantity.amount())));
        return result;
    }

    /**
     * A golem material is an addon material id or a built-in material name such as "WOOD".
     */
    static void checkGolemMaterial(String material) {
        // Built-in names must match the enum name exactly. Anything else must pass as a resource
        // id, so "wood" is rejected.
        if (Arrays.stream(GolemMaterial.values()).noneMatch(body -> body.name().equals(material))) checkId(material);
    }

    static void checkId(String id) {
        // Requires a lowercase namespace:path, e.g. "minecraft:creeper". "Creeper" and "creeper"
        // are rejected.
        if (id == null || !id.matches("[a-z0-9_.-]+:[a-z0-9/._-]+")) throw new IllegalArgumentException("Invalid resource id: " + id);
    }
}
