package thaumcraft.api;

import net.minecraft.server.level.ServerPlayer;

import vellenix.config.TCConfig;
import vellenix.research.KnowledgeSavedData;
import vellenix.research.KnowledgeSync;
import vellenix.research.ResearchCatalogs;

/** Compatibility helpers through which addons change a player's research. */
public final class ThaumcraftApiHelper {
    private ThaumcraftApiHelper() {}

    /**
     * Completes the research without checking its prerequisites, awarding its warp once, and sends
     * the change to the player at once.
     */
    public static void completeResearch(ServerPlayer player, String key) {
        // Keyed by the player's UUID. The disableWarp setting is read at each call, so a changed
        // config applies to the next completion.
        KnowledgeSavedData.get(player.f_8924_).update(player.m_20148_(), player.m_217043_()::m_188503_,
                knowledge -> ResearchCatalogs.progression().completeTrusted(knowledge, key, TCConfig.SERVER.disableWarp.get()));
        // Sent at once instead of waiting for a later sync, so the player sees the research
        // immediately.
        KnowledgeSync.flushBeforeScreen(player);
    }
}
