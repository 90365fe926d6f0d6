package vellenix.aspect.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import vellenix.aspect.AspectAmounts;
import vellenix.aspect.AspectCatalog;

/**
 * Picks the rule for an entity and builds its aspects and legacy scan identity.
 */
public class EntityAspectResolver {
    /**
     * scanHash is the hash code of legacyIdentity, as the old scanner computed it.
     */
    public record Result(AspectAmounts aspects, String legacyIdentity, int scanHash) {}

    private final List<EntityAspectRule> rules;
    private final Map<String, List<EntityAspectRule>> byEntity = new HashMap<>();
    private final AspectCatalog catalog;
    private final EntityAspectContributions contributions;

    public EntityAspectResolver(List<EntityAspectRule> rules, AspectCatalog catalog, EntityAspectContributions contributions) {
        // Copied so rules() hands out a snapshot that callers cannot change.
        this.rules = List.copyOf(rules);
        this.catalog = catalog;
        this.contributions = contributions;
        // Each per-entity list keeps the overall rule order, which the later-wins tie-break in
        // rule() depends on.
        for (EntityAspectRule rule : this.rules) byEntity.computeIfAbsent(rule.entity(), key -> new ArrayList<>()).add(rule);
    }

    public List<EntityAspectRule> rules() {
        return rules;
    }

    public int ruleCount() {
        return rules.size();
    }

    /**
     * A rule with a variant or golem material beats a plain one; among equally specific matches the
     * later rule wins, so later files override earlier ones.
     */
    public Optional<EntityAspectRule> rule(EntityFacts facts) {
        EntityAspectRule best = null;
        for (EntityAspectRule rule : byEntity.getOrDefault(facts.entity(), List.of()))
            if (rule.matches(facts) && (best == null || specificity(rule) >= specificity(best))) best = rule;
        return Optional.ofNullable(best);
    }

    private static int specificity(EntityAspectRule rule) {
        // Specificity ranges from 0 to 2; a rule with both a variant and a golem material scores
        // 2.
        return (rule.variant() != EntityAspectRule.Variant.ANY ? 1 : 0) + (rule.golemMaterial() != null ? 1 : 0);
    }

    /**
     * Entities without a matching rule have no aspects at all; contributions only add to a rule.
     */
    public Optional<Result> resolve(EntityFacts facts) {
        return rule(facts).map(rule -> {
            String identity = identity(rule, facts);
            // Contributions add onto a fresh bag built from the rule. The hash is String.hashCode
            // of the identity.
            return new Result(contributions.apply(facts, rule.amounts(catalog)), identity, identity.hashCode());
        });
    }

    /**
     * The old identity: legacy name, the rule's qualifier, the wisp's "Type" and the instance
     * suffixes, for example "Creeperpowered1FLASHINGPOWERED" or "Thaumcraft.WispTypeaer".
     */
    private static String identity(EntityAspectRule rule, EntityFacts facts) {
        // The order of the appended parts is part of the identity, so reordering them changes
        // every scan hash.
        StringBuilder result = new StringBuilder(rule.legacyName()).append(rule.qualifier());
        if (facts.type() != null) result.append("Type").append(facts.type());
        if (facts.living() && facts.child()) result.append("CHILD");
        if (facts.villager()) result.append("VILLAGER");
        if (facts.flashing()) result.append("FLASHING");
        if (facts.powered()) result.append("POWERED");
        return result.toString();
    }
}
