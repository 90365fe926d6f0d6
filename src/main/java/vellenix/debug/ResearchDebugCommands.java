/*
 * Registers the research debug command tree and runs two self-checks of the research rules against
 * throwaway PlayerKnowledge objects that are never saved. Most subcommands hand off to checks in
 * other debug classes. The progression inspect and entity_clues branches instead read a real
 * player's stored knowledge through KnowledgeSavedData without changing it. The local progression
 * and check methods fold every expectation into one pass flag instead of stopping early, so later
 * steps still run after a failure and the final message reports PASS or FAIL along with the
 * observed values.
 */
package vellenix.debug;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import vellenix.aspect.TCAspects;
import vellenix.config.TCConfig;
import vellenix.research.KnowledgeSavedData;
import vellenix.research.PlayerKnowledge;
import vellenix.research.ResearchCatalog;
import vellenix.research.ResearchCatalogs;
import vellenix.research.ResearchDefinition;
import vellenix.research.ResearchProgression;
import vellenix.research.ResearchRules;

/** Non-destructive operator checks for the production research catalog and unlock rules. */
public class ResearchDebugCommands {
    private ResearchDebugCommands() {}

    /**
     * Builds a single research literal whose children are the listed checks; the clue, note and
     * table subtrees are built by their own classes and attached here as children.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> tree() {
        return Commands.m_82127_("research")
            .then(Commands.m_82127_("book_actions")
                .executes(c -> ResearchBookDebugCommands.verify(c.getSource())))
            .then(Commands.m_82127_("book_pages")
                .executes(c -> ResearchBookDebugCommands.pages(c.getSource())))
            .then(Commands.m_82127_("book_session")
                .executes(c -> ResearchBookDebugCommands.session(c.getSource())))
            .then(Commands.m_82127_("book_transactions")
                .executes(c -> ResearchBookDebugCommands.transactions(c.getSource())))
            .then(Commands.m_82127_("book_lifecycle")
                .executes(c -> ResearchBookDebugCommands.lifecycle(c.getSource())))
            .then(Commands.m_82127_("book_browser")
                .executes(c -> ResearchBookDebugCommands.browser(c.getSource())))
            .then(Commands.m_82127_("book_nbt")
                .executes(c -> ResearchBookDebugCommands.nbt(c.getSource())))
            .then(Commands.m_82127_("book_items").executes(c -> ResearchBookDebugCommands.items(c.getSource())))
            .then(Commands.m_82127_("materials").executes(c -> ResearchBookDebugCommands.materials(c.getSource())))
            .then(Commands.m_82127_("nuggets").executes(c -> NuggetDebugChecks.run(c.getSource())))
            .then(Commands.m_82127_("smelting").executes(c -> SmeltingDebugChecks.run(c.getSource())))
            .then(Commands.m_82127_("brain").executes(c -> BrainDebugChecks.run(c.getSource())))
            .then(Commands.m_82127_("baubles").executes(c -> BaubleIntegrationChecks.run(c.getSource())))
            .then(Commands.m_82127_("tools").executes(c -> ToolInteractionChecks.run(c.getSource())))
            .then(ResearchClueDebugCommands.tree())
            .then(ResearchNoteDebugCommands.tree())
            .then(ResearchTableDebugCommands.tree())
            .then(Commands.m_82127_("progression")
                .executes(c -> progression(c.getSource()))
                .then(Commands.m_82127_("inspect")
                    .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .executes(c -> {
                            ServerPlayer player = EntityArgument.m_91474_(c, "player");
                            // orElseThrow fails the command when the saved data holds no snapshot
                            // for this player's UUID.
                            PlayerKnowledge state = KnowledgeSavedData.get(player.m_20194_())
                                .snapshot(player.m_20148_()).orElseThrow();
                            c.getSource().m_288197_(() -> Component.m_237113_("Research progression: missingAutomatic="
                                + ResearchCatalogs.progression().missingAutomatic(state)
                                + "; markers=" + state.researchMarkers()
                                + "; permanent=" + state.warp(PlayerKnowledge.WarpKind.PERMANENT)
                                + "; sticky=" + state.warp(PlayerKnowledge.WarpKind.STICKY)
                                + "; temporary=" + state.warp(PlayerKnowledge.WarpKind.TEMPORARY)
                                + "; counter=" + state.warpCounter()), false);
                            return 1;
                        }))))
            .then(Commands.m_82127_("check").executes(c -> check(c.getSource())))
            .then(Commands.m_82127_("inspect")
                .then(Commands.m_82129_("key", StringArgumentType.word())
                    .executes(c -> {
                        // An unknown key sends an error message and returns 0; a known key prints
                        // the definition's toString.
                        Optional<ResearchDefinition> entry = ResearchCatalogs.catalog()
                            .find(StringArgumentType.getString(c, "key"));
                        if (entry.isEmpty()) {
                            c.getSource().m_81352_(Component.m_237113_("Unknown research"));
                            return 0;
                        }
                        c.getSource().m_288197_(() -> Component.m_237113_(entry.get().toString()), false);
                        return 1;
                    })))
            .then(Commands.m_82127_("entity_clues")
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                    .then(Commands.m_82129_("legacy_name", StringArgumentType.word())
                        .executes(c -> {
                            ServerPlayer player = EntityArgument.m_91474_(c, "player");
                            // Candidates are computed for the named entity alone with an empty
                            // aspect map, and the command result is the number of candidates
                            // found.
                            PlayerKnowledge knowledge = KnowledgeSavedData.get(c.getSource().m_81377_())
                                .snapshot(player.m_20148_()).orElseThrow();
                            List<String> clues = ResearchCatalogs.rules().clueCandidates(knowledge,
                                new ResearchRules.EntityClue(StringArgumentType.getString(c, "legacy_name")), Map.of());
                            c.getSource().m_288197_(() -> Component.m_237113_("Entity-only clue candidates: " + clues), false);
                            return clues.size();
                        }))));
    }

    private static int progression(CommandSourceStack source) {
        ResearchProgression progression = ResearchCatalogs.progression();
        // A fresh knowledge object holds no research, so the first automatic pass must unlock
        // exactly 22 entries and the second must unlock nothing and add no warp, which shows
        // repeats are suppressed.
        var state = new PlayerKnowledge(TCAspects.catalog());
        boolean pass = progression.unlockAutomatic(state, false).size() == 22;
        pass &= progression.unlockAutomatic(state, false).isEmpty() && state.totalWarp() == 0;
        // With HUNGRYCHEST remembered, completing GOLEMSTRAW must return GOLEMSTRAW, COREGATHER
        // and GOLEMBELL in exactly that order, because the lists are compared with equals.
        state.rememberResearch("HUNGRYCHEST");
        pass &= progression.completeEligible(state, "GOLEMSTRAW", false).stream()
            .map(ResearchProgression.Completion::key).toList()
            .equals(List.of("GOLEMSTRAW", "COREGATHER", "GOLEMBELL"));
        // CRIMSON must give permanent 2 and sticky 1 with the counter at 3; a second completion
        // returns empty and the total warp stays at 3.
        ResearchProgression.Completion warp = progression.completeTrusted(state, "CRIMSON", false).orElseThrow();
        pass &= warp.permanentWarp() == 2 && warp.stickyWarp() == 1 && state.warpCounter() == 3;
        pass &= progression.completeTrusted(state, "CRIMSON", false).isEmpty() && state.totalWarp() == 3;
        // Reads the server disableWarp option and passes it through, so FOCUSHELLBAT must add 0
        // warp when the option is set and 2 when it is not.
        boolean wuss = TCConfig.SERVER.disableWarp.get();
        var configured = new PlayerKnowledge(TCAspects.catalog());
        progression.completeTrusted(configured, "FOCUSHELLBAT", wuss);
        pass &= configured.totalWarp() == (wuss ? 0 : 2);
        boolean result = pass;
        source.m_288197_(() -> Component.m_237113_("Research progression "
            + (result ? "PASS" : "FAIL") + "; automatic=22; direct siblings; odd warp split; duplicate suppression; wuss="
            + wuss + "; real player knowledge unchanged"), false);
        return result ? 1 : 0;
    }

    private static int check(CommandSourceStack source) {
        ResearchCatalog catalog = ResearchCatalogs.catalog();
        ResearchRules rules = ResearchCatalogs.rules();
        // player is a throwaway knowledge object, so rememberResearch and createClue below never
        // touch saved data.
        PlayerKnowledge player = new PlayerKnowledge(TCAspects.catalog());
        ResearchRules.EntityClue enderman = new ResearchRules.EntityClue("Enderman");
        // MIRROR counts as enabled only when it is in the catalog and ResearchCatalogs.enabled
        // accepts it; both the Enderman expectation and the later completion checks depend on this
        // flag.
        boolean mirrorEnabled = catalog.find("MIRROR").filter(ResearchCatalogs::enabled).isPresent();
        // Expects 6 categories and 191 entries. A null clue with metallum 10 must yield nothing,
        // while a Cow clue with metallum 1 must yield only THAUMIUM, so without a clue even the
        // larger aspect amount produces no candidate.
        boolean pass = catalog.categories().size() == 6 && catalog.all().size() == 191
            && rules.clueCandidates(player, enderman, Map.of())
                .equals(mirrorEnabled ? List.of("MIRROR") : List.of())
            && rules.clueCandidates(player, null, Map.of("metallum", 10)).isEmpty()
            && rules.clueCandidates(player, new ResearchRules.EntityClue("Cow"), Map.of("metallum", 1))
                .equals(List.of("THAUMIUM"));
        // Creating the Enderman clue with a bound function that always returns 0 must leave no
        // further Enderman candidates; if MIRROR is disabled the list was already empty.
        rules.createClue(player, enderman, Map.of(), bound -> 0);
        pass &= rules.clueCandidates(player, enderman, Map.of()).isEmpty();
        // Remembering each key must count as completed exactly when MIRROR is enabled, so
        // remembered research stays incomplete while its gate is disabled; the FOCUSWARDING loop
        // applies the same rule.
        for (String key : List.of("MIRROR", "MIRRORHAND", "MIRRORESSENTIA")) {
            player.rememberResearch(key);
            pass &= rules.completed(player, key) == mirrorEnabled;
        }
        boolean wardedEnabled = catalog.find("FOCUSWARDING").filter(ResearchCatalogs::enabled).isPresent();
        for (String key : List.of("FOCUSWARDING", "WARDEDARCANA")) {
            player.rememberResearch(key);
            pass &= rules.completed(player, key) == wardedEnabled;
        }
        boolean result = pass;
        source.m_288197_(() -> Component.m_237113_("Research catalog/rules " + (result ? "PASS" : "FAIL")
            + "; categories=" + catalog.categories().size() + "; research=" + catalog.all().size()
            + "; mirrors=" + mirrorEnabled + "; warded=" + wardedEnabled
            + "; real player knowledge unchanged"), false);
        // Returns 1 on PASS and 0 on FAIL, so the outcome shows in the command result as well as
        // in the message.
        return pass ? 1 : 0;
    }

}
