package vellenix.research;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.function.IntUnaryOperator;

import vellenix.aspect.AspectAmounts;
import vellenix.aspect.AspectCatalog;

/** Immutable scan target. Targets that reward aspects must carry an identity. */
public record ScanTarget(ScanTarget.Continuity continuity, PlayerKnowledge.ScanKind kind,
        Optional<String> identity, AspectAmounts aspects, Optional<ResearchRules.Clue> clue) {
    /** A scan result plus the clue it produced, if any. */
    public record Completion(ScanRules.Result scan, Optional<String> clue) {}

    /** What was scanned: a block or item, an entity, or a phenomenon. */
    public sealed interface Continuity permits Block, Entity, Phenomenon {}
    public record Block(String item, int metadata) implements Continuity {
        public Block { Objects.requireNonNull(item); }
    }
    public record Entity(UUID uuid) implements Continuity {
        public Entity { Objects.requireNonNull(uuid); }
    }
    public record Phenomenon(String id) implements Continuity {
        public Phenomenon { Objects.requireNonNull(id); }
    }

    public ScanTarget(Continuity continuity, PlayerKnowledge.ScanKind kind,
            Optional<String> identity, AspectAmounts aspects) {
        this(continuity, kind, identity, aspects, Optional.empty());
    }

    public ScanTarget {
        Objects.requireNonNull(continuity);
        Objects.requireNonNull(kind);
        Objects.requireNonNull(identity);
        Objects.requireNonNull(clue);
        // The stored amounts are a copy, so later changes to the caller's AspectAmounts cannot
        // alter this target.
        aspects = aspects.copy();
        // Only targets with empty aspects may omit an identity, because rewards are tracked per
        // identity.
        if (identity.isEmpty() && !aspects.isEmpty()) {
            throw new IllegalArgumentException("Rewarding targets require an identity");
        }
    }

    /** @return a copy of the aspects this target rewards. */
    @Override public AspectAmounts aspects() { return aspects.copy(); }

    /** @return whether the player may still scan this target; targets without identity always may. */
    public boolean canTrack(PlayerKnowledge knowledge, PlayerKnowledge.ScanMode mode) {
        // Without an identity there is nothing to record, so the target stays scannable every
        // time.
        return identity.map(id -> knowledge.canScan(kind, id, mode)).orElse(true);
    }

    /** Completes the target against the player's knowledge. */
    public ScanRules.Result complete(PlayerKnowledge knowledge, AspectCatalog catalog,
            PlayerKnowledge.ScanMode mode, int softCap) {
        // A target with no identity cannot reward anything and reports NO_ASPECTS without touching
        // the player's knowledge.
        return identity.map(id -> ScanRules.apply(knowledge, catalog, kind, id, mode,
                aspects, softCap)).orElseGet(() -> new ScanRules.Result(
                        ScanRules.Status.NO_ASPECTS, Optional.empty(), List.of()));
    }

    /** Completes the scan and, on success, creates the matching clue from the gained aspects. */
    public Completion completeWithClue(PlayerKnowledge knowledge, AspectCatalog catalog,
            PlayerKnowledge.ScanMode mode, int softCap, ResearchRules research,
            IntUnaryOperator random) {
        ScanRules.Result result = complete(knowledge, catalog, mode, softCap);
        // A clue is created only for a successful scan on a target that carries a clue template.
        if (!result.succeeded() || clue.isEmpty()) {
            return new Completion(result, Optional.empty());
        }
        // Insertion order follows the scan's reward order, so the clue sees aspects in the same
        // order they were granted.
        LinkedHashMap<String, Integer> rewards = new LinkedHashMap<>();
        // Aspects that gave zero this time, such as ones past the soft cap, are left out of the
        // clue.
        result.rewards().stream().filter(reward -> reward.gained() > 0)
                .forEach(reward -> rewards.put(reward.aspect().tag(), reward.gained()));
        return new Completion(result, research.createClue(knowledge, clue.get(),
                rewards, random));
    }
}
