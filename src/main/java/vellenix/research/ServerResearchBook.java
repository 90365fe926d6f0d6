/*
 * Ties one open research book to a player's stored knowledge on the server. Construction opens a
 * ServerResearchBookSession, makes sure the player has a knowledge record, and applies the opening
 * change from ResearchBookActions. Each request must first pass the session's authorization. It
 * then reads a revision and a snapshot of the knowledge and goes down one of three paths: a
 * creative completion, a note request through ResearchBookInventory, or a purchase. Changes are
 * written back against the revision that was read, so a write that landed in between closes the
 * session and throws instead of being overwritten.
 */
package vellenix.research;

import java.util.Optional;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

import vellenix.aspect.TCAspects;
import vellenix.content.ResearchBookInventory;

public class ServerResearchBook {
    private final ServerPlayer player;
    private final KnowledgeSavedData data;
    private final Supplier<Settings> settings;
    private final ServerResearchBookSession session;
    /**
     * Change computed when the book was opened; callers read it through opening().
     */
    private final ResearchBookActions.Change opening;

    /**
     * Settings come through the supplier on every request, so new values apply without reopening
     * the book; difficulty outside -1..1, such as 2, throws when the record is built.
     */
    public record Settings(int difficulty, boolean allowCheatBook, boolean disableWarp) {
        public Settings {
            if (difficulty < -1 || difficulty > 1) throw new IllegalArgumentException("Invalid research difficulty");
        }
    }

    /**
     * Each request returns exactly one of these: Denied with the session's rejection, Purchase
     * with the action result, or Note with the inventory result.
     */
    public sealed interface Outcome permits Denied, Purchase, Note {}
    public record Denied(ServerResearchBookSession.Rejection reason) implements Outcome {}
    public record Purchase(ResearchBookActions.Result result) implements Outcome {}
    public record Note(ResearchBookInventory.Result result) implements Outcome {}

    public ServerResearchBook(ServerPlayer player, InteractionHand hand, Predicate<ItemStack> allowedBook,
                              Predicate<ItemStack> cheatBook, KnowledgeSavedData data,
                              Supplier<Settings> settings) {
        // The cheat flag is tested once, against the stack in the given hand at open time; the
        // slot constructor always passes false.
        this(player, new ServerResearchBookSession(player, hand, allowedBook),
                cheatBook.test(player.m_21120_(hand)), data, settings);
    }

    public ServerResearchBook(ServerPlayer player, int slot, Predicate<ItemStack> allowedBook,
                              KnowledgeSavedData data, Supplier<Settings> settings) {
        this(player, new ServerResearchBookSession(player, slot, allowedBook), false, data, settings);
    }

    private ServerResearchBook(ServerPlayer player, ServerResearchBookSession session, boolean cheat,
                               KnowledgeSavedData data, Supplier<Settings> settings) {
        this.player = player;
        this.data = data;
        this.settings = settings;
        this.session = session;
        Settings config = settings.get();
        // ensure must run before revision and snapshot so that orElseThrow finds a record for a
        // player seen for the first time.
        data.ensure(player.m_20148_(), player.m_217043_()::m_188503_);
        // The revision is read before the snapshot the opening change is built from, so commit
        // refuses the write if anything else changed the record in between.
        long revision = data.revision(player.m_20148_());
        opening = actions().open(data.snapshot(player.m_20148_()).orElseThrow(), cheat,
                config.allowCheatBook() || player.m_150110_().f_35937_, config.disableWarp());
        // Nothing is written when opening leaves the knowledge unchanged.
        if (opening.changed()) commit(revision, opening);
    }

    public UUID token() { return session.token(); }
    public boolean ownedBy(ServerPlayer candidate) { return player == candidate; }
    public ResearchBookActions.Change opening() { return opening; }
    public boolean valid() { return session.valid(); }
    public void close() { session.close(); }

    public Outcome request(ServerPlayer sender, UUID token, long sequence, String key) {
        return request(sender, token, sequence, key, false);
    }

    /**
     * Only a request that the session accepts advances its sequence; a rejected one reads no
     * knowledge.
     */
    public Outcome request(ServerPlayer sender, UUID token, long sequence, String key, boolean creative) {
        ServerResearchBookSession.Rejection authorization = session.authorize(sender, token, sequence);
        if (authorization != ServerResearchBookSession.Rejection.NONE) return new Denied(authorization);
        Settings config = settings.get();
        long revision = data.revision(player.m_20148_());
        PlayerKnowledge knowledge = data.snapshot(player.m_20148_()).orElseThrow();
        if (creative) {
            // The creative path is denied with PLAYER unless the sender's f_35937_ flag is set,
            // and it commits only when the completion changed something.
            if (!sender.m_150110_().f_35937_) return new Denied(ServerResearchBookSession.Rejection.PLAYER);
            var change = actions().completeCreative(knowledge, key);
            if (change.changed()) commit(revision, change);
            return new Purchase(new ResearchBookActions.Result(Optional.of(change), Optional.empty()));
        }
        Optional<ResearchDefinition> definition = ResearchCatalogs.catalog().find(key);
        // Research whose route at the current difficulty is NOTE goes to a note request; keys not
        // found in the catalog fall through to purchase.
        if (definition.isPresent() && ResearchBookActions.route(definition.get(),
                config.difficulty()) == ResearchBookActions.Route.NOTE) {
            return new Note(ResearchBookInventory.requestNote(player, knowledge, key, config.difficulty()));
        }
        var purchase = actions().purchase(knowledge, key, config.difficulty(), config.disableWarp());
        purchase.change().ifPresent(change -> commit(revision, change));
        return new Purchase(purchase);
    }

    /**
     * A fresh actions object is built per call, over the current aspect and research catalogs.
     */
    private ResearchBookActions actions() {
        return new ResearchBookActions(TCAspects.catalog(), ResearchCatalogs.catalog(), ResearchCatalogs::enabled);
    }

    private void commit(long revision, ResearchBookActions.Change change) {
        // Compare-and-replace on the revision read earlier; on a mismatch the session is closed
        // first, so later requests get CLOSED, and the exception propagates.
        if (!data.replace(player.m_20148_(), revision, change.knowledge())) {
            session.close();
            throw new IllegalStateException("Research book knowledge changed before commit");
        }
    }
}
