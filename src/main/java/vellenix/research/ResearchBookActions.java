/*
 * Validates and applies Research Book actions on a copy of a player's knowledge: point purchases,
 * opening the book (cheat-book completion or sibling completion) and creative completion of a
 * research with its ancestors. Each action mutates only the copy and reports completions and newly
 * discovered aspect tags in a Change. Visibility and prerequisite checks go through ResearchRules
 * and completion through ResearchProgression, both built with this class's enabled predicate.
 */
package vellenix.research;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;

import vellenix.aspect.Aspect;
import vellenix.aspect.AspectCatalog;

import thaumcraft.api.research.ResearchCategories;

/**
 * Applies Thaumcraft Player Research Book buttons without touching Minecraft stacks.
 */
public class ResearchBookActions {
    private final AspectCatalog aspects;
    private final ResearchCatalog catalog;
    private final Predicate<ResearchDefinition> enabled;
    private final ResearchRules rules;
    private final ResearchProgression progression;

    /** Book difficulty route value: 1 requires a note, 0 buys only secondary research, -1 buys. */
    public enum Route { PURCHASE, NOTE }
    /** Rejection reason for non-interactive labels. */
    public enum Rejection { UNKNOWN, HIDDEN, COMPLETED, PREREQUISITES, NEEDS_NOTE, INVALID_COST, POINTS }
    /** Complete progression outcome for one accepted book action. */
    public record Change(PlayerKnowledge knowledge, List<ResearchProgression.Completion> completions,
            List<String> discovered) { public Change {
        // Lists are copied on construction, so later changes to the caller's lists do not reach
        // the Change.
        completions = List.copyOf(completions); discovered = List.copyOf(discovered); } public boolean changed() {
        // The copied knowledge alone does not count; something must have been completed or
        // discovered.
        return !completions.isEmpty() || !discovered.isEmpty(); } }
    /** Attempted point purchase plus optional mutated state. */
    public record Result(Optional<Change> change, Optional<Rejection> rejection) {
        public boolean accepted() { return change.isPresent(); } }

    /**
     * @param enabled current config predicate for routine completion and editing
     */
    public ResearchBookActions(AspectCatalog aspects, ResearchCatalog catalog,
            Predicate<ResearchDefinition> enabled) {
        this.aspects = aspects; this.catalog = catalog; this.enabled = enabled;
        this.rules = new ResearchRules(catalog, enabled);
        this.progression = new ResearchProgression(catalog, enabled);
    }

    /** Selects the difficulty route value already stored on a research node. */
    public static Route route(ResearchDefinition research, int storedDifficulty) {
        // Only -1, 0 and 1 are accepted.
        if (storedDifficulty < -1 || storedDifficulty > 1) throw new IllegalArgumentException("Invalid research difficulty");
        boolean purchase = storedDifficulty == -1 || storedDifficulty == 0 && research.has(ResearchDefinition.Flag.SECONDARY);
        // Research with no aspect cost always needs a note; e.g. difficulty 0 with SECONDARY and a
        // cost is bought, difficulty 0 without SECONDARY needs a note, and 1 always does.
        return !research.aspects().isEmpty() && purchase ? Route.PURCHASE : Route.NOTE;
    }

    /** @return whether selection-time fog-of-war would draw this node */
    public boolean visible(PlayerKnowledge player, ResearchDefinition research) {
        // Disabled, virtual and mirror nodes are never drawn, even when completed.
        if (!enabled.test(research) || research.has(ResearchDefinition.Flag.VIRTUAL) || research.mirror()) return false;
        // This runs before the completion check, so ELDRITCH research stays hidden until
        // ELDRITCHMINOR is completed even if the node itself is done.
        if (research.category().equals("ELDRITCH") && !rules.completed(player, "ELDRITCHMINOR")) return false;
        // Completing the key or its @-prefixed form shows the node regardless of HIDDEN, LOST or
        // CONCEALED.
        if (rules.completed(player, research.key()) || rules.completed(player, "@" + research.key())) return true;
        // Otherwise HIDDEN or LOST hides it, and CONCEALED research shows only when
        // ResearchCategories.revealed accepts it given the player's completions and prerequisite
        // result.
        return !research.has(ResearchDefinition.Flag.HIDDEN) && !research.has(ResearchDefinition.Flag.LOST)
                && (!research.has(ResearchDefinition.Flag.CONCEALED) || ResearchCategories.revealed(
                        research.key(), k -> rules.completed(player, k), rules.prerequisites(player, research.key())));
    }

    /** Purchases with aspect points, without consuming any note item. */
    public Result purchase(PlayerKnowledge knowledge, String key, int storedDifficulty, boolean disableWarp) {
        // Disabled research is reported as UNKNOWN, the same as a missing key.
        Optional<ResearchDefinition> found = catalog.find(key).filter(enabled);
        if (found.isEmpty()) return reject(Rejection.UNKNOWN);
        ResearchDefinition research = found.orElseThrow();
        // Checks run in this order, so a completed node reports COMPLETED even if it would also
        // fail a later check.
        if (rules.completed(knowledge, key)) return reject(Rejection.COMPLETED);
        if (!visible(knowledge, research)) return reject(Rejection.HIDDEN);
        if (!rules.prerequisites(knowledge, key)) return reject(Rejection.PREREQUISITES);
        if (route(research, storedDifficulty) != Route.PURCHASE) return reject(Rejection.NEEDS_NOTE);
        for (var cost : research.aspects().entrySet()) {
            // Costs must be positive and fit in a short, since pools and changePool use shorts;
            // the first failing entry decides the rejection.
            if (cost.getValue() <= 0 || cost.getValue() > Short.MAX_VALUE) return reject(Rejection.INVALID_COST);
            if (knowledge.pool(aspects.require(cost.getKey())) < cost.getValue()) return reject(Rejection.POINTS);
        }
        // Points are spent on a copy, so the caller's knowledge is unchanged whether the purchase
        // succeeds or throws.
        PlayerKnowledge next = knowledge.copy();
        for (var cost : research.aspects().entrySet())
            next.changePool(aspects.require(cost.getKey()), (short) -cost.getValue().intValue());
        List<ResearchProgression.Completion> completions = progression.completeEligible(next, key, disableWarp);
        // After validation a completion is expected, so an empty result is treated as an
        // inconsistency rather than a rejection.
        if (completions.isEmpty()) throw new IllegalStateException("Validated purchase did not complete");
        return new Result(Optional.of(new Change(next, completions, List.of())), Optional.empty());
    }

    /**
     * Applies the research-changing effects of opening the book. An allowed cheat book completes all
     * enabled research and discovers every aspect; otherwise siblings of completed research are completed.
     */
    public Change open(PlayerKnowledge knowledge, boolean cheatBook, boolean allowCheatBook, boolean disableWarp) {
        PlayerKnowledge next = knowledge.copy();
        ArrayList<ResearchProgression.Completion> completions = new ArrayList<>();
        ArrayList<String> discovered = new ArrayList<>();
        // Both flags are required; a cheat book that is not allowed falls through to sibling
        // completion.
        if (cheatBook && allowCheatBook) {
            for (ResearchDefinition research : catalog.all()) if (enabled.test(research))
                progression.completeTrusted(next, research.key(), disableWarp).ifPresent(completions::add);
            for (Aspect aspect : aspects.all()) if (!next.knows(aspect)) {
                // Each aspect not yet known gets a pool of 50 and its tag is reported as
                // discovered; known aspects keep their pools.
                next.setPool(aspect, (short) 50); discovered.add(aspect.tag());
            }
        } else {
            for (ResearchDefinition research : catalog.all()) {
                if (!enabled.test(research) || !rules.completed(next, research.key())) continue;
                for (String sibling : research.siblings())
                    if (catalog.find(sibling).map(enabled::test).orElse(true))
                        progression.completeTrusted(next, sibling, disableWarp).ifPresent(completions::add);
            }
        }
        return new Change(next, completions, discovered);
    }

    /** Completes the root and every required ancestor using trusted creative rules. */
    public Change completeCreative(PlayerKnowledge knowledge, String key) {
        PlayerKnowledge next = knowledge.copy();
        ArrayList<ResearchProgression.Completion> completions = new ArrayList<>();
        // One visited set serves the whole walk, so each key is handled once and cycles among
        // parents terminate.
        creativeVisit(next, key, new HashSet<>(), completions);
        return new Change(next, completions, List.of());
    }

    private void creativeVisit(PlayerKnowledge next, String key, Set<String> visited,
            List<ResearchProgression.Completion> completions) {
        if (!visited.add(key)) return;
        Optional<ResearchDefinition> found = catalog.find(key);
        // Unknown keys are skipped without a completion.
        if (found.isEmpty()) return;
        // Ancestors are visited before the key is completed, so completions are listed
        // ancestor-first.
        for (String parent : found.get().parents()) creativeVisit(next, parent, visited, completions);
        for (String hidden : found.get().hiddenParents()) creativeVisit(next, hidden, visited, completions);
        // When none of the any-of parents is already a marker, only the first listed one is
        // completed.
        if (!found.get().parentsAny().isEmpty() && found.get().parentsAny().stream()
                .noneMatch(next.researchMarkers()::contains))
            creativeVisit(next, found.get().parentsAny().get(0), visited, completions);
        progression.completeTrusted(next, key, true).ifPresent(completions::add);
    }

    private static Result reject(Rejection rejection) { return new Result(Optional.empty(), Optional.of(rejection)); }
}
