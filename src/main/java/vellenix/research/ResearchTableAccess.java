/*
 * Works out which research-table helper features a player may use, from server feature switches
 * and stage research markers. Each of three stages is satisfied either when its stage requirement
 * is switched off or when the player has completed its research key. Search, refill and random
 * need the first, related search the second and auto-connect the third. register ties the three
 * keys' enablement and prerequisites to the same stage settings.
 */
package vellenix.research;

import java.util.function.Predicate;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

import vellenix.config.CoreRevivalFeatures;
import vellenix.config.TCConfig;

import thaumcraft.api.research.ResearchCategories;
import thaumcraft.api.research.ResearchPrerequisites;

public class ResearchTableAccess {

    public static final String FIRST = "REVIVAL_RESEARCH_ASSISTANCE";
    public static final String SECOND = "REVIVAL_ASPECT_RELATIONS";
    public static final String THIRD = "REVIVAL_RESEARCH_CONNECTIONS";

    public record Access(boolean basic, boolean sorting, boolean search, boolean refill,
                         boolean random, boolean related, boolean connect) {
    }

    public static Access resolve(CoreRevivalFeatures features, Predicate<String> completed) {
        // With the stage requirement off, the gate passes without any research.
        var first = !features.firstResearch.get() || completed.test(FIRST);
        var second = !features.secondResearch.get() || completed.test(SECOND);
        var third = !features.thirdResearch.get() || completed.test(THIRD);

        return new Access(features.basicShortcuts.get(),
                features.tableSorting.get(),
                features.aspectSearch.get() && first,
                features.autoRefill.get() && first,
                features.randomResearch.get() && first,
                features.relatedSearch.get() && second,
                features.autoConnect.get() && third);
    }

    public static Access resolve(PlayerKnowledge knowledge) {
        // With no knowledge nothing counts as completed, so gated features stay off unless their
        // stage requirement is disabled.
        return resolve(TCConfig.SERVER.revival,
                key -> knowledge != null && knowledge.researchMarkers().contains(key));
    }

    public static Access server(ServerPlayer player) {
        // A player without a saved snapshot resolves with null knowledge.
        var knowledge = KnowledgeSavedData.get(player.f_8924_).snapshot(player.m_20148_()).orElse(null);
        return resolve(knowledge);
    }

    public static boolean queryAllowed(String query, Access access) {
        if (query.isBlank()) {
            return true;
        }

        // A query starting with "~" after leading whitespace needs related search; any other
        // non-blank query needs aspect search.
        return query.stripLeading().startsWith("~") ? access.related() : access.search();
    }

    public static void register() {
        var features = TCConfig.SERVER.revival;
        ResearchCategories.registerEnablement(FIRST, () -> features.stageEnabled(1));
        ResearchCategories.registerEnablement(SECOND, () -> features.stageEnabled(2));
        ResearchCategories.registerEnablement(THIRD, () -> features.stageEnabled(3));

        // Each later stage key is linked to the previous stage's key, with a supplier reading
        // whether that previous stage is enabled.
        ResearchPrerequisites.conditional(
                ResourceLocation.parse("thaumcraft:revival_stage_two"), SECOND, FIRST, () -> features.stageEnabled(1));
        ResearchPrerequisites.conditional(
                ResourceLocation.parse("thaumcraft:revival_stage_three"), THIRD, SECOND, () -> features.stageEnabled(2));
    }
}
