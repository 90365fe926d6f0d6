/*
 * Game test that drives the tc, thaum and thaumcraft command roots against a fake player's stored
 * knowledge. It seeds a scan, a research marker and a warp counter. It then runs warp, aspect and
 * research commands and checks the resulting snapshots: warp categories, aspect pools, transitive
 * research grants, reset, grant-all with warp disabled, rejected inputs, permission denial, and a
 * save-and-load round trip. The disableWarp config value is saved first and restored in finally,
 * and a logout event for the player is posted whatever the outcome.
 */
package vellenix.research;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import vellenix.VelleNix;
import vellenix.aspect.TCAspects;
import vellenix.config.TCConfig;

@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class ThaumcraftCommandServerTests {
    @GameTest(template = "wand_test_empty")
    public static void legacyAdministrationCommands(GameTestHelper test) throws CommandSyntaxException {
        FakePlayer player = new FakePlayer(test.m_177100_(), new GameProfile(UUID.randomUUID(), "TCCommandTest"));
        // Level 2 is the source the commands are expected to accept; a level 0 copy is used later
        // to check denial.
        CommandSourceStack source = player.m_20203_().m_81325_(2);
        CommandDispatcher<CommandSourceStack> dispatcher = player.f_8924_.m_129892_().m_82094_();
        KnowledgeSavedData data = KnowledgeSavedData.get(player.f_8924_);
        boolean disabled = TCConfig.SERVER.disableWarp.get();
        try {
            TCConfig.SERVER.disableWarp.set(false);
            // Seeds data that the reset check later expects to survive; bound -> 0 replaces the
            // random source so the update is deterministic.
            data.update(player.m_20148_(), bound -> 0, knowledge -> {
                knowledge.rememberScan(PlayerKnowledge.ScanKind.OBJECT, "@command-test");
                knowledge.rememberResearch("@command-clue");
                // A counter of 37 is checked after the warp commands to show they leave it alone.
                knowledge.setWarpCounter(37);
                return null;
            });

            test.m_246336_(dispatcher.execute("tc warp @s set 12 permanent", source) == 1,
                    "Alias, typed actions and self selector execute");
            dispatcher.execute("thaum warp @s add -4 permanent", source);
            dispatcher.execute("thaumcraft warp @s set 6 temporary", source);
            dispatcher.execute("tc warp @s add 7", source);
            dispatcher.execute("tc warp @s add -3", source);
            PlayerKnowledge state = data.snapshot(player.m_20148_()).orElseThrow();
            // Permanent: set 12 then add -4 gives 8; temporary: set 6; sticky: add 7 then add -3
            // gives 4, so add without a category is expected to act on the sticky kind.
            test.m_246336_(state.warp(PlayerKnowledge.WarpKind.PERMANENT) == 8
                    && state.warp(PlayerKnowledge.WarpKind.TEMPORARY) == 6
                    && state.warp(PlayerKnowledge.WarpKind.STICKY) == 4
                    && state.warpCounter() == 37,
                    "Admin warp categories and removal retain the event counter");

            // The pool check expects 5 from the first command plus 2 from the second, with the
            // name typed capitalized but required in lowercase below.
            dispatcher.execute("tc aspect @s all 5", source);
            dispatcher.execute("tc aspect @s Praecantatio 2", source);
            state = data.snapshot(player.m_20148_()).orElseThrow();
            test.m_246336_(state.knownAspects().size() == TCAspects.catalog().all().size()
                    && state.pool(TCAspects.catalog().require("praecantatio")) == 7,
                    "All aspects and case-insensitive name lookup");

            // Picks the first enabled research with positive warp and at least one parent, so the
            // grant has ancestors to pull in; orElseThrow fails the test if the catalog has none.
            String key = ResearchCatalogs.catalog().all().stream()
                    .filter(ResearchCatalogs::enabled)
                    .filter(entry -> entry.warp() > 0 && !entry.parents().isEmpty())
                    .findFirst().orElseThrow().key();
            dispatcher.execute("tc research @s " + key, source);
            state = data.snapshot(player.m_20148_()).orElseThrow();
            HashSet<String> expected = new HashSet<>();
            // collect builds the closure the grant is expected to complete.
            collect(key, expected);
            test.m_246336_(state.researchMarkers().containsAll(expected),
                    "Grant includes transitive parents, hidden parents and siblings");
            int expectedWarp = expected.stream()
                    .map(ResearchCatalogs.catalog()::find)
                    .mapToInt(entry -> entry.map(ResearchDefinition::warp).orElse(0)).sum();
            // 18 is the warp total before the grant (8 permanent + 6 temporary + 4 sticky); each
            // collected entry's warp must be added once, and keys missing from the catalog count
            // as 0.
            test.m_246336_(state.totalWarp() == 18 + expectedWarp,
                    "Each newly completed research awards its warp once");

            dispatcher.execute("tc research @s " + key, source);
            test.m_246336_(data.snapshot(player.m_20148_()).orElseThrow().totalWarp()
                    == state.totalWarp(), "Repeated grant does not award twice");

            dispatcher.execute("tc research @s reset", source);
            PlayerKnowledge reset = data.snapshot(player.m_20148_()).orElseThrow();
            // The expected set after reset is every enabled, non-mirror entry flagged AUTO_UNLOCK.
            Set<String> automatic = ResearchCatalogs.catalog().all().stream()
                    .filter(ResearchCatalogs::enabled)
                    .filter(entry -> !entry.mirror())
                    .filter(entry -> entry.has(ResearchDefinition.Flag.AUTO_UNLOCK))
                    .map(ResearchDefinition::key).collect(Collectors.toSet());
            test.m_246336_(reset.researchMarkers().equals(automatic)
                    && reset.knownAspects().equals(state.knownAspects())
                    && reset.scannedKeys(PlayerKnowledge.ScanKind.OBJECT).contains("@command-test")
                    && reset.totalWarp() == state.totalWarp(),
                    "Reset restores auto research while preserving pools, scans and warp");

            // With gameplay warp disabled, grant-all must add no warp; a check below compares its
            // total against the reset total.
            TCConfig.SERVER.disableWarp.set(true);
            dispatcher.execute("tc research @s all", source);
            PlayerKnowledge all = data.snapshot(player.m_20148_()).orElseThrow();
            // Collects enabled entries whose original is also enabled but which the rules do not
            // consider completed, and appends each original's key and state to the failure
            // message.
            List<String> incomplete = ResearchCatalogs.catalog().all().stream()
                    .filter(ResearchCatalogs::enabled)
                    .filter(entry -> ResearchCatalogs.enabled(
                            ResearchCatalogs.catalog().original(entry.key())))
                    .filter(entry -> !ResearchCatalogs.rules().completed(all, entry.key()))
                    .map(entry -> entry.key() + "[original=" + ResearchCatalogs.catalog().original(entry.key()).key()
                            + ",originalEnabled=" + ResearchCatalogs.enabled(ResearchCatalogs.catalog().original(entry.key()))
                            + "]")
                    .toList();
            test.m_246336_(incomplete.isEmpty(), "Grant all completes enabled catalog: " + incomplete);
            // Mirrors whose original is disabled must stay incomplete.
            test.m_246336_(ResearchCatalogs.catalog().all().stream()
                            .filter(ResearchDefinition::mirror)
                            .filter(entry -> !ResearchCatalogs.enabled(
                                    ResearchCatalogs.catalog().original(entry.key())))
                            .noneMatch(entry -> ResearchCatalogs.rules().completed(all, entry.key())),
                    "Mirrors of disabled original research remain incomplete");
            test.m_246336_(all.totalWarp() == reset.totalWarp(),
                    "Grant all respects disable-warp: before=" + reset.totalWarp()
                            + ",after=" + all.totalWarp());
            // Mirrors count as completed through their originals, not through markers of their
            // own.
            test.m_246336_(ResearchCatalogs.catalog().all().stream()
                            .filter(ResearchDefinition::mirror)
                            .noneMatch(entry -> all.researchMarkers().contains(entry.key())),
                    "Grant all completes original research without adding independent mirror markers");
            // add without a category goes to sticky, so exactly one more sticky point is expected.
            dispatcher.execute("tc warp @s add 1", source);
            test.m_246336_(data.snapshot(player.m_20148_()).orElseThrow()
                            .warp(PlayerKnowledge.WarpKind.STICKY)
                            == all.warp(PlayerKnowledge.WarpKind.STICKY) + 1,
                    "Explicit admin warp remains available when gameplay warp is disabled");

            // Each invalid command must throw a syntax exception and leave this revision
            // unchanged, so an equal revision stands for no write.
            long revision = data.revision(player.m_20148_());
            // Covers an add above the accepted range (101), a negative set, a zero aspect amount,
            // an unknown research key, an unknown aspect, and trailing arguments.
            for (String invalid : List.of("tc warp @s add 101", "tc warp @s set -1",
                    "tc aspect @s all 0", "tc research @s DOES_NOT_EXIST",
                    "tc aspect @s nonexistent 1", "tc research @s all extra")) {
                boolean rejected = false;
                try {
                    dispatcher.execute(invalid, source);
                } catch (CommandSyntaxException expectedFailure) {
                    rejected = true;
                }
                test.m_246336_(rejected && data.revision(player.m_20148_()) == revision,
                        "Invalid command rejected without mutation: " + invalid);
            }
            boolean denied = false;
            try {
                // The same kind of command through a level 0 source must be refused before it
                // mutates anything.
                dispatcher.execute("tc warp @s set 0", source.m_81325_(0));
            } catch (CommandSyntaxException expectedFailure) {
                denied = true;
            }
            test.m_246336_(denied && data.revision(player.m_20148_()) == revision,
                    "Non-operator cannot mutate knowledge");

            // Saves into a fresh tag and loads a new saved-data object from it, then compares the
            // NBT written from both snapshots.
            PlayerKnowledge restored = KnowledgeSavedData.load(data.m_7176_(new CompoundTag()),
                    TCAspects.catalog()).snapshot(player.m_20148_()).orElseThrow();
            test.m_246336_(KnowledgeNbt.write(restored).equals(
                            KnowledgeNbt.write(data.snapshot(player.m_20148_()).orElseThrow())),
                    "Command changes survive actual saved-data serialization");
        } finally {
            TCConfig.SERVER.disableWarp.set(disabled);
            // The logout event is posted inside finally, so it runs even when a command or check
            // throws.
            KnowledgeSync.logout(new PlayerEvent.PlayerLoggedOutEvent(player));
        }
        VelleNix.LOGGER.info("Legacy administration commands PASS: dispatcher-aliases-permission-research-aspects-warp-reset-persistence");
        // Reached only when nothing above threw, after the config has been restored.
        test.m_177412_();
    }

    /**
     * Depth-first closure over parents, hidden parents and siblings; a failed add stops repeats
     * and cycles, and keys that are missing or disabled are kept but not expanded.
     */
    private static void collect(String key, Set<String> keys) {
        if (!keys.add(key)) return;
        ResearchCatalogs.catalog().find(key).filter(ResearchCatalogs::enabled).ifPresent(entry -> {
            entry.parents().forEach(parent -> collect(parent, keys));
            entry.hiddenParents().forEach(parent -> collect(parent, keys));
            entry.siblings().forEach(sibling -> collect(sibling, keys));
        });
    }
}
