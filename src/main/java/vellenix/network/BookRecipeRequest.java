/*
 * Handles a request to open the research book at a given research. The request is dropped unless
 * the player passes two state checks and the research exists. Eldritch research is refused with a
 * message when the player's knowledge lacks the ELDRITCHMINOR marker. Otherwise a new session
 * bound to the first Thaumonomicon found replaces the current one, and the client is sent its
 * token.
 */
package vellenix.network;

import net.minecraft.ChatFormatting;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import vellenix.config.TCConfig;
import vellenix.content.ThaumonomiconItem;
import vellenix.research.KnowledgeSavedData;
import vellenix.research.KnowledgeSync;
import vellenix.research.ResearchBookSessions;
import vellenix.research.ResearchCatalogs;
import vellenix.research.ServerResearchBook;

public record BookRecipeRequest(String research) {
    public void encode(final FriendlyByteBuf buffer) {
        buffer.m_130072_(research, 128);
    }

    public static BookRecipeRequest decode(final FriendlyByteBuf buffer) {
        return new BookRecipeRequest(buffer.m_130136_(128));
    }

    public void handle(final ServerPlayer player) {
        if (player == null || !player.m_6084_() || player.m_5833_() ||
                ResearchCatalogs.catalog().find(research).isEmpty()) return;
        // A player with no stored knowledge snapshot counts as lacking the marker.
        if (ResearchCatalogs.catalog().require(research).category().equals("ELDRITCH") &&
                !KnowledgeSavedData.get(player.f_8924_).snapshot(player.m_20148_())
                        .map(knowledge -> knowledge.researchMarkers().contains("ELDRITCHMINOR"))
                        .orElse(false)) {
            player.m_6915_();
            player.m_5661_(Component.m_237115_("thaumcraft.research.eldritch_sealed").m_130944_(ChatFormatting.DARK_PURPLE, ChatFormatting.ITALIC), true);
            return;
        }
        int slot = -1;
        for (int index = 0; index < player.m_150109_().m_6643_(); index++) {
            if (player.m_150109_().m_8020_(index).m_41720_() instanceof ThaumonomiconItem) {
                slot = index;
                break;
            }
        }
        // Without a Thaumonomicon in the inventory, the request ends with no message.
        if (slot < 0) return;
        player.m_6915_();
        // slot is reassigned in the loop, so the lambda needs this effectively final copy.
        final int bookSlot = slot;
        // The settings supplier reads the server config each time it is called, not once here.
        var opening = ResearchBookSessions.LIVE.replace(player, () -> new ServerResearchBook(player, bookSlot,
                stack -> stack.m_41720_() instanceof ThaumonomiconItem,
                KnowledgeSavedData.get(player.f_8924_),
                () -> new ServerResearchBook.Settings(TCConfig.SERVER.researchDifficulty.get(),
                        TCConfig.SERVER.allowCheatSheet.get(), TCConfig.SERVER.disableWarp.get())));
        KnowledgeSync.flushBeforeScreen(player);
        TCNetwork.send(player, new BookOpenPacket(opening.token(), research));
    }
}
