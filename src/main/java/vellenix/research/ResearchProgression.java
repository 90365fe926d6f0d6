/*
 * Grants research to a player's knowledge and reports the warp each grant adds. Automatic entries
 * are found by missingAutomatic and granted through completeTrusted, which records the key and
 * applies warp without further checks. completeEligible first checks enabled state, completion and
 * prerequisites through a ResearchRules built on the same catalog and filter, then grants the key
 * and any qualifying siblings.
 */
package vellenix.research;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;

public class ResearchProgression {

    /**
     * Records the granted key and how much warp went to each kind.
     */
    public record Completion(String key, int permanentWarp, int stickyWarp) {}

    private final ResearchCatalog catalog;
    private final Predicate<ResearchDefinition> enabled;
    private final ResearchRules rules;

    public ResearchProgression(ResearchCatalog catalog, Predicate<ResearchDefinition> enabled) {
        this.catalog = Objects.requireNonNull(catalog);
        this.enabled = Objects.requireNonNull(enabled);
        this.rules = new ResearchRules(catalog, enabled);
    }

    public List<String> missingAutomatic(PlayerKnowledge knowledge) {
        return this.catalog.all().stream().filter(this.enabled).filter(entry -> !entry.mirror())
                .filter(entry -> entry.has(ResearchDefinition.Flag.AUTO_UNLOCK))
                .map(ResearchDefinition::key).filter(key -> !knowledge.researchMarkers().contains(key)).toList();
    }

    public List<Completion> unlockAutomatic(PlayerKnowledge knowledge, boolean disableWarp) {
        var completions = new ArrayList<Completion>();
        for (var key : this.missingAutomatic(knowledge)) this.completeTrusted(knowledge, key, disableWarp).ifPresent(completions::add);
        return List.copyOf(completions);
    }

    public Optional<Completion> completeTrusted(PlayerKnowledge knowledge, String key, boolean disableWarp) {
        // Mirror entries are never granted directly, and nothing is granted when rememberResearch
        // returns false.
        if (this.catalog.find(key).filter(ResearchDefinition::mirror).isPresent() || !knowledge.rememberResearch(key)) return Optional.empty();
        var total = disableWarp ? 0 : this.catalog.find(key).map(ResearchDefinition::warp).orElse(0);
        // Half of the warp, rounded down, is sticky and the rest permanent: a warp of 5 gives 2
        // sticky and 3 permanent.
        var sticky = total / 2;
        var permanent = total - sticky;
        if (permanent > 0) knowledge.changeWarp(PlayerKnowledge.WarpKind.PERMANENT, permanent);
        if (sticky > 0) knowledge.changeWarp(PlayerKnowledge.WarpKind.STICKY, sticky);
        // The counter is set to the new total only when warp was added.
        if (total > 0) knowledge.setWarpCounter(knowledge.totalWarp());
        return Optional.of(new Completion(key, permanent, sticky));
    }

    public List<Completion> completeEligible(PlayerKnowledge knowledge, String key, boolean disableWarp) {
        var definition = this.catalog.find(key).filter(this.enabled);
        // An unknown, disabled, mirror, already completed or still locked key yields no
        // completions.
        if (definition.isEmpty() || definition.get().mirror() || this.rules.completed(knowledge, key)
                || !this.rules.prerequisites(knowledge, key)) return List.of();
        var completions = new ArrayList<Completion>();
        this.completeTrusted(knowledge, key, disableWarp).ifPresent(completions::add);
        for (var sibling : definition.get().siblings()) {
            // prerequisites is false for unknown or disabled keys, so only enabled siblings are
            // granted; completeTrusted skips mirror siblings.
            if (!this.rules.completed(knowledge, sibling) && this.rules.prerequisites(knowledge, sibling)) {
                this.completeTrusted(knowledge, sibling, disableWarp).ifPresent(completions::add);
            }
        }
        return List.copyOf(completions);
    }
}
