/*
 * Guards a single research-book screen on the server. At open it records where the book came from
 * (a hand or an inventory slot), the stack, the selected slot and the dimension. Afterwards it
 * rejects requests once any of these no longer match. Each request must also carry the session's
 * random token and a sequence number equal to the next expected one, which starts at zero and
 * rises by one per accepted request. Once closed, whether explicitly or by a failed context check,
 * the session stays closed.
 */
package vellenix.research;

import java.util.Objects;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

public class ServerResearchBookSession {
    private final ServerPlayer owner;
    private final InteractionHand hand;
    private final int inventorySlot, selectedSlot;
    private final ItemStack original;
    private final Predicate<ItemStack> allowedBook;
    private final String dimension;
    /**
     * Generated per session, so a token from another book screen does not match this one.
     */
    private final UUID token = UUID.randomUUID();
    private long nextSequence;
    private boolean closed;

    public enum Rejection {
        NONE, CLOSED, CONTEXT, PLAYER, TOKEN, SEQUENCE
    }

    public ServerResearchBookSession(ServerPlayer owner, InteractionHand hand,
                                     Predicate<ItemStack> allowedBook) {
        // -1 marks hand mode; the slot is not used when a hand is given.
        this(owner, hand, -1, allowedBook);
    }

    public ServerResearchBookSession(ServerPlayer owner, int slot, Predicate<ItemStack> allowedBook) {
        this(owner, null, slot, allowedBook);
    }

    private ServerResearchBookSession(ServerPlayer owner, InteractionHand hand, int slot,
                                      Predicate<ItemStack> allowedBook) {
        this.owner = Objects.requireNonNull(owner);
        this.hand = hand;
        this.inventorySlot = slot;
        // In slot mode the slot must lie in 0 up to, but not including, the size from m_6643_;
        // both -1 and that size itself throw.
        if (hand == null && (slot < 0 || slot >= owner.m_150109_().m_6643_()))
            throw new IllegalArgumentException("Book slot");
        this.allowedBook = Objects.requireNonNull(allowedBook);
        requireThread();
        // Recorded so that a main-hand book stops being valid if the selected slot changes.
        selectedSlot = owner.m_150109_().f_35977_;
        // This stack is the reference that every later context check compares the live stack
        // against.
        original = currentBook().m_41777_();
        dimension = owner.m_9236_().m_46472_().m_135782_().toString();
        // Construction fails rather than returning a session that is already invalid.
        if (!contextValid()) throw new IllegalStateException("Cannot open a research book in this context");
    }

    public UUID token() { return token; }

    public long nextSequence() {
        requireThread();
        return nextSequence;
    }

    public void close() {
        requireThread();
        closed = true;
    }

    public boolean valid() {
        requireThread();
        // A failed check latches the session closed, so it cannot become valid again even if the
        // context is restored.
        if (!closed && !contextValid()) closed = true;
        return !closed;
    }

    public Rejection authorize(ServerPlayer sender, UUID suppliedToken, long sequence) {
        requireThread();
        if (closed) return Rejection.CLOSED;
        if (!contextValid()) {
            closed = true;
            return Rejection.CONTEXT;
        }
        if (sender != owner) return Rejection.PLAYER;
        if (!token.equals(suppliedToken)) return Rejection.TOKEN;
        // Only the exact next number passes: with nextSequence at 3, a replayed 2 and a skipped 4
        // both fail; MAX_VALUE is refused so the increment below cannot wrap.
        if (sequence != nextSequence || sequence < 0L || nextSequence == Long.MAX_VALUE)
            return Rejection.SEQUENCE;
        nextSequence++;
        return Rejection.NONE;
    }

    private ItemStack currentBook() {
        return hand == null ? owner.m_150109_().m_8020_(inventorySlot) : owner.m_21120_(hand);
    }

    private boolean contextValid() {
        ItemStack current = currentBook();
        // The selected-slot condition applies only to MAIN_HAND; all other conditions apply in
        // both hand and slot mode.
        return owner.m_6084_() && !owner.m_213877_() && !owner.m_5833_()
                && owner.f_36096_ == owner.f_36095_
                && dimension.equals(owner.m_9236_().m_46472_().m_135782_().toString())
                && (hand != InteractionHand.MAIN_HAND || owner.m_150109_().f_35977_ == selectedSlot)
                && !current.m_41619_()
                && allowedBook.test(current)
                && ItemStack.m_150942_(original, current);
    }

    /**
     * Called by the constructor and by every public method except token(), so session state is
     * touched only from the owner's server thread.
     */
    private void requireThread() {
        if (owner.m_20194_() == null || !owner.m_20194_().m_18695_())
            throw new IllegalStateException("Book sessions must run on the owning server thread");
    }
}
