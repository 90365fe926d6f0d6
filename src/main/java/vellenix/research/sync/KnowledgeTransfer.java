/*
 * Turns the difference between two snapshots into paged frames that share one revision, and
 * reassembles them on the receiving side. create sends a delta (removals as null-valued edits,
 * then new or changed entries). It sends a reset carrying every entry instead when there is no
 * previous snapshot or when a delta could not reproduce the key order. Edits are packed into pages
 * capped by count and by an estimated byte budget, and the final page is flagged last. Receiver
 * applies a revision's pages strictly in index order to a private map and publishes a new snapshot
 * only when the last page arrives.
 */
package vellenix.research.sync;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

/** Complete, self-bounding frames. One page is one packet send and one atomic client commit. */
public class KnowledgeTransfer {
    public static final int MAX_EDITS = 128;
    public static final int PAGE_BYTES = 32 * 1024;

    public record Edit(KnowledgeSnapshot.Key key, Integer value) {
        public Edit {
            Objects.requireNonNull(key);
        }

        /**
         * Estimated encoded size: a fixed 12 bytes plus the UTF-8 length of the name; for example
         * a name of "fire" costs 16.
         */
        public int wireBudget() {
            return 12 + key.name().getBytes(StandardCharsets.UTF_8).length;
        }
    }

    public record Frame(UUID owner, long revision, int index, boolean reset, boolean last, List<Edit> edits) {
        public Frame {
            Objects.requireNonNull(owner);
            edits = List.copyOf(edits);
            // Revisions start at 1, which lets Receiver start from 0 and reject anything at or
            // below its committed revision.
            if (revision < 1 || index < 0 || edits.size() > MAX_EDITS) {
                throw new IllegalArgumentException("Invalid knowledge frame");
            }
            // A page holding a single edit may exceed PAGE_BYTES, which matches create placing an
            // oversized edit on a page by itself.
            if (edits.size() > 1 && edits.stream().mapToInt(Edit::wireBudget).sum() > PAGE_BYTES) {
                throw new IllegalArgumentException("Oversized knowledge page");
            }
        }
    }

    private KnowledgeTransfer() {
    }

    public static List<Frame> create(UUID owner, long revision, KnowledgeSnapshot previous, KnowledgeSnapshot next) {
        // Edits can only remove keys or append new ones, so any other change in key order
        // needs a full reset.
        final var reset = previous == null || orderChanged(previous, next);
        final var edits = new ArrayList<Edit>();
        // Removals come first, in previous order, so the receiver drops old keys before new keys
        // are appended.
        if (!reset) {
            previous.entries().keySet().stream()
                    .filter(key -> !next.entries().containsKey(key))
                    .forEach(key -> edits.add(new Edit(key, null)));
        }
        next.entries().forEach((key, value) -> {
            // Values are never null, so get returning null means the key is new; on a reset every
            // entry is sent.
            if (reset || !Objects.equals(previous.entries().get(key), value)) {
                edits.add(new Edit(key, value));
            }
        });
        // A reset is still sent when next has no entries, so the receiver can clear its state.
        if (edits.isEmpty() && !reset) {
            return List.of();
        }

        final var pages = new ArrayList<List<Edit>>();
        var page = new ArrayList<Edit>();
        var bytes = 0;
        for (var edit : edits) {
            // Closes the page before an edit that would make 129 edits or go over the byte budget;
            // the isEmpty guard lets an oversized first edit take a page alone. For example, 300
            // small edits give pages of 128, 128 and 44.
            if (!page.isEmpty() && (page.size() == MAX_EDITS || bytes + edit.wireBudget() > PAGE_BYTES)) {
                pages.add(List.copyOf(page));
                page.clear();
                bytes = 0;
            }
            page.add(edit);
            bytes += edit.wireBudget();
        }
        // The pages.isEmpty case gives an empty reset one page with no edits, still flagged last.
        if (!page.isEmpty() || pages.isEmpty()) {
            pages.add(List.copyOf(page));
        }

        final var result = new ArrayList<Frame>();
        for (var i = 0; i < pages.size(); i++) {
            result.add(new Frame(owner, revision, i, reset, i == pages.size() - 1, pages.get(i)));
        }
        return List.copyOf(result);
    }

    /**
     * For each field, builds the order a receiver would reach after a delta (previous keys still
     * present, then new keys in next's order) and reports a change if next differs. For example,
     * previous [a, b] and next [b, a] give expected [a, b], which differs, so a reset is sent.
     */
    private static boolean orderChanged(KnowledgeSnapshot previous, KnowledgeSnapshot next) {
        for (var field : KnowledgeSnapshot.Field.values()) {
            final var expected = new ArrayList<>(previous.keys(field).stream()
                    .filter(next.entries()::containsKey)
                    .toList());
            next.keys(field).stream()
                    .filter(key -> !previous.entries().containsKey(key))
                    .forEach(expected::add);
            if (!expected.equals(next.keys(field))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Pages are collected privately; snapshot() shows the last completed revision until a new
     * one finishes. Any rejected page discards the revision in progress.
     */
    public static class Receiver {
        private final UUID owner;
        private KnowledgeSnapshot committed;
        private long revision;
        /**
         * Null whenever no revision is being assembled.
         */
        private LinkedHashMap<KnowledgeSnapshot.Key, Integer> pending;
        private long pendingRevision;
        private int expectedIndex;
        private boolean pendingReset;

        public Receiver(UUID owner) {
            this.owner = Objects.requireNonNull(owner);
        }

        public Optional<KnowledgeSnapshot> snapshot() {
            return Optional.ofNullable(committed);
        }

        public long revision() {
            return revision;
        }

        /** @return true when this page completed an atomic replacement. */
        public boolean accept(Frame frame) {
            try {
                // Frames at or below the committed revision are rejected, so a replay of a
                // finished revision fails.
                if (!owner.equals(frame.owner()) || frame.revision() <= revision) {
                    throw new IllegalArgumentException("Stale or misaddressed knowledge frame");
                }
                if (frame.index() == 0) {
                    // A new revision may start only when none is pending; a delta also needs a
                    // committed snapshot and must be exactly revision + 1, while a reset may skip
                    // ahead.
                    if (pending != null
                            || (!frame.reset() && (committed == null || frame.revision() != revision + 1))) {
                        throw new IllegalArgumentException("Knowledge revision was interrupted");
                    }
                    pending = new LinkedHashMap<>();
                    if (!frame.reset()) {
                        // Delta pages apply on top of a copy of the committed entries; put keeps
                        // the position of an existing key and appends a new one.
                        pending.putAll(committed.entries());
                    }
                    pendingRevision = frame.revision();
                    expectedIndex = 0;
                    pendingReset = frame.reset();
                }
                // Also catches a later page arriving with no revision started, and a page whose
                // reset flag differs from page 0.
                if (pending == null || pendingRevision != frame.revision()
                        || expectedIndex != frame.index() || pendingReset != frame.reset()) {
                    throw new IllegalArgumentException("Out-of-order knowledge page");
                }
                for (var edit : frame.edits()) {
                    // A null value removes the key; removing a key that is absent changes nothing.
                    if (edit.value() == null) pending.remove(edit.key());
                    else pending.put(edit.key(), edit.value());
                }
                expectedIndex++;
                if (frame.last()) {
                    // Validate the completed entries before replacing the committed snapshot.
                    final var completed = new KnowledgeSnapshot(pending);
                    this.committed = completed;
                    revision = pendingRevision;
                    pending = null;
                    return true;
                }
                return false;
            } catch (RuntimeException failure) {
                // Drop the partial revision; the committed snapshot stays as it was.
                pending = null;
                throw failure;
            }
        }
    }
}
