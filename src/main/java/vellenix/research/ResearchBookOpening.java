/*
 * Starts a research book session on the server. Any live session for the player is replaced with a
 * new ServerResearchBook built from the hand, the two item predicates, saved knowledge and a
 * supplier that reads difficulty, cheat-sheet and warp settings from server config. Pending
 * knowledge is then flushed and the client is sent a BookOpenPacket carrying the new session's
 * token.
 */
package vellenix.research;

import java.util.function.Predicate;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

import vellenix.config.TCConfig;
import vellenix.network.BookOpenPacket;
import vellenix.network.TCNetwork;

public class ResearchBookOpening {

    private ResearchBookOpening() {
    }

    public static ServerResearchBook open(
            ServerPlayer player,
            InteractionHand hand,
            Predicate<ItemStack> book,
            Predicate<ItemStack> cheat) {
        var opening = ResearchBookSessions.LIVE.replace(player, () -> new ServerResearchBook(player, hand, book, cheat, KnowledgeSavedData.get(player.m_20194_()), () -> new ServerResearchBook.Settings(
                TCConfig.SERVER.researchDifficulty.get(),
                TCConfig.SERVER.allowCheatSheet.get(),
                TCConfig.SERVER.disableWarp.get())));
        // If flushing or sending throws, the session just registered is closed by its token before
        // the exception is rethrown, so no session is left behind.
        try {
            KnowledgeSync.flushBeforeScreen(player);
            TCNetwork.send(player, new BookOpenPacket(opening.token()));
            return opening;
        } catch (RuntimeException failure) {
            ResearchBookSessions.LIVE.close(player, opening.token());
            throw failure;
        }
    }
}
