/*
 * Decides which research entries a player has completed or may start, and picks candidates for
 * clues, hidden discoveries and aspect-based matches. Each candidate list filters the catalog by
 * the enabled predicate, drops mirror entries and combines the completed and prerequisites checks.
 * Keys prefixed with "@" are clue markers that createClue stores in the player's knowledge.
 * Selection goes through choose, which indexes the list with a supplied random function.
 */
package vellenix.research;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Random;
import java.util.function.IntUnaryOperator;
import java.util.function.Predicate;

public class ResearchRules {

    /**
     * A clue comes either from an item, tested through a stack predicate, or from an entity name.
     */
    public sealed interface Clue permits ItemClue, EntityClue {}

    public record ItemClue(Predicate<ResearchDefinition.Stack> matches) implements Clue {
        public ItemClue {
            Objects.requireNonNull(matches);
        }
    }

    public record EntityClue(String legacyName) implements Clue {
        public EntityClue {
            Objects.requireNonNull(legacyName);
        }
    }

    private final ResearchCatalog catalog;
    private final Predicate<ResearchDefinition> enabled;

    public ResearchRules(ResearchCatalog catalog) {
        this(catalog, entry -> true);
    }

    public ResearchRules(ResearchCatalog catalog, Predicate<ResearchDefinition> enabled) {
        this.catalog = Objects.requireNonNull(catalog);
        this.enabled = Objects.requireNonNull(enabled);
    }

    public boolean completed(PlayerKnowledge knowledge, String key) {
        // A mirror key is checked through its original entry's key.
        if (!key.startsWith("@") && this.catalog.find(key).filter(ResearchDefinition::mirror).isPresent()) {
            key = this.catalog.original(key).key();
        }
        // "@" keys count once their marker is present; other keys must also belong to an enabled
        // entry.
        return (key.startsWith("@") || this.catalog.find(key).filter(this.enabled).isPresent()) && knowledge.researchMarkers().contains(key);
    }

    public boolean prerequisites(PlayerKnowledge knowledge, String key) {
        // Every parent and hidden parent must be present, plus at least one parentsAny key when
        // that list is non-empty; unknown or disabled keys give false.
        return this.catalog.find(key).filter(this.enabled).map(entry -> entry.parents().stream().allMatch(parent -> this.marker(knowledge, parent))
                && entry.hiddenParents().stream().allMatch(parent -> this.marker(knowledge, parent))
                && (entry.parentsAny().isEmpty() || entry.parentsAny().stream().anyMatch(parent -> this.marker(knowledge, parent)))).orElse(false);
    }

    private boolean marker(PlayerKnowledge knowledge, String key) {
        // Unlike completed, this only resolves mirrors and checks the marker, without the enabled
        // filter.
        return knowledge.researchMarkers().contains(this.catalog.find(key).filter(ResearchDefinition::mirror)
                .map(entry -> this.catalog.original(key).key()).orElse(key));
    }

    public List<String> clueCandidates(PlayerKnowledge knowledge, Clue clue, Map<String, Integer> triggerAspects) {
        if (clue == null) return List.of();
        return this.catalog.all().stream().filter(this.enabled).filter(entry -> !entry.mirror())
                .filter(entry -> !entry.aspects().isEmpty()
                        && (entry.has(ResearchDefinition.Flag.HIDDEN) || entry.has(ResearchDefinition.Flag.LOST)))
                .filter(entry -> !this.completed(knowledge, entry.key()) && !this.completed(knowledge, "@" + entry.key()))
                .filter(entry -> matches(entry, clue)
                        || entry.triggers().aspects().orElse(List.of()).stream()
                        .anyMatch(aspect -> triggerAspects.getOrDefault(aspect, 0) > 0))
                .map(ResearchDefinition::key).toList();
    }

    public Optional<String> createClue(PlayerKnowledge knowledge, Clue clue, Map<String, Integer> triggerAspects, IntUnaryOperator random) {
        var candidate = choose(this.clueCandidates(knowledge, clue, triggerAspects), random);
        // Records the "@" marker so the same entry is not offered as a clue again.
        candidate.ifPresent(key -> knowledge.rememberResearch("@" + key));
        return candidate;
    }

    private static boolean matches(ResearchDefinition entry, Clue clue) {
        if (clue instanceof ItemClue item) return entry.triggers().items().orElse(List.of()).stream().anyMatch(item.matches());
        // The sealed Clue permits only two types, so any clue that is not an ItemClue is an
        // EntityClue.
        return entry.triggers().entities().orElse(List.of()).contains(((EntityClue) clue).legacyName());
    }

    public List<String> hiddenCandidates(PlayerKnowledge knowledge) {
        return this.catalog.all().stream().filter(this.enabled).filter(entry -> !entry.mirror())
                .filter(entry -> entry.has(ResearchDefinition.Flag.HIDDEN) && !entry.aspects().isEmpty())
                .filter(entry -> !this.completed(knowledge, entry.key()) && this.prerequisites(knowledge, entry.key()) && entry.triggers().present())
                .map(ResearchDefinition::key).toList();
    }

    public Optional<String> findHidden(PlayerKnowledge knowledge, long worldTime) {
        var candidates = this.hiddenCandidates(knowledge);
        // Dividing by 50 keeps the seed fixed across 50 units of world time, e.g. times 0 to 49
        // all use seed 0, so repeated calls in that window pick the same index from an unchanged
        // list.
        var random = new Random(worldTime / 10L / 5L);
        return choose(candidates, random::nextInt);
    }

    public List<String> matchingCandidates(PlayerKnowledge knowledge, String aspect, int difficulty) {
        return this.catalog.all().stream().filter(this.enabled).filter(entry -> !entry.mirror())
                .filter(entry -> difficulty != -1 && (difficulty != 0 || !entry.has(ResearchDefinition.Flag.SECONDARY)))
                .filter(entry -> !entry.has(ResearchDefinition.Flag.HIDDEN) && !entry.has(ResearchDefinition.Flag.LOST)
                        && !entry.has(ResearchDefinition.Flag.AUTO_UNLOCK) && !entry.has(ResearchDefinition.Flag.VIRTUAL) && !entry.has(ResearchDefinition.Flag.STUB))
                .filter(entry -> !this.completed(knowledge, entry.key()) && this.prerequisites(knowledge, entry.key()) && entry.aspects().getOrDefault(aspect, 0) > 0)
                .map(ResearchDefinition::key).toList();
    }

    private static Optional<String> choose(List<String> candidates, IntUnaryOperator random) {
        // random receives the list size and must return an index from 0 to size minus 1.
        return candidates.isEmpty() ? Optional.empty() : Optional.of(candidates.get(random.applyAsInt(candidates.size())));
    }
}
