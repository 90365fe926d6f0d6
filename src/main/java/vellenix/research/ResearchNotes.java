/*
 * Builds procedural research-note boards and checks them for completion. generate picks the note
 * colour from the strongest aspect, fills a hex disk with blank cells, places anchor aspects on
 * the outer ring (evenly, or through placeExtendedSeeds when the definition has inner or negative
 * seeds), then removes empty cells while keeping every anchor attached. complete runs a
 * breadth-first walk from the first anchor across cells whose aspects are discovered and related.
 * Every IntUnaryOperator passed in must return 0..n-1 for argument n, because its results index
 * lists directly.
 */
package vellenix.research;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.IntUnaryOperator;
import java.util.function.Predicate;

import vellenix.aspect.AspectCatalog;

/**
 * Procedural research-note generation and bounded completion logic.
 */
public class ResearchNotes {
    /**
     * Catalog used for tag validation, colours and relation checks.
     */
    private final AspectCatalog aspects;

    public ResearchNotes(AspectCatalog aspects) {
        this.aspects = aspects;
    }

    /** Generates a deterministic, unrandomized note for a random source. */
    public Optional<ResearchNote> generate(ResearchDefinition research, IntUnaryOperator random) {
        return generate(research, random, false);
    }

    /** Generates a research note, optionally randomizing seed placement. */
    public Optional<ResearchNote> generate(ResearchDefinition research, IntUnaryOperator random, boolean randomize) {
        if (research.mirror()) return Optional.empty();
        // When test seeds are active this may draw from random before any placement.
        research = ResearchNoteTestSeeds.apply(research, aspects, random);
        String primary = null;
        int highest = 0;
        for (var amount : research.aspects().entrySet()) {
            // Only a strictly greater amount replaces the current choice, so ties keep the first
            // entry in map order and non-positive amounts never qualify.
            if (amount.getValue() > highest) {
                highest = amount.getValue();
                primary = amount.getKey();
            }
        }
        if (primary == null && !research.noteSeeds().inner().isEmpty()) {
            primary = research.noteSeeds().inner().get(0);
        }
        // With no aspects and no inner seeds there is nothing to colour the note, so none is made.
        if (primary == null) return Optional.empty();

        // The radius is max(1, complexity) + 1, so complexity 3 gives a radius-4 ring.
        int radius = ResearchNoteTestSeeds.radius(research);
        List<ResearchHex> ring = ResearchHex.ring(radius);
        if (research.aspects().size() > ring.size()) {
            throw new IllegalArgumentException("Too many research anchors");
        }

        Map<String, ResearchHex> positions = new HashMap<>();
        ResearchHex center = new ResearchHex(0, 0);
        positions.put(center.legacyKey(), center);
        for (int distance = 1; distance <= radius; distance++) {
            for (ResearchHex hex : ResearchHex.ring(distance)) positions.put(hex.legacyKey(), hex);
        }

        // The draw happens even when randomize is false, so later draws from random come out the
        // same in both modes.
        int start = random.applyAsInt(ring.size());
        if (!randomize) start = 0;
        Map<String, ResearchHex> board = new HashMap<>();
        Map<ResearchHex, ResearchNote.Cell> cells = new HashMap<>();
        for (ResearchHex hex : positions.values()) {
            board.put(hex.legacyKey(), hex);
            cells.put(hex, ResearchNote.Cell.blank());
        }

        if (research.noteSeeds().empty()) {
            // aspects is non-empty here because primary could only come from it, so this cannot
            // divide by zero; for example 12 ring cells and 3 aspects give spacing 4.0 and indices
            // 0, 4, 8 from start 0.
            float spacing = (float) ring.size() / research.aspects().size();
            float position = start;
            var outer = new ArrayList<>(research.aspects().keySet());
            if (randomize) shuffle(outer, random);
            for (String aspect : outer) {
                aspects.require(aspect);
                ResearchHex hex = ring.get(Math.round(position) % ring.size());
                cells.put(hex, new ResearchNote.Cell(1, aspect));
                position += spacing;
            }
        } else {
            placeExtendedSeeds(research, radius, cells, random, randomize, start);
        }

        // Complexity 1 or below removes nothing; complexity 3 removes 6 cells.
        int holes = research.complexity() <= 1 ? 0 : research.complexity() * 2;
        int removed = 0;
        while (removed < holes) {
            // Eligibility is recomputed each round because every removal lowers its neighbours'
            // counts.
            List<ResearchHex> eligible = board.values().stream()
                    .filter(hex -> removable(hex, board, cells)).toList();
            if (eligible.isEmpty()) {
                // Boards with extended seeds stop short of the hole count, while plain boards
                // treat running out as an error.
                if (!research.noteSeeds().empty()) break;
                throw new IllegalArgumentException("No removable research cells");
            }
            ResearchHex[] candidates = board.values().toArray(ResearchHex[]::new);
            ResearchHex selected = null;
            // Sampling from all cells, eligible or not, keeps removals random; after 4096 misses
            // the first eligible cell in HashMap order is used instead.
            for (int attempts = 0; attempts < 4096; attempts++) {
                ResearchHex candidate = candidates[random.applyAsInt(candidates.length)];
                if (removable(candidate, board, cells)) {
                    selected = candidate;
                    break;
                }
            }
            if (selected == null) selected = eligible.get(0);
            board.remove(selected.legacyKey());
            cells.remove(selected);
            removed++;
        }

        Map<ResearchHex, ResearchNote.Cell> grid = new LinkedHashMap<>();
        // Grid order follows the HashMap iteration of board.
        board.values().forEach(hex -> grid.put(hex, cells.get(hex)));
        return Optional.of(new ResearchNote(research.key(),
                aspects.require(primary).color(), false, 0, grid));
    }

    /**
     * inner marks seeds placed inside the ring, both inner and negative tags, rather than on it.
     */
    private record Seed(ResearchNote.Cell cell, boolean inner) {
    }

    /**
     * Fisher–Yates shuffle; random(i + 1) picks a swap partner from 0..i.
     */
    private static <T> void shuffle(List<T> values, IntUnaryOperator random) {
        for (int i = values.size() - 1; i > 0; i--) {
            Collections.swap(values, i, random.applyAsInt(i + 1));
        }
    }

    /**
     * Outer aspects become type-1 cells on the ring, inner seeds type-1 cells and negative seeds
     * type-3 cells below the ring, each aimed at an evenly spaced ring target.
     */
    private void placeExtendedSeeds(ResearchDefinition research, int radius,
            Map<ResearchHex, ResearchNote.Cell> cells, IntUnaryOperator random, boolean randomize, int start) {
        ArrayList<Seed> seeds = new ArrayList<>();
        research.aspects().keySet().forEach(tag -> seeds.add(new Seed(
                new ResearchNote.Cell(1, tag), false)));
        research.noteSeeds().inner().forEach(tag -> seeds.add(new Seed(
                new ResearchNote.Cell(1, tag), true)));
        research.noteSeeds().negative().forEach(tag -> seeds.add(new Seed(
                new ResearchNote.Cell(3, tag), true)));
        int outerCount = research.aspects().size();
        // Cells strictly inside the ring number 1 + 3r(r − 1), for example 19 at radius 3.
        int innerCapacity = 1 + 3 * radius * (radius - 1);
        if (seeds.size() - outerCount > innerCapacity) {
            throw new IllegalArgumentException("Too many inner research seeds for radius " + radius);
        }
        List<ResearchHex> ring = ResearchHex.ring(radius);
        // The shuffle mixes outer and inner seeds, so it changes which ring target each seed aims
        // at.
        if (randomize) shuffle(seeds, random);

        var innerIndices = new ArrayList<Integer>();
        var usedInner = new ArrayList<ResearchHex>();
        for (int i = 0; i < seeds.size(); i++) {
            ResearchNote.Cell seed = seeds.get(i).cell();
            aspects.require(seed.aspect());
            boolean inner = seeds.get(i).inner();
            if (inner) innerIndices.add(i);
            // With 12 ring cells, 4 seeds and start 2, seed 1 targets index (2 + 3) % 12 = 5.
            ResearchHex target = ring.get((start + Math.round((float) i * ring.size() / seeds.size())) % ring.size());
            // Picks a free cell at the right depth, preferring fewest neighbouring inner seeds
            // already placed, then nearest target, with q and r as tie-breakers so the result does
            // not depend on map order.
            ResearchHex selected = cells.keySet().stream()
                    .filter(hex -> !cells.get(hex).occupied()
                            && (inner ? hex.radius() < radius : hex.radius() == radius))
                    .min(Comparator.<ResearchHex>comparingInt(hex -> inner
                                    ? (int) usedInner.stream().filter(other -> hex.distance(other) == 1).count() : 0)
                            .thenComparingInt(hex -> hex.distance(target))
                            .thenComparingInt(ResearchHex::q)
                            .thenComparingInt(ResearchHex::r))
                    .orElseThrow(() -> new IllegalArgumentException("No position for research seed"));
            cells.put(selected, seed);
            if (inner) usedInner.add(selected);
        }
        // If any two inner seeds ended up adjacent, all of them are replanted into one of the
        // three classes of cells sharing (q − r) mod 3.
        if (usedInner.stream().anyMatch(a -> usedInner.stream().anyMatch(b -> a.distance(b) == 1))) {
            List<ResearchHex> best = null;
            int bestDistance = Integer.MAX_VALUE;
            for (int colour = 0; colour < 3; colour++) {
                int selectedColour = colour;
                // Occupancy is not filtered because only inner seeds sit below the ring radius,
                // and they are blanked before replanting.
                var available = new ArrayList<>(cells.keySet().stream()
                        .filter(h -> h.radius() < radius && Math.floorMod(h.q() - h.r(), 3) == selectedColour)
                        .toList());
                // A class with fewer cells than inner seeds cannot hold them all and is skipped.
                if (available.size() < usedInner.size()) continue;
                var planned = new ArrayList<ResearchHex>();
                int distance = 0;
                for (int i : innerIndices) {
                    ResearchHex target = ring.get((start + Math.round((float) i * ring.size() / seeds.size()))
                            % ring.size());
                    available.sort(Comparator.comparingInt((ResearchHex h) -> h.distance(target))
                            .thenComparingInt(ResearchHex::q).thenComparingInt(ResearchHex::r));
                    ResearchHex hex = available.remove(0);
                    planned.add(hex);
                    distance += hex.distance(target);
                }
                // The class with the lowest total distance from each seed to its target wins; a
                // tie keeps the earlier class.
                if (distance < bestDistance) {
                    best = planned;
                    bestDistance = distance;
                }
            }
            // If no class fits, the adjacent placement from the first pass stays.
            if (best != null) {
                // Blanking happens before replanting because planned cells may overlap the old
                // positions.
                usedInner.forEach(h -> cells.put(h, ResearchNote.Cell.blank()));
                for (int i = 0; i < best.size(); i++) {
                    cells.put(best.get(i), seeds.get(innerIndices.get(i)).cell());
                }
            }
        }
    }

    /**
     * True when the candidate is empty and every neighbouring anchor has at
     * least two neighbours on the board.
     */
    private static boolean removable(ResearchHex candidate, Map<String, ResearchHex> board,
                                     Map<ResearchHex, ResearchNote.Cell> cells) {
        if (cells.get(candidate).occupied()) return false;
        for (int direction = 0; direction < 6; direction++) {
            ResearchHex neighbor = candidate.neighbor(direction);
            ResearchNote.Cell content = cells.get(neighbor);
            // Off-board and non-anchor neighbours impose no constraint.
            if (content == null || !content.anchor()) continue;
            int count = 0;
            for (int side = 0; side < 6; side++) {
                // The count still includes the candidate itself, so an anchor whose only neighbour
                // is the candidate counts 1 and blocks removal.
                if (board.containsKey(neighbor.neighbor(side).legacyKey())) count++;
            }
            if (count < 2) return false;
        }
        return true;
    }

    /**
     * Adds an empty second ring to incomplete radius-one notes without changing
     * existing cells. Larger boards are returned unchanged.
     */
    public static ResearchNote expandUndersized(ResearchNote note) {
        // Seven cells all within radius 1 is exactly a full radius-1 disk (1 + 6).
        if (note.complete() || note.grid().size() != 7
                || note.grid().keySet().stream().anyMatch(hex -> hex.radius() > 1)) return note;
        Map<ResearchHex, ResearchNote.Cell> expanded = new LinkedHashMap<>(note.grid());
        for (ResearchHex hex : ResearchHex.ring(2)) expanded.put(hex, ResearchNote.Cell.blank());
        // The result is always incomplete and keeps the original copies count.
        return new ResearchNote(note.key(), note.color(), false, note.copies(), expanded);
    }

    /**
     * Returns a completed note when all anchors are connected through directly
     * related discovered aspects. Returns empty when they are not connected or
     * when the connection reaches a negative cell.
     */
    public Optional<ResearchNote> complete(ResearchNote note, Predicate<String> discovered) {
        // The walk starts from the first anchor in grid order.
        var anchors = note.grid().entrySet().stream()
                .filter(entry -> entry.getValue().anchor()).map(Map.Entry::getKey).toList();
        Set<ResearchHex> reached = new HashSet<>();
        var pending = new ArrayDeque<ResearchHex>();
        if (!anchors.isEmpty()) {
            pending.add(anchors.get(0));
            reached.add(anchors.get(0));
        }
        while (!pending.isEmpty()) {
            ResearchHex current = pending.removeFirst();
            for (int direction = 0; direction < 6; direction++) {
                ResearchHex next = current.neighbor(direction);
                ResearchNote.Cell cell = note.grid().get(next);
                // Empty, missing or already reached cells never extend the walk.
                if (cell == null || !cell.occupied() || reached.contains(next)) continue;
                String first = note.grid().get(current).aspect();
                String second = cell.aspect();
                if (!discovered.test(first) || !discovered.test(second)) continue;
                var a = aspects.find(first);
                var b = aspects.find(second);
                // A step needs both aspects discovered, known to the catalog and related to each
                // other.
                if (a.isEmpty() || b.isEmpty() || !aspects.areRelated(a.get(), b.get())) continue;
                // Reaching a negative cell through a valid link fails the whole note immediately,
                // not just that branch.
                if (cell.negative()) return Optional.empty();
                reached.add(next);
                pending.addLast(next);
            }
        }
        // With no anchors, reached is empty but containsAll still holds, so the note completes.
        if (!reached.containsAll(anchors)) return Optional.empty();
        Map<ResearchHex, ResearchNote.Cell> connected = new LinkedHashMap<>();
        note.grid().forEach((hex, cell) -> {
            // Fixed cells are kept, and of the rest only cells on the connected path survive in
            // the completed note.
            if (cell.fixed() || reached.contains(hex)) connected.put(hex, cell);
        });
        return Optional.of(new ResearchNote(note.key(), note.color(), true, note.copies(), connected));
    }
}
