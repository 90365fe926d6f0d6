/*
 * Server-side game tests drive the research-note item's use path with fake players, the loaded
 * research catalog and the per-player knowledge store. Each scenario seeds knowledge through an
 * update callback, records the knowledge revision, uses a note stack and then checks the returned
 * result, the held stack and whether the revision moved. An unchanged revision is how the tests
 * show that nothing was learned or charged. The first test covers unknown notes that become
 * hidden-research notes or fall back to fragment drops. The second covers completing discoveries,
 * warp under both settings of the warp toggle, malformed grids and unmet prerequisites.
 */
package vellenix.content;

import com.mojang.authlib.GameProfile;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import vellenix.VelleNix;
import vellenix.aspect.TCAspects;
import vellenix.config.TCConfig;
import vellenix.research.KnowledgeSavedData;
import vellenix.research.PlayerKnowledge;
import vellenix.research.ResearchCatalogs;
import vellenix.research.ResearchDefinition;
import vellenix.research.ResearchNote;
import vellenix.research.ResearchNoteNbt;

@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class ResearchNoteUseServerTests {

    /**
     * For each eligible hidden definition, a fresh player knows every other research plus a clue
     * marker for the target. This narrows the hidden candidate list to exactly that target, so the
     * reveal outcome is fixed even though selection is random.
     */
    @GameTest(template = "wand_test_empty")
    public static void unknownNotesRevealEveryEligibleHiddenResearchAndRefundFragments(GameTestHelper test) {
        var catalog = ResearchCatalogs.catalog();
        var rules = ResearchCatalogs.rules();
        // The filter keeps enabled hidden definitions that have aspects and a trigger. The check
        // right after it makes sure the loop has at least one case, so the test cannot pass with
        // nothing tested.
        var hidden = catalog.all().stream()
                .filter(definition -> ResearchCatalogs.enabled(definition)
                        && definition.has(ResearchDefinition.Flag.HIDDEN)
                        && !definition.aspects().isEmpty()
                        && definition.triggers().present())
                .toList();
        test.m_246336_(!hidden.isEmpty(), "Loaded catalog has hidden research");
        var at = test.m_177449_(new BlockPos(2, 2, 2));
        for (var target : hidden) {
            // A new random UUID per target gives each iteration its own entry in the knowledge
            // store, so one target's fixture cannot leak into the next.
            var player = new FakePlayer(test.m_177100_(),
                    new GameProfile(UUID.randomUUID(), "UnknownNote"));
            player.m_6034_(at.m_123341_() + .5, at.m_123342_(), at.m_123343_() + .5);
            var knowledge = KnowledgeSavedData.get(player.f_8924_);
            // The bound -> 0 argument makes any random draw during the update return zero, which
            // keeps the fixture deterministic.
            knowledge.update(player.m_20148_(), bound -> 0, working -> {
                for (var known : catalog.all()) {
                    if (!known.key().equals(target.key())) {
                        working.rememberResearch(known.key());
                    }
                }
                // The "@"-prefixed key records the target as a clue rather than as known research.
                // The check below confirms that hiddenCandidates then returns a list holding only
                // the target.
                working.rememberResearch("@" + target.key());
                return null;
            });
            var before = knowledge.snapshot(player.m_20148_()).orElseThrow();
            test.m_246336_(rules.hiddenCandidates(before).equals(List.of(target.key())),
                    "Already-known clue still permits its single remaining hidden research");
            // Three unknown notes plus a custom tag entry let the checks show that the whole stack
            // converts at once and that unrelated tag data is carried onto the revealed note.
            var unknown = new ItemStack(TCItems.UNKNOWN_RESEARCH_NOTES.get(), 3);
            unknown.m_41784_().m_128359_("audit_custom", "kept");
            player.m_21008_(InteractionHand.OFF_HAND, unknown);
            // The revision is captured before use. An equal value afterwards shows that the reveal
            // wrote no knowledge, which is how "does not complete research or charge points" is
            // verified.
            var revision = knowledge.revision(player.m_20148_());

            var result = unknown.m_41720_().m_7203_(test.m_177100_(), player, InteractionHand.OFF_HAND);
            var revealed = player.m_21206_();
            // The revealed note is parsed back from the held stack's tag, so the checks test what
            // was actually written and not only the item type.
            var parsed = ResearchNoteNbt.read(revealed.m_41783_(), TCAspects.catalog());
            var note = parsed.note().orElseThrow();
            test.m_246336_(result.m_19089_().m_19077_() && revealed.m_150930_(TCItems.RESEARCH_NOTES.get())
                            && revealed.m_41613_() == 3
                            && note.key().equals(target.key()) && !note.complete() && !note.grid().isEmpty(),
                    "Unknown entire stack becomes actual unsolved hidden note: " + target.key());
            test.m_246336_(revealed.m_41783_().m_128461_("audit_custom").equals("kept")
                            && knowledge.revision(player.m_20148_()) == revision,
                    "Revealing preserves NBT and does not complete research or charge points");
        }

        // Every research is already known, so each attempt consumes one note and
        // falls back to 7..9 fragments without changing knowledge.
        var player = new FakePlayer(test.m_177100_(), new GameProfile(UUID.randomUUID(), "UnknownRefund"));
        player.m_6034_(at.m_123341_() + .5, at.m_123342_(), at.m_123343_() + .5);
        var knowledge = KnowledgeSavedData.get(player.f_8924_);
        // Every catalog key is remembered, hidden ones included, so hiddenCandidates is empty and
        // each use must take the fragment fallback.
        knowledge.update(player.m_20148_(), bound -> 0, working -> {
            for (var definition : catalog.all()) {
                working.rememberResearch(definition.key());
            }
            return null;
        });
        var revision = knowledge.revision(player.m_20148_());
        test.m_246336_(rules.hiddenCandidates(knowledge.snapshot(player.m_20148_()).orElseThrow()).isEmpty(),
                "Refund fixture has exhausted hidden research");
        var drops = new AABB(at).m_82400_(3.0);
        // Nine rounds sample the random fragment count several times. Each round first records the
        // UUIDs of item entities already in the box, so only the newly spawned drop is counted.
        for (int miss = 0; miss < 9; miss++) {
            var before = test.m_177100_().m_45976_(ItemEntity.class, drops).stream()
                    .map(Entity::m_20148_).collect(HashSet::new, HashSet::add, HashSet::addAll);
            var unknown = new ItemStack(TCItems.UNKNOWN_RESEARCH_NOTES.get(), 3);
            // A fresh three-note stack goes into the main hand each round, so one consumed note
            // leaves the expected two.
            player.m_21008_(InteractionHand.MAIN_HAND, unknown);
            unknown.m_41720_().m_7203_(test.m_177100_(), player, InteractionHand.MAIN_HAND);
            var spawned = test.m_177100_().m_6443_(ItemEntity.class, drops, entity -> !before.contains(entity.m_20148_()));
            test.m_246336_(unknown.m_41613_() == 2 && spawned.size() == 1,
                    "Failed hidden search consumes one note and creates one world drop");
            var drop = spawned.get(0);
            test.m_246336_(drop.m_32055_().m_150930_(TCItems.KNOWLEDGE_FRAGMENT.get())
                            && drop.m_32055_().m_41613_() >= 7 && drop.m_32055_().m_41613_() <= 9,
                    "Legacy fallback yields 7 through 9 fragments");
            drop.m_146870_();
        }
        // The revision was taken once before all nine rounds, so this single comparison covers
        // every fallback use together.
        test.m_246336_(knowledge.revision(player.m_20148_()) == revision,
                "Fallback never changes knowledge");
        VelleNix.LOGGER.info("PASS unknownNotesRevealEveryEligibleHiddenResearchAndRefundFragments: {} hidden definitions, offhand stacked reveal, nine actual fragment drops", hidden.size());
        test.m_177412_();
    }

    /**
     * Each scenario runs with warp enabled and disabled, for THAUMIUM and for the first enabled
     * research with positive warp. It uses a fresh player who knows everything except the target
     * and has every warp kind set to zero.
     */
    @GameTest(template = "wand_test_empty")
    public static void discoveryUseGatesCompletionConsumesOneAndAwardsWarpOnce(GameTestHelper test) {
        var catalog = ResearchCatalogs.catalog();
        var forbidden = catalog.all().stream()
                .filter(definition -> definition.warp() > 0
                        && ResearchCatalogs.enabled(definition))
                .findFirst().orElseThrow();
        // The server-wide warp toggle is flipped inside the loop, so its starting value is saved
        // here and restored in the finally block.
        boolean originalWarpDisable = TCConfig.SERVER.disableWarp.get();
        try {
            for (boolean warpDisabled : new boolean[]{false, true}) {
                for (var target : List.of(catalog.require("THAUMIUM"), forbidden)) {
                    TCConfig.SERVER.disableWarp.set(warpDisabled);
                    var player = new FakePlayer(test.m_177100_(),
                            new GameProfile(UUID.randomUUID(), "NoteUse"));
                    var knowledge = KnowledgeSavedData.get(player.f_8924_);
                    knowledge.update(player.m_20148_(), bound -> 0, working -> {
                        for (var definition : catalog.all()) {
                            if (!definition.key().equals(target.key())) {
                                working.rememberResearch(definition.key());
                            }
                        }
                        for (var kind : PlayerKnowledge.WarpKind.values()) {
                            working.setWarp(kind, 0);
                        }
                        return null;
                    });
                    // An incomplete note (complete=false) is used first and must leave the stack
                    // and the revision unchanged.
                    var incomplete = ResearchNotesItem.create(
                            new ResearchNote(target.key(), 123, false, 0, Map.of()));
                    player.m_21008_(InteractionHand.MAIN_HAND, incomplete);
                    var beforeIncomplete = knowledge.revision(player.m_20148_());
                    incomplete.m_41720_().m_7203_(test.m_177100_(), player, InteractionHand.MAIN_HAND);
                    test.m_246336_(incomplete.m_41613_() == 1
                                    && knowledge.revision(player.m_20148_()) == beforeIncomplete,
                            "Incomplete note cannot unlock research");

                    // The discovery stack is set to three so the check can show that one
                    // successful learn removes one copy and leaves two.
                    var discovery = ResearchNotesItem.create(
                            new ResearchNote(target.key(), 123, true, 2, Map.of()));
                    discovery.m_41764_(3);
                    player.m_21008_(InteractionHand.MAIN_HAND, discovery);
                    var result = discovery.m_41720_().m_7203_(test.m_177100_(), player, InteractionHand.MAIN_HAND);
                    var after = knowledge.snapshot(player.m_20148_()).orElseThrow();
                    // Warp is expected only when the toggle is off. Sticky gets the rounded-down
                    // half and permanent gets the rest, e.g. warp 5 gives 3 permanent and 2
                    // sticky, and warp 0 gives 0 and 0.
                    int expectedPermanentWarp = warpDisabled ? 0 : target.warp();
                    test.m_246336_(result.m_19089_().m_19077_() && discovery.m_41613_() == 2
                                    && after.researchMarkers().contains(target.key()),
                            "Completed discovery consumes only one from copied stack");
                    test.m_246336_(after.warp(PlayerKnowledge.WarpKind.PERMANENT)
                                    == expectedPermanentWarp - expectedPermanentWarp / 2
                                    && after.warp(PlayerKnowledge.WarpKind.STICKY) == expectedPermanentWarp / 2,
                            "Actual item use applies configured permanent/sticky warp split");
                    // Using the same stack again after learning must neither consume it nor change
                    // knowledge. learn rejects research that is already completed before it runs
                    // any update.
                    long afterLearn = knowledge.revision(player.m_20148_());
                    discovery.m_41720_().m_7203_(test.m_177100_(), player, InteractionHand.MAIN_HAND);
                    test.m_246336_(discovery.m_41613_() == 2
                                    && knowledge.revision(player.m_20148_()) == afterLearn,
                            "Repeated discovery cannot consume or award warp again");

                    // A copy of the two-item stack gets a string under the "hexgrid" tag entry.
                    // Use is then expected to FAIL, leaving the copy at two and the revision
                    // unchanged.
                    var malformed = discovery.m_41777_();
                    malformed.m_41784_().m_128359_("hexgrid", "invalid");
                    player.m_21008_(InteractionHand.MAIN_HAND, malformed);
                    test.m_246336_(malformed.m_41720_().m_7203_(test.m_177100_(), player, InteractionHand.MAIN_HAND)
                                    .m_19089_() == InteractionResult.FAIL
                                    && malformed.m_41613_() == 2
                                    && knowledge.revision(player.m_20148_()) == afterLearn,
                            "Malformed grid rejects without mutation");

                    // The store is serialized into a fresh tag and loaded back. This checks that
                    // the completion persists and that the total warp equals the amount before the
                    // split.
                    var reloaded = KnowledgeSavedData.load(
                            knowledge.m_7176_(new CompoundTag()), TCAspects.catalog())
                            .snapshot(player.m_20148_()).orElseThrow();
                    test.m_246336_(reloaded.researchMarkers().contains(target.key()) && reloaded.totalWarp() == expectedPermanentWarp,
                            "Item completion and warp survive knowledge serialization");
                }
            }

            // A player holding only the default knowledge from ensure lacks INFUSION's
            // prerequisites, as the next check confirms. A complete INFUSION note must therefore
            // be rejected before the stack is touched.
            var blocked = new FakePlayer(test.m_177100_(), new GameProfile(UUID.randomUUID(), "NoteBlocked"));
            var knowledge = KnowledgeSavedData.get(blocked.f_8924_);
            knowledge.ensure(blocked.m_20148_(), bound -> 0);
            test.m_246336_(!ResearchCatalogs.rules().prerequisites(
                    knowledge.snapshot(blocked.m_20148_()).orElseThrow(), "INFUSION"),
                    "Fixture has locked prerequisites");
            var note = ResearchNotesItem.create(new ResearchNote("INFUSION", 123, true, 0, Map.of()));
            blocked.m_21008_(InteractionHand.MAIN_HAND, note);
            var revision = knowledge.revision(blocked.m_20148_());
            note.m_41720_().m_7203_(test.m_177100_(), blocked, InteractionHand.MAIN_HAND);
            test.m_246336_(note.m_41613_() == 1 && knowledge.revision(blocked.m_20148_()) == revision,
                    "Missing parents reject discovery before consumption");
            VelleNix.LOGGER.info("PASS discoveryUseGatesCompletionConsumesOneAndAwardsWarpOnce: normal/forbidden, warp toggle, copied stacks, malformed and parent gates");
            test.m_177412_();
        } finally {
            // Restoring the saved toggle here means later tests see the original setting even if a
            // check above throws.
            TCConfig.SERVER.disableWarp.set(originalWarpDisable);
        }
    }
}
