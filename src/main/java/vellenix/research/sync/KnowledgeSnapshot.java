/*
 * Holds a player's knowledge as an ordered, immutable map from (field, name) keys to ints. Aspect
 * entries hold pool values, research and scan entries are presence markers valued 0, and the three
 * warp kinds and the warp counter are scalars with an empty name. capture flattens a
 * PlayerKnowledge into this map in a fixed order, and the constructor checks each value against
 * the range for its field. toKnowledge rebuilds a PlayerKnowledge against an aspect catalog.
 * KnowledgeTransfer diffs two snapshots into frames, and its receiver builds new snapshots from
 * the edits it applies.
 */
package vellenix.research.sync;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import vellenix.aspect.AspectCatalog;
import vellenix.research.PlayerKnowledge;

/** Canonical sync mapping. Scalars use an empty key name. */
public class KnowledgeSnapshot {
    /**
     * Iteration order matters: KnowledgeTransfer compares the per-field key order of two snapshots
     * to choose between a delta and a reset.
     */
    private final Map<Key, Integer> entries;

    /**
     * Every constant from PERMANENT onward is treated as a scalar by Key through ordinal(), so
     * declaration order is part of the rules.
     */
    public enum Field {
        ASPECT, RESEARCH, OBJECT, ENTITY, PHENOMENON, PERMANENT, TEMPORARY, STICKY, COUNTER
    }

    public record Key(Field field, String name) {
        public Key {
            Objects.requireNonNull(field);
            Objects.requireNonNull(name);
            // Names longer than 32767 chars are rejected here so they can never reach a frame.
            if (name.length() > Short.MAX_VALUE) {
                throw new IllegalArgumentException("Knowledge key exceeds wire string length");
            }
            // For example Key(STICKY, "x") throws, while Key(COUNTER, "") and Key(ASPECT, "x")
            // pass.
            if (field.ordinal() >= Field.PERMANENT.ordinal() && !name.isEmpty()) {
                throw new IllegalArgumentException("Scalar knowledge key has a name");
            }
        }
    }

    /**
     * Copies into a new LinkedHashMap, keeping the source's iteration order, so later changes to
     * the caller's map do not reach this snapshot.
     */
    public KnowledgeSnapshot(Map<Key, Integer> entries) {
        final var copy = new LinkedHashMap<Key, Integer>();
        entries.forEach((key, value) -> {
            Objects.requireNonNull(key);
            Objects.requireNonNull(value);
            switch (key.field()) {
                case ASPECT -> {
                    // Pools must fit in a short because toKnowledge narrows them with shortValue;
                    // for example 40000 is rejected.
                    if (value < Short.MIN_VALUE || value > Short.MAX_VALUE) {
                        throw new IllegalArgumentException("Invalid knowledge pool");
                    }
                }
                case RESEARCH, OBJECT, ENTITY, PHENOMENON -> {
                    if (value != 0) throw new IllegalArgumentException("Invalid knowledge marker value");
                }
                case PERMANENT, TEMPORARY, STICKY -> {
                    if (value < 0) throw new IllegalArgumentException("Negative warp value");
                }
                // COUNTER accepts any int, including negative values.
                default -> {
                }
            }
            copy.put(key, value);
        });
        this.entries = Collections.unmodifiableMap(copy);
    }

    public Map<Key, Integer> entries() {
        return entries;
    }

    /**
     * Returns one field's keys in snapshot order, filtering all entries on each call.
     */
    public List<Key> keys(Field field) {
        return entries.keySet().stream().filter(key -> key.field() == field).toList();
    }

    /** Captures a value-semantic image; later local mutations cannot alter the queued frame. */
    public static KnowledgeSnapshot capture(PlayerKnowledge knowledge) {
        final var entries = new LinkedHashMap<Key, Integer>();
        // Aspects are keyed by their tag; the map value from knownAspects is ignored and the pool
        // is read separately.
        knowledge.knownAspects().forEach((aspect, ignored) ->
                entries.put(new Key(Field.ASPECT, aspect.tag()), (int) knowledge.pool(aspect)));
        knowledge.researchMarkers().forEach(key -> entries.put(new Key(Field.RESEARCH, key), 0));
        for (var kind : PlayerKnowledge.ScanKind.values()) {
            knowledge.scannedKeys(kind)
                    .forEach(key -> entries.put(new Key(Field.valueOf(kind.name()), key), 0));
        }
        for (var kind : PlayerKnowledge.WarpKind.values()) {
            // Warp scalars use an empty name; this also needs each WarpKind name to exist in
            // Field.
            entries.put(new Key(Field.valueOf(kind.name()), ""), knowledge.warp(kind));
        }
        // The counter is inserted after the warp scalars, so every capture ends with the same
        // scalar order.
        entries.put(new Key(Field.COUNTER, ""), knowledge.warpCounter());
        return new KnowledgeSnapshot(entries);
    }

    public PlayerKnowledge toKnowledge(AspectCatalog catalog) {
        final var result = new PlayerKnowledge(catalog);
        // Entries are replayed in snapshot order into a fresh PlayerKnowledge built on the given
        // catalog.
        entries.forEach((key, value) -> {
            switch (key.field()) {
                // shortValue loses nothing here because the constructor limited ASPECT values to
                // the short range.
                case ASPECT -> result.setPool(catalog.require(key.name()), value.shortValue());
                case RESEARCH -> result.rememberResearch(key.name());
                case OBJECT, ENTITY, PHENOMENON ->
                    result.rememberScan(PlayerKnowledge.ScanKind.valueOf(key.field().name()), key.name());
                case PERMANENT, TEMPORARY, STICKY ->
                    result.setWarp(PlayerKnowledge.WarpKind.valueOf(key.field().name()), value);
                case COUNTER -> result.setWarpCounter(value);
            }
        });
        return result;
    }
}
