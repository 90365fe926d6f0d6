/*
 * Drives ServerResearchBook sessions through request calls to check how an open book routes a
 * research request by difficulty and what it charges. Every request passes the session token and a
 * sequence number that rises per call. One test keeps a single session open while a mutable
 * difficulty changes between requests, moving from a points purchase to a physical note and back.
 * The other runs difficulties -1, 0 and 1 with a fresh player and book each. It checks token and
 * sequence handling, that failed requests leave knowledge unchanged, that points and paper/ink are
 * each debited once, that an existing note is reused, and that changing the held item ends the
 * session. Knowledge is seeded and topped up through KnowledgeSavedData.update, and results are
 * read back with snapshot and revision.
 */
package vellenix.content;

import com.mojang.authlib.GameProfile;

import java.util.Map;
import java.util.UUID;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import vellenix.VelleNix;
import vellenix.aspect.Aspect;
import vellenix.aspect.TCAspects;
import vellenix.research.KnowledgeSavedData;
import vellenix.research.PlayerKnowledge;
import vellenix.research.ResearchBookActions;
import vellenix.research.ResearchCatalogs;
import vellenix.research.ResearchDefinition;
import vellenix.research.ResearchNoteNbt;
import vellenix.research.ServerResearchBook;

@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class ResearchBookTransactionServerTests {
    @GameTest(template = "wand_test_empty")
    public static void openBookUsesLiveDifficultyForSecondaryResearch(GameTestHelper test) {
        // Takes the first catalog entry that is enabled, SECONDARY, not VIRTUAL and has an aspect
        // cost; orElseThrow fails the test if none exists, and its key is logged at the end.
        ResearchDefinition definition = ResearchCatalogs.catalog().all().stream()
                .filter(e -> ResearchCatalogs.enabled(e)
                        && e.has(ResearchDefinition.Flag.SECONDARY)
                        && !e.has(ResearchDefinition.Flag.VIRTUAL) && !e.aspects().isEmpty())
                .findFirst().orElseThrow();
        FakePlayer player = new FakePlayer(test.m_177100_(),
                new GameProfile(UUID.randomUUID(), "BookLiveConfig"));
        player.m_143403_(GameType.SURVIVAL);
        player.m_21008_(InteractionHand.MAIN_HAND,
                new ItemStack(TCItems.THAUMONOMICON.get()));
        KnowledgeSavedData data = KnowledgeSavedData.get(player.f_8924_);
        // A single-element array lets the Settings lambda read a value the test changes later. The
        // checks below expect the book to read this supplier on each request, so setting
        // difficulty[0] between requests is how the open session sees a new difficulty.
        int[] difficulty = {0};
        // The first predicate matches only a held THAUMONOMICON; the second returns false for
        // every stack.
        ServerResearchBook book = new ServerResearchBook(player,
                InteractionHand.MAIN_HAND, s -> s.m_150930_(TCItems.THAUMONOMICON.get()),
                s -> false, data, () -> new ServerResearchBook.Settings(
                        difficulty[0], false, false));
        // Resets this player's stored knowledge to the definition's "@" marker, ELDRITCHMINOR, and
        // all parents and hidden parents, with every aspect pool at zero, so the first purchase
        // cannot be paid.
        data.update(player.m_20148_(), bound -> 0, k -> {
            k.wipe();
            k.rememberResearch("@" + definition.key());
            k.rememberResearch("ELDRITCHMINOR");
            for (String p : definition.parents()) k.rememberResearch(p);
            for (String p : definition.hiddenParents()) k.rememberResearch(p);
            for (Aspect a : TCAspects.catalog().all()) k.setPool(a, (short) 0);
            return null;
        });
        // Sequence 0 at difficulty 0 with zero pools must give a Purchase rejected for POINTS, not
        // a note.
        ServerResearchBook.Outcome initial = book.request(player, book.token(),
                0L, definition.key());
        test.m_246336_(initial instanceof ServerResearchBook.Purchase p
                        && p.result().rejection().orElseThrow()
                        == ResearchBookActions.Rejection.POINTS,
                "Normal secondary route buys with points");
        // Ink and two paper are given only now, after the purchase attempt, and difficulty becomes
        // 1 for sequence 1.
        ItemStack ink = new ItemStack(TCItems.SCRIBING_TOOLS.get());
        player.m_150109_().m_6836_(1, ink);
        player.m_150109_().m_6836_(2, new ItemStack(Items.f_42516_, 2));
        difficulty[0] = 1;
        ServerResearchBook.Outcome note = book.request(player, book.token(),
                1L, definition.key());
        test.m_246336_(note instanceof ServerResearchBook.Note n
                        && n.result().status() == ResearchBookInventory.Status.CREATED,
                "Same open session changes to a physical note when difficulty becomes hard");
        // For the one note, the fresh tool's m_41773_ value must read 1 and the paper must fall
        // from 2 to 1.
        test.m_246336_(ink.m_41773_() == 1
                        && player.m_150109_().m_18947_(Items.f_42516_) == 1,
                "Live route spends actual note materials");
        // Pools go to 100 and difficulty goes back to 0. The request at sequence 2 must then be an
        // accepted Purchase, even though the note from sequence 1 is still carried.
        data.update(player.m_20148_(), bound -> 0, k -> {
            for (Aspect a : TCAspects.catalog().all()) k.setPool(a, (short) 100);
            return null;
        });
        difficulty[0] = 0;
        ServerResearchBook.Outcome purchase = book.request(player, book.token(),
                2L, definition.key());
        test.m_246336_(purchase instanceof ServerResearchBook.Purchase p1
                        && p1.result().accepted(),
                "Switching back uses purchase even when an older note is carried");
        test.m_246336_(ink.m_41773_() == 1
                        && player.m_150109_().m_18947_(Items.f_42516_) == 1
                        && player.m_150109_().m_18947_(TCItems.RESEARCH_NOTES.get()) == 1,
                "Purchase preserves the old note and paper/ink");
        // Each cost is checked against 100: a cost of 3 must leave 97 in that aspect's pool.
        for (Map.Entry<String, Integer> cost : definition.aspects().entrySet()) {
            test.m_246336_(data.snapshot(player.m_20148_()).orElseThrow()
                            .pool(TCAspects.catalog().require(cost.getKey()))
                            == 100 - cost.getValue(),
                    "Live purchase exact points");
        }
        // After close, even the current token with the next sequence, 3, must be Denied.
        book.close();
        test.m_246336_(book.request(player, book.token(), 3L, definition.key())
                        instanceof ServerResearchBook.Denied,
                "Explicit close revokes subsequent requests");
        VelleNix.LOGGER.info("PASS openBookUsesLiveDifficultyForSecondaryResearch: "
                + "{} purchase-to-note-to-purchase in one session", definition.key());
        test.m_177412_();
    }

    @GameTest(template = "wand_test_empty")
    public static void bookSessionRoutesDifficultyAndDebitsActualResourcesOnce(GameTestHelper test) {
        ResearchDefinition definition = ResearchCatalogs.catalog().require("THAUMIUM");
        // Runs difficulties -1, 0 and 1. mode is an effectively final copy for the Settings
        // lambda, and each pass builds its own player, book and knowledge.
        for (int difficulty = -1; difficulty <= 1; difficulty++) {
            int mode = difficulty;
            FakePlayer player = new FakePlayer(test.m_177100_(),
                    new GameProfile(UUID.randomUUID(), "BookTransaction"));
            player.m_143403_(GameType.SURVIVAL);
            player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(TCItems.THAUMONOMICON.get()));
            KnowledgeSavedData data = KnowledgeSavedData.get(player.f_8924_);
            ServerResearchBook book = new ServerResearchBook(player, InteractionHand.MAIN_HAND,
                    s -> s.m_150930_(TCItems.THAUMONOMICON.get()), s -> false, data,
                    () -> new ServerResearchBook.Settings(mode, false, false));
            // Same reset as the other test but without ELDRITCHMINOR: THAUMIUM's marker, parents
            // and hidden parents, with all pools at zero.
            data.update(player.m_20148_(), bound -> 0, k -> {
                k.wipe();
                k.rememberResearch("@THAUMIUM");
                for (String parent : definition.parents()) k.rememberResearch(parent);
                for (String parent : definition.hiddenParents()) k.rememberResearch(parent);
                for (Aspect a : TCAspects.catalog().all()) k.setPool(a, (short) 0);
                return null;
            });
            // A random UUID in place of book.token() must be Denied. Sequence 0 is still accepted
            // with the right token two requests later, so a wrong token does not use it up.
            test.m_246336_(book.request(player, UUID.randomUUID(), 0L, "THAUMIUM")
                            instanceof ServerResearchBook.Denied, "Wrong opening token rejected");
            // The revision is read before a request made with no resources (zero pools and no tool
            // or paper yet). That request fails in every mode and must not change the revision.
            long revision = data.revision(player.m_20148_());
            ServerResearchBook.Outcome failed = book.request(player, book.token(), 0L, "THAUMIUM");
            test.m_246336_(data.revision(player.m_20148_()) == revision,
                    "Missing resources do not commit knowledge");
            // Repeating sequence 0 after the failed request is Denied: a request that fails for
            // gameplay reasons still uses its sequence number.
            test.m_246336_(book.request(player, book.token(), 0L, "THAUMIUM")
                            instanceof ServerResearchBook.Denied, "Failed gameplay request still consumes sequence");
            ItemStack ink = new ItemStack(TCItems.SCRIBING_TOOLS.get());
            // Sets the tool one short of m_41776_, which leaves one ink: the easy-mode check below
            // reads ScribingToolsItem.ink(ink) as 1 after a purchase that spends none.
            ink.m_41721_(ink.m_41776_() - 1);
            player.m_150109_().m_6836_(1, ink);
            player.m_150109_().m_6836_(2, new ItemStack(Items.f_42516_, 2));
            data.update(player.m_20148_(), bound -> 0, k -> {
                for (Aspect a : TCAspects.catalog().all()) k.setPool(a, (short) 100);
                return null;
            });
            // Sequence 1, with pools at 100 plus one ink and two paper in slots 1 and 2, is the
            // request that succeeds in every mode.
            ServerResearchBook.Outcome outcome = book.request(player, book.token(), 1L, "THAUMIUM");
            // Mode -1 buys with points, so its failed attempt was a POINTS rejection. Modes 0 and
            // 1 make notes, so theirs was an INK status, since no tool was held yet.
            if (mode == -1) {
                test.m_246336_(failed instanceof ServerResearchBook.Purchase p
                                && p.result().rejection().orElseThrow() == ResearchBookActions.Rejection.POINTS,
                        "Easy mode rejects insufficient points");
                test.m_246336_(outcome instanceof ServerResearchBook.Purchase p1 && p1.result().accepted(),
                        "Easy mode buys research instead of note");
                // A purchase adds the research marker, leaves 2 paper and 1 ink, and takes exactly
                // its cost from each pool, leaving 100 minus the cost.
                PlayerKnowledge knowledge = data.snapshot(player.m_20148_()).orElseThrow();
                test.m_246336_(knowledge.researchMarkers().contains("THAUMIUM")
                                && player.m_150109_().m_18947_(Items.f_42516_) == 2
                                && ScribingToolsItem.ink(ink) == 1, "Purchase does not spend paper/ink");
                for (Map.Entry<String, Integer> cost : definition.aspects().entrySet()) {
                    test.m_246336_(knowledge.pool(TCAspects.catalog().require(cost.getKey()))
                            == 100 - cost.getValue(), "Purchase pays exact research points");
                }
            } else {
                test.m_246336_(failed instanceof ServerResearchBook.Note n
                                && n.result().status() == ResearchBookInventory.Status.INK,
                        "Note route validates actual scribing tool");
                test.m_246336_(outcome instanceof ServerResearchBook.Note n1
                                && n1.result().status() == ResearchBookInventory.Status.CREATED,
                        "Normal/hard primary research creates note");
                // One note costs one paper (2 to 1) and the last ink (1 to 0).
                test.m_246336_(player.m_150109_().m_18947_(Items.f_42516_) == 1
                                && ScribingToolsItem.ink(ink) == 0
                                && player.m_150109_().m_18947_(TCItems.RESEARCH_NOTES.get()) == 1,
                        "Creates one note, spends one paper and final ink, keeps exhausted tool");
                // Finds the created note in the main item list and reads its NBT to confirm it
                // names THAUMIUM.
                ItemStack note = player.m_150109_().f_35974_.stream()
                        .filter(s -> s.m_150930_(TCItems.RESEARCH_NOTES.get()))
                        .findFirst().orElseThrow();
                test.m_246336_(ResearchNoteNbt.read(note.m_41783_(), TCAspects.catalog()).note()
                                .orElseThrow().key().equals("THAUMIUM"),
                        "Actual generated note has selected key");
                // Only the note is given: THAUMIUM must still be absent from the research markers.
                test.m_246336_(!data.snapshot(player.m_20148_()).orElseThrow().researchMarkers()
                        .contains("THAUMIUM"), "Receiving note does not complete research");
                // Sequence 2 runs with ink now at 0. It must report EXISTING with paper still at
                // 1, which passes only if the existing-note check runs before the ink check.
                ServerResearchBook.Outcome repeated = book.request(player, book.token(),
                        2L, "THAUMIUM");
                test.m_246336_(repeated instanceof ServerResearchBook.Note n2
                                && n2.result().status() == ResearchBookInventory.Status.EXISTING
                                && player.m_150109_().m_18947_(Items.f_42516_) == 1,
                        "Existing inventory note wins before exhausted-ink check, no extra cost");
            }
            // Replacing the main-hand stack with Items.f_42398_ makes the THAUMONOMICON predicate
            // fail, so sequence 3 must be Denied and book.valid() must turn false.
            player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42398_));
            test.m_246336_(book.request(player, book.token(), 3L, "THAUMIUM")
                            instanceof ServerResearchBook.Denied && !book.valid(),
                    "Replacing held book revokes the opening");
        }
        VelleNix.LOGGER.info("PASS bookSessionRoutesDifficultyAndDebitsActualResourcesOnce: "
                + "three difficulties, token/replay, points versus paper/ink, existing note and held context");
        test.m_177412_();
    }
}
