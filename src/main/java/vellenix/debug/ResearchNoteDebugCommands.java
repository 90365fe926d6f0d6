/*
 * Registers a "notes" debug command that exercises research-note generation, NBT storage and
 * completion against the live research catalog, and throws on the first failed expectation. The
 * bare command runs check, which generates notes for every catalog research under fixed random
 * seeds and verifies grid size, anchors, negative seeds, NBT round trips and rejection of a
 * corrupted tag, then checks completion on a hand-built note. The "extra" subcommand stores extra
 * random seed counts in ResearchNoteTestSeeds for notes generated afterwards. The "fixture"
 * subcommand gives the executing player one note generated from a modified copy of the THAUMIUM
 * definition.
 */
package vellenix.debug;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.List;
import java.util.Map;
import java.util.Random;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import vellenix.aspect.TCAspects;
import vellenix.config.TCConfig;
import vellenix.content.TCItems;
import vellenix.research.ResearchCatalogs;
import vellenix.research.ResearchDefinition;
import vellenix.research.ResearchHex;
import vellenix.research.ResearchNote;
import vellenix.research.ResearchNoteNbt;
import vellenix.research.ResearchNoteTestSeeds;
import vellenix.research.ResearchNotes;

public class ResearchNoteDebugCommands {
    private ResearchNoteDebugCommands() {}

    /**
     * The bare literal runs the read-only check; "extra" and "fixture" change state, so both carry
     * the same level-2 requirement on the command source.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> tree() {
        return Commands.m_82127_("notes")
                .executes(context -> check(context.getSource()))
                .then(Commands.m_82127_("extra").requires(source -> source.m_6761_(2))
                        .then(Commands.m_82129_("x", IntegerArgumentType.integer(0, 32))
                                .then(Commands.m_82129_("y", IntegerArgumentType.integer(0, 32))
                                        .executes(context -> {
                                            // Brigadier enforces the 0 to 32 range for both
                                            // arguments before this lambda runs, so x and y are
                                            // never negative here.
                                            int x = IntegerArgumentType.getInteger(context, "x");
                                            int y = IntegerArgumentType.getInteger(context, "y");
                                            // Extra seeds plus a research's own seeds must fit the note's inner ring
                                            if (ResearchCatalogs.catalog().all().stream().anyMatch(r ->
                                                    !r.mirror() && r.noteSeeds().inner().size()
                                                            + r.noteSeeds().negative().size() + x + y
                                                            > 37)) {
                                                // The limit applies to every non-mirror research:
                                                // one with 2 inner and 2 negative seeds rejects x =
                                                // 17 with y = 17, because 2 + 2 + 17 + 17 = 38 > 37,
                                                // and nothing is stored.
                                                context.getSource().m_81352_(Component.m_237113_(
                                                        "数量过多：额外要素加研究原有内侧/负片要素"
                                                                + "不能超过 37"
                                                                + "（最大笔记内圈容量）。"));
                                                return 0;
                                            }
                                            // Only reached once the capacity check passes for
                                            // every research, so a rejected request leaves the
                                            // earlier values in place.
                                            ResearchNoteTestSeeds.set(x, y);
                                            context.getSource().m_288197_(() -> Component.m_237113_(
                                                    "研究笔记测试：之后新生成的笔记额外添加 "
                                                            + x + " 个随机负片、" + y
                                                            + " 个随机内侧初始要素。0 0 关闭；服务器关闭后重置。"),
                                                    false);
                                            return 1;
                                        }))))
                .then(Commands.m_82127_("fixture").requires(source -> source.m_6761_(2))
                        .executes(context -> {
                            CommandSourceStack source = context.getSource();
                            ServerPlayer player = source.m_81375_();
                            // The fixture keeps THAUMIUM's key, parents, flags and display but
                            // swaps in terra and ordo as aspects, a complexity of 3, inner seeds
                            // aer and ignis, and negative seeds aqua and perditio; the catalog
                            // entry itself is not replaced.
                            var base = ResearchCatalogs.catalog().require("THAUMIUM");
                            var fixture = new ResearchDefinition(
                                    base.key(), base.category(), Map.of("terra", 1, "ordo", 1),
                                    base.parents(), base.hiddenParents(), base.siblings(),
                                    base.flags(), 3, base.warp(), base.display(), base.triggers(),
                                    base.parentsAny(),
                                    new ResearchDefinition.NoteSeeds(
                                            List.of("aer", "ignis"),
                                            List.of("aqua", "perditio")));
                            var notes = new ResearchNotes(TCAspects.catalog());
                            // Seed 42 makes the fixture grid the same on every run with the same
                            // config, whereas orElseThrow fails the command if generation yields
                            // nothing.
                            var random = new Random(42L);
                            var note = notes.generate(fixture, random::nextInt,
                                    TCConfig.SERVER.randomizedResearchNotes.get()).orElseThrow();
                            var stack = new ItemStack(TCItems.RESEARCH_NOTES.get());
                            ResearchNoteNbt.write(stack.m_41784_(), note);
                            // When the first call reports that the stack was not placed in the
                            // inventory, it goes to the second player call instead, so the note is
                            // not discarded.
                            if (!player.m_150109_().m_36054_(stack)) {
                                player.m_36176_(stack, false);
                            }
                            source.m_288197_(() -> Component.m_237113_(
                                    "Granted test-only inner/negative note; research definitions unchanged."), false);
                            return 1;
                        }));
    }

    /**
     * Runs every assertion in turn, and require throws an IllegalStateException on the first
     * mismatch, so the PASS message is sent only when all pass.
     */
    private static int check(CommandSourceStack source) {
        var notes = new ResearchNotes(TCAspects.catalog());
        int checked = 0;
        for (var research : ResearchCatalogs.catalog().all()) {
            // Four fixed seeds make any failure reproducible while still covering several random
            // layouts per research.
            for (long seed : new long[] {0L, 1L, 42L, 987654321L}) {
                var random = new Random(seed);
                var generated = notes.generate(research, random::nextInt,
                        TCConfig.SERVER.randomizedResearchNotes.get());
                // Research for which generate returns empty is skipped and left out of the checked
                // count.
                if (generated.isEmpty()) {
                    continue;
                }
                checked++;
                var note = generated.orElseThrow();
                // Expected cell count is a full hex of radius rings, minus two per complexity
                // above 1: complexity 1 gives 1 + 3·2·3 = 19, complexity 2 gives 1 + 3·3·4 − 4 =
                // 33, complexity 3 gives 1 + 3·4·5 − 6 = 55.
                int rings = research.complexity() + 1;
                int expected = 1 + 3 * rings * (rings + 1)
                        - (research.complexity() > 1 ? research.complexity() * 2 : 0);
                require(note.grid().size() == expected, "Incorrect board size");
                // Each research aspect and each inner seed must become exactly one anchor cell, so
                // a lost or duplicated anchor fails here.
                long anchors = note.grid().values().stream().filter(ResearchNote.Cell::anchor).count();
                require(anchors == research.aspects().size()
                        + research.noteSeeds().inner().size(), "Lost anchor");
                require(note.grid().values().stream().filter(ResearchNote.Cell::negative).count()
                        == research.noteSeeds().negative().size(), "Lost negative seed");
                // A foreign key written before the note checks that ResearchNoteNbt.write leaves
                // other tag content alone.
                CompoundTag tag = new CompoundTag();
                tag.m_128359_("unrelated", "preserve");
                ResearchNoteNbt.write(tag, note);
                var restored = ResearchNoteNbt.read(tag, TCAspects.catalog()).note().orElseThrow();
                require(restored.equals(note), "NBT round trip");
                require(tag.m_128461_("unrelated").equals("preserve"), "Lost unrelated NBT");
                // Overwriting the aspect of the first entry of the saved "hexgrid" list with an
                // unknown tag must make read return no note instead of a partial one.
                tag.m_128437_("hexgrid", 10).m_128728_(0).m_128359_("aspect", "invalid_test_aspect");
                require(ResearchNoteNbt.read(tag, TCAspects.catalog()).note().isEmpty(),
                        "Accepted damaged note");
            }
        }
        // A hand-made row where vitreus links terra and ordo, plus an isolated ignis cell at (3,
        // 0) that should be removed on completion.
        var note = new ResearchNote("THAUMIUM", 123, false, 2, Map.of(
                new ResearchHex(-1, 0), new ResearchNote.Cell(1, "terra"),
                new ResearchHex(0, 0), new ResearchNote.Cell(2, "vitreus"),
                new ResearchHex(1, 0), new ResearchNote.Cell(1, "ordo"),
                new ResearchHex(3, 0), new ResearchNote.Cell(2, "ignis")));
        // With vitreus treated as undiscovered, the only link between the two anchors is unknown,
        // so completion must be refused.
        require(notes.complete(note, aspect -> !aspect.equals("vitreus")).isEmpty(),
                "Undiscovered connector accepted");
        // With every aspect known, the solved note must be complete, keep only the three connected
        // cells and keep its copy count of 2.
        var solved = notes.complete(note, aspect -> true).orElseThrow();
        require(solved.complete() && solved.grid().size() == 3 && solved.copies() == 2,
                "Completion pruning");
        // The original note must still show four cells and be incomplete, so complete has to
        // return a new note rather than mutate its argument.
        require(!note.complete() && note.grid().size() == 4, "Modified input note");
        // A final copy of checked is needed because the lambda passed to the success message can
        // only capture effectively final locals.
        int finalChecked = checked;
        source.m_288197_(() -> Component.m_237113_("Research notes PASS; generated=" + finalChecked
                + "; NBT round trips; invalid data rejected; known direct links; pruning; real player knowledge unchanged"), false);
        return 1;
    }

    /**
     * Shared assertion helper that throws with a "Research notes FAIL" prefix, which aborts the
     * command with that message.
     */
    private static void require(boolean condition, String message) {
        if (!condition) {
            throw new IllegalStateException("Research notes FAIL: " + message);
        }
    }
}
