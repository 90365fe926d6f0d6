/*
 * Validates and computes three research table actions against an immutable table State and a
 * player's knowledge: placing or erasing an aspect in the note grid, combining two aspects, and
 * duplicating a completed note. Each action returns either a Change or a Rejection. A Change holds
 * the new table, the updated player, the paper and ink sacs used, an optional reward, an optional
 * orb pitch and whether the note was just solved. Checks run in a fixed order, and the first one
 * that fails gives the rejection. Only after all of them pass does the action write to
 * player.copy() and a fresh bonus set. Points come from the player's pool first and from the
 * table's bonus tags second, through available and consume.
 */
package vellenix.research;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;

import vellenix.aspect.Aspect;
import vellenix.aspect.AspectCatalog;

/** Mutates copied state, then returns data for externally owned application. */
public class ResearchTableActions {
    /** Caller samples uniformly in [0, 1). */
    @FunctionalInterface public interface RandomFloat { float next(); }

    public enum Rejection { NO_NOTE, COMPLETE_NOTE, NO_INK, INVALID_CELL, UNKNOWN_ASPECT, NO_POINTS, NOT_COMPLETE, NO_DUPLICATION_RESEARCH, NO_MATERIALS, COPY_LIMIT, UNKNOWN_RESEARCH }

    public record State(
        Optional<ResearchNote> note,
        int noteCount,
        int ink,
        Set<String> bonuses
    ) {
        public State {
            Objects.requireNonNull(note);
            // A note must be present exactly when noteCount is above zero, so noteCount 0 with a
            // note, or 2 with none, throws.
            if (ink < 0 || noteCount < 0 || note.isPresent() != noteCount > 0) {
                throw new IllegalArgumentException("Invalid table contents");
            }
            // The bonuses are copied into an insertion-ordered set that cannot be modified, so
            // later changes to the caller's set do not reach the State.
            bonuses = Collections.unmodifiableSet(new LinkedHashSet<>(bonuses));
        }
    }

    /**
     * paper and inkSac are the material counts the action uses: 1 each for duplicate and 0
     * otherwise. orbPitch is set only by place, and completedNow is true only when place solves
     * the note.
     */
    public record Change(
        State table,
        PlayerKnowledge knowledge,
        int paper,
        int inkSac,
        Optional<ScanRules.Reward> reward,
        Optional<Float> orbPitch,
        boolean completedNow
    ) {}
    /**
     * accept and reject always fill exactly one of the two Optionals.
     */
    public record Result(Optional<Change> change, Optional<Rejection> rejection) {
        public boolean accepted() { return change.isPresent(); }
    }

    private final AspectCatalog aspects;
    private final ResearchCatalog catalog;
    private final Predicate<ResearchDefinition> enabled;
    private final ResearchRules research;
    private final ResearchNotes notes;

    public ResearchTableActions(
        AspectCatalog aspects,
        ResearchCatalog catalog,
        Predicate<ResearchDefinition> enabled
    ) {
        this.aspects = aspects;
        this.catalog = catalog;
        this.enabled = enabled;
        // The research rules share the catalog and the enabled filter, so a disabled definition
        // counts as unknown here as well.
        this.research = new ResearchRules(catalog, enabled);
        this.notes = new ResearchNotes(aspects);
    }

    public Result place(
        State table,
        PlayerKnowledge player,
        ResearchHex hex,
        String tag,
        RandomFloat random
    ) {
        if (table.note().isEmpty()) return reject(Rejection.NO_NOTE);
        var note = table.note().orElseThrow();
        if (note.complete()) return reject(Rejection.COMPLETE_NOTE);
        if (table.ink() == 0) return reject(Rejection.NO_INK);
        if (catalog.find(note.key()).filter(enabled).isEmpty()) {
            return reject(Rejection.UNKNOWN_RESEARCH);
        }
        var cell = note.grid().get(hex);
        // A null tag means erase. Erasing needs a cell of type 2, which is the type place writes.
        // Placing needs a type 0 cell.
        boolean erase = tag == null;
        if (cell == null || (erase ? cell.type() != 2 : cell.type() != 0)) {
            return reject(Rejection.INVALID_CELL);
        }
        // An erase looks up the aspect already written in the cell, and it does not require the
        // player to know that aspect.
        Aspect aspect = aspects.find(erase ? cell.aspect() : tag).orElse(null);
        if (aspect == null || !erase && !player.knows(aspect)) {
            return reject(Rejection.UNKNOWN_ASPECT);
        }
        // Erasing costs no points. Placing needs one point from the pool or from a bonus tag.
        if (!erase && !available(table, player, aspect)) return reject(Rejection.NO_POINTS);

        boolean first = research.completed(player, "RESEARCHER1");
        boolean second = research.completed(player, "RESEARCHER2");
        var nextPlayer = player.copy();
        var bonuses = new LinkedHashSet<>(table.bonuses());
        Optional<Float> orb = Optional.empty();
        if (erase) {
            float roll = roll(random);
            // One roll decides the refund. It succeeds below 0.25 with RESEARCHER1 or below 0.50
            // with RESEARCHER2. For example, a roll of 0.3 refunds a point only with RESEARCHER2,
            // so holding both gives 50%.
            if (first && roll < 0.25f || second && roll < 0.50f) {
                // A second roll sets the pitch within [0.9, 1.1): a roll of 0.5 gives 1.0.
                orb = Optional.of(0.9f + roll(random) * 0.2f);
                nextPlayer.changePool(aspect, (short) 1);
            }
        } else if (second && roll(random) < 0.10f) {
            orb = Optional.of(0.9f + roll(random) * 0.2f);
        } else {
            consume(nextPlayer, bonuses, aspect);
        }

        // The grid is copied before the cell is written, and the rebuilt note is marked incomplete
        // until notes.complete solves it.
        var grid = new LinkedHashMap<>(note.grid());
        grid.put(hex, erase ? ResearchNote.Cell.blank()
            : new ResearchNote.Cell(2, tag));
        var changed = new ResearchNote(
            note.key(), note.color(), false, note.copies(), grid
        );
        // Completion is tested against the updated player's knowledge, and a present result means
        // the note is now solved.
        var solved = notes.complete(
            changed, known -> nextPlayer.knows(aspects.require(known))
        );
        // Both placing and erasing use one ink. The earlier zero check keeps the ink from going
        // negative.
        var nextTable = new State(
            Optional.of(solved.orElse(changed)), table.noteCount(),
            table.ink() - 1, bonuses
        );
        return accept(new Change(
            nextTable, nextPlayer, 0, 0, Optional.empty(), orb,
            solved.isPresent()
        ));
    }

    public Result combine(
        State table,
        PlayerKnowledge player,
        String firstTag,
        String secondTag,
        int softCap
    ) {
        // Combining needs neither a note nor ink. Both aspects must exist and be known before any
        // points are checked.
        var first = aspects.find(firstTag).orElse(null);
        var second = aspects.find(secondTag).orElse(null);
        if (first == null || second == null || !player.knows(first)
            || !player.knows(second)) return reject(Rejection.UNKNOWN_ASPECT);
        if (!available(table, player, first) || !available(table, player, second)) {
            return reject(Rejection.NO_POINTS);
        }
        var nextPlayer = player.copy();
        var bonuses = new LinkedHashSet<>(table.bonuses());
        consume(nextPlayer, bonuses, first);
        consume(nextPlayer, bonuses, second);
        // A reward is granted only when aspects.combine yields an output, as one point through
        // ScanRules.grant with the caller's softCap.
        var reward = aspects.combine(first, second).map(output ->
            ScanRules.grant(nextPlayer, output, 1, softCap)
        );
        return accept(new Change(
            new State(table.note(), table.noteCount(), table.ink(), bonuses),
            nextPlayer, 0, 0, reward, Optional.empty(), false
        ));
    }

    public Result duplicate(
        State table,
        PlayerKnowledge player,
        int paperAvailable,
        int inkSacsAvailable
    ) {
        if (table.note().isEmpty()) return reject(Rejection.NO_NOTE);
        var note = table.note().orElseThrow();
        if (!note.complete()) return reject(Rejection.NOT_COMPLETE);
        if (!research.completed(player, "RESEARCHDUPE")) {
            return reject(Rejection.NO_DUPLICATION_RESEARCH);
        }
        if (paperAvailable < 1 || inkSacsAvailable < 1) {
            return reject(Rejection.NO_MATERIALS);
        }
        var definition = catalog.find(note.key()).filter(enabled);
        if (definition.isEmpty()) return reject(Rejection.UNKNOWN_RESEARCH);
        // A count already at Integer.MAX_VALUE would overflow when incremented, so the action is
        // rejected first.
        if (table.noteCount() == Integer.MAX_VALUE
            || note.copies() == Integer.MAX_VALUE) {
            return reject(Rejection.COPY_LIMIT);
        }

        var costs = new LinkedHashMap<Aspect, Integer>();
        for (var cost : definition.orElseThrow().aspects().entrySet()) {
            // Each aspect cost grows by one per earlier copy. For example, a base of 4 with 2
            // copies needs 6. The sum is done in long, and anything above 32767 is rejected
            // because the deduction is cast to short.
            long required = (long) cost.getValue() + note.copies();
            if (required < 0 || required > 32_767) {
                return reject(Rejection.COPY_LIMIT);
            }
            var aspect = aspects.require(cost.getKey());
            // Every cost is checked before any is deducted, so a shortfall rejects the action
            // without spending part of the points.
            if (player.pool(aspect) < required) return reject(Rejection.NO_POINTS);
            costs.put(aspect, (int) required);
        }
        var nextPlayer = player.copy();
        costs.forEach((aspect, amount) ->
            nextPlayer.changePool(aspect, (short) -amount)
        );
        // The duplicate stays complete, reuses the grid and raises copies by one, which makes the
        // next duplicate cost more.
        var copied = new ResearchNote(
            note.key(), note.color(), true, note.copies() + 1, note.grid()
        );
        var nextTable = new State(
            Optional.of(copied), table.noteCount() + 1, table.ink(),
            table.bonuses()
        );
        return accept(new Change(
            nextTable, nextPlayer, 1, 1, Optional.empty(), Optional.empty(),
            false
        ));
    }

    private static boolean available(
        State table,
        PlayerKnowledge player,
        Aspect aspect
    ) {
        return player.pool(aspect) > 0 || table.bonuses().contains(aspect.tag());
    }

    // Global pools win when both pools contain the aspect.
    private static void consume(
        PlayerKnowledge player,
        Set<String> bonuses,
        Aspect aspect
    ) {
        if (player.pool(aspect) > 0) player.changePool(aspect, (short) -1);
        else bonuses.remove(aspect.tag());
    }

    private static float roll(RandomFloat random) {
        float result = random.next();
        // The negated range test also rejects NaN, which fails every comparison.
        if (!(result >= 0f && result < 1f)) {
            throw new IllegalArgumentException("Invalid float roll");
        }
        return result;
    }

    private static Result reject(Rejection reason) {
        return new Result(Optional.empty(), Optional.of(reason));
    }

    private static Result accept(Change change) {
        return new Result(Optional.of(change), Optional.empty());
    }
}
