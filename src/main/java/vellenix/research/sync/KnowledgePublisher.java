/*
 * Keeps one player's last published snapshot and revision number. Each publish captures the
 * current state, asks KnowledgeTransfer for frames against the previous snapshot (or against
 * nothing when reset is requested), and passes them to the sender in order.
 */
package vellenix.research.sync;

import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import vellenix.research.PlayerKnowledge;

/** Turns successive knowledge states of one player into revisioned transfer frames. */
public class KnowledgePublisher {
    private KnowledgeSnapshot previous;
    private long revision;

    public long revision() {
        return revision;
    }

    public int publish(UUID owner, PlayerKnowledge knowledge, boolean reset, Consumer<KnowledgeTransfer.Frame> send) {
        final var next = KnowledgeSnapshot.capture(knowledge);
        // incrementExact throws on overflow instead of wrapping to a negative revision that Frame
        // would reject.
        final var nextRevision = Math.incrementExact(revision);
        final var frames = KnowledgeTransfer.create(owner, nextRevision,
                reset ? null : previous, next);
        frames.forEach(send);
        // If send throws, this line is never reached, so previous and revision stay at their old
        // values.
        previous = next;
        // Frames are empty only when next equals previous, so an unchanged state uses up no
        // revision number.
        if (!frames.isEmpty()) {
            revision = nextRevision;
        }
        return frames.size();
    }
}
