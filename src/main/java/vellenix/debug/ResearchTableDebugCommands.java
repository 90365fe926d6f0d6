/*
 * Registers "table_actions" debug subcommands that test the research table's pure action logic,
 * block-entity storage and environment bonuses, throwing on the first failed assertion. The bare
 * command runs check, driving ResearchTableActions with a fresh PlayerKnowledge for combining,
 * placing and duplicating. storage saves and reloads detached block entities at the origin and
 * probes their item-handler capability, and bonuses feeds ResearchTableBonuses a fake environment
 * and records its random draws. The world, hoppers and environment subcommands hand off to
 * separate check classes.
 */
package vellenix.debug;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.capabilities.ForgeCapabilities;

import vellenix.aspect.Aspect;
import vellenix.aspect.TCAspects;
import vellenix.content.ResearchNotesItem;
import vellenix.content.ResearchTableBlockEntity;
import vellenix.content.ScribingToolsItem;
import vellenix.content.TCItems;
import vellenix.content.TCTables;
import vellenix.content.TableBlock;
import vellenix.research.PlayerKnowledge;
import vellenix.research.ResearchCatalogs;
import vellenix.research.ResearchHex;
import vellenix.research.ResearchNote;
import vellenix.research.ResearchNoteNbt;
import vellenix.research.ResearchTableActions;
import vellenix.research.ResearchTableBonuses;

/** Debug checks for the research table: actions, storage and environment bonuses. */
public class ResearchTableDebugCommands {
    private ResearchTableDebugCommands() {}

    /**
     * Unlike the notes commands, none of these subcommands adds a permission requirement.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> tree() {
        return Commands.m_82127_("table_actions")
                .executes(context -> check(context.getSource()))
                .then(Commands.m_82127_("storage").executes(context -> storage(context.getSource())))
                .then(Commands.m_82127_("world").executes(context ->
                        ResearchTableWorldChecks.verify(context.getSource())))
                .then(Commands.m_82127_("hoppers").executes(context ->
                        ResearchTableHopperChecks.verify(context.getSource())))
                .then(Commands.m_82127_("environment").executes(context ->
                        ResearchTableEnvironmentChecks.start(context.getSource())))
                .then(Commands.m_82127_("bonuses").executes(context -> bonuses(context.getSource())));
    }

    /**
     * Works on block entities built in memory at BlockPos origin rather than placed blocks; the
     * MASTER part state is the one that exposes the item handler.
     */
    private static int storage(CommandSourceStack source) {
        var state = TCTables.TABLE.get().m_49966_().m_61124_(TableBlock.PART, TableBlock.Part.MASTER);
        var block = new ResearchTableBlockEntity(BlockPos.f_121853_, state);
        var tools = new ItemStack(TCItems.SCRIBING_TOOLS.get());
        // The tools are set to 99 by this call, which ScribingToolsItem.ink must later read back
        // as 1 ink after reload, and which a simulated extraction must report as 99.
        tools.m_41721_(99);
        block.items.setStackInSlot(0, tools);
        var note = new ResearchNote("THAUMIUM", 5575065, false, 2,
                Map.of(new ResearchHex(0, 0), ResearchNote.Cell.blank()));
        block.items.setStackInSlot(1, ResearchNotesItem.create(note));
        // The counter and bonus list are injected into the saved tag by hand so that loading, not
        // gameplay, has to restore them.
        var saved = block.m_187482_();
        saved.m_128405_("nextRecalc", 601);
        var bonuses = new ListTag();
        var bonus = new CompoundTag();
        bonus.m_128359_("tag", "aer");
        bonuses.add(bonus);
        saved.m_128365_("bonusAspects", bonuses);

        var loaded = new ResearchTableBlockEntity(BlockPos.f_121853_, state);
        // Loading into a second, fresh entity keeps the saved state from coming from the original
        // object.
        loaded.m_142466_(saved);
        require(ScribingToolsItem.ink(loaded.items.getStackInSlot(0)) == 1, "Ink persistence");
        require(ResearchNoteNbt.read(loaded.items.getStackInSlot(1).m_41783_(),
                TCAspects.catalog()).note().orElseThrow().equals(note), "Note persistence");
        require(loaded.bonuses().equals(Set.of("aer"))
                && loaded.m_187482_().m_128451_("nextRecalc") == 601, "Bonus/counter persistence");
        // The LazyOptional is kept so the later invalidation check can test this exact instance.
        var optional = loaded.getCapability(ForgeCapabilities.ITEM_HANDLER);
        var handler = optional.orElseThrow(IllegalStateException::new);
        // Slot 1 accepts unknown research notes but refuses completed discoveries from automation.
        require(!handler.isItemValid(1,
                new ItemStack(TCItems.DISCOVERY.get())), "Automation accepted completed research");
        require(handler.isItemValid(1,
                new ItemStack(TCItems.UNKNOWN_RESEARCH_NOTES.get())), "Automation rejected unknown note");
        // Simulated extraction returns a stack without emptying slot 0; the real extraction that
        // follows must empty it.
        require(handler.extractItem(0, 1, true).m_41773_() == 99
                && !loaded.items.getStackInSlot(0).m_41619_(), "Extraction simulation changed inventory");
        require(!handler.extractItem(0, 1, false).m_41619_()
                && loaded.items.getStackInSlot(0).m_41619_(), "Extraction failed");
        // After invalidation the held optional must report absent, and revival must hand out a
        // working capability again.
        loaded.invalidateCaps();
        require(!optional.isPresent(), "Stale optional survived invalidation");
        loaded.reviveCaps();
        require(loaded.getCapability(ForgeCapabilities.ITEM_HANDLER).isPresent(), "Capability did not revive");
        // Switching the table to the SINGLE part must remove the capability, and the handler
        // obtained earlier must then extract nothing.
        loaded.m_155250_(state.m_61124_(TableBlock.PART, TableBlock.Part.SINGLE));
        require(!loaded.getCapability(ForgeCapabilities.ITEM_HANDLER).isPresent()
                && handler.extractItem(1, 1, false).m_41619_(),
                "Stale automation can access dismantled table");
        // Count is saved as a signed byte: larger stacks wrap, negative values load as empty.
        for (int expected : new int[] {64, 65, 127, 128, 255, 256, 257}) {
            var oversized = ResearchNotesItem.create(new ResearchNote("THAUMIUM", 5575065, true, 5,
                    Map.of(new ResearchHex(0, 0), new ResearchNote.Cell(1, "terra"))));
            oversized.m_41764_(expected);
            block.items.setStackInSlot(1, oversized);
            var encoded = block.m_187482_();
            var restored = new ResearchTableBlockEntity(BlockPos.f_121853_, state);
            restored.m_142466_(encoded);
            // Expected loaded count is the low byte read as signed, floored at zero: 64→64,
            // 127→127, 128→0, 255→0, 256→0, 257→1.
            int newlyDecoded = Math.max(0, (byte) expected);
            require(restored.items.getStackInSlot(1).m_41613_() == newlyDecoded,
                    "Old byte Count boundary changed at " + expected);
            // An empty loaded stack has no tag to compare, so NBT equality is checked only when a
            // count survives.
            if (newlyDecoded > 0) {
                require(Objects.equals(oversized.m_41783_(),
                        restored.items.getStackInSlot(1).m_41783_()),
                        "Oversized note NBT changed");
            }
        }
        source.m_288197_(() -> Component.m_237113_("Research table storage PASS; ink/note/bonus/counter NBT; automation filters, simulation, extraction, invalidation/revival, dismantled handle; old byte Count roundtrips 64/65/127/128/255/256/257; no world/player changes"), false);
        return 1;
    }

    /**
     * The fake environment sits at y 200 of 256, reports dark covered night and answers every
     * position with a bookshelf, and each random draw is recorded and answered with 0.
     */
    private static int bonuses(CommandSourceStack source) {
        var aspects = TCAspects.catalog().all().stream().map(Aspect::tag).toList();
        // One-element array so the anonymous class can increment a counter captured from this
        // method.
        int[] visits = {0};
        var draws = new ArrayList<Integer>();
        var world = new ResearchTableBonuses.Environment() {
            @Override public int tableY() { return 200; }
            @Override public int height() { return 256; }
            @Override public boolean darkCoveredNight() { return true; }
            // Failing unless the first probe is (-8, -8, -8) and the visit count is 1 shows the
            // scan begins at that corner and stops after one source.
            @Override public ResearchTableBonuses.Source at(int x, int y, int z) {
                visits[0]++;
                require(x == -8 && y == -8 && z == -8, "Scan order");
                return ResearchTableBonuses.Source.bookshelf();
            }
        };
        var result = ResearchTableBonuses.recalculate(Set.of(), world, aspects, bound -> {
            draws.add(bound);
            return 0;
        });
        require(result.equals(Set.of("aer", "perditio")) && visits[0] == 1, "Environment result/stop");
        // Expected bounds are four draws of 20 followed by 300 and 48, which the success message
        // ties to night/altitude rolls and the bookshelf.
        require(draws.equals(List.of(20, 20, 20, 20, 300, 48)), "Environment random sequence");
        int counter = 0;
        // From 0, nextCounter must step 1, 2, … 601 across 601 calls, and the 602nd call must wrap
        // to 0.
        for (int tick = 1; tick < 602; tick++) {
            counter = ResearchTableBonuses.nextCounter(counter);
            require(counter == tick, "Early environmental tick");
        }
        require(ResearchTableBonuses.nextCounter(counter) == 0, "602 tick interval");
        source.m_288197_(() -> Component.m_237113_("Research table bonuses PASS; interval=602; night/altitude draws=4; bookshelf=300/48; ordered scan; existing bonus ends scan; no world/player changes"), false);
        return 1;
    }

    /**
     * All actions run on an empty State or a hand-made note with fresh PlayerKnowledge objects, so
     * the assertions cover outcomes without a real player.
     */
    private static int check(CommandSourceStack source) {
        var aspects = TCAspects.catalog();
        var catalog = ResearchCatalogs.catalog();
        var actions = new ResearchTableActions(aspects, catalog, ResearchCatalogs::enabled);
        var empty = new ResearchTableActions.State(Optional.empty(), 0, 0, Set.of());
        int combinations = 0;
        for (var compound : aspects.compounds()) {
            // Both component orders are tried, so each compound adds 2 to combinations.
            for (int reversed = 0; reversed < 2; reversed++) {
                var first = compound.components().get(reversed);
                var second = compound.components().get(1 - reversed);
                var before = new PlayerKnowledge(aspects);
                before.setPool(aspects.require(first), (short) 1);
                before.setPool(aspects.require(second), (short) 1);
                // Combining 1 of each component on an empty table must give 3 of the compound and
                // flag the reward as a discovery.
                var accepted = actions.combine(empty, before, first, second, 100).change().orElseThrow();
                require(accepted.knowledge().pool(compound) == 3
                        && accepted.reward().orElseThrow().discovery(), "Combination discovery");
                // The knowledge passed in must not learn the compound, so combine works on a copy.
                require(!before.knows(compound), "Mutated input knowledge");
                combinations++;
            }
        }

        var knowledge = new PlayerKnowledge(aspects);
        knowledge.setPool(aspects.require("vitreus"), (short) 1);
        var offset = new ResearchHex(0, 0);
        // A blank centre between terra and ordo anchors, so one vitreus placement completes the
        // note.
        var note = new ResearchNote("THAUMIUM", 0x7B, false, 0, Map.of(
                offset, ResearchNote.Cell.blank(),
                new ResearchHex(-1, 0), new ResearchNote.Cell(1, "terra"),
                new ResearchHex(1, 0), new ResearchNote.Cell(1, "ordo")));
        // The table holds ink 1 and a vitreus bonus while the player also has one vitreus in the
        // pool.
        var tableState = new ResearchTableActions.State(Optional.of(note), 1, 1, Set.of("vitreus"));
        // The supplier throws, so this placement must finish without any random draw.
        var placed = actions.place(tableState, knowledge, offset, "vitreus",
                () -> { throw new IllegalStateException("Unexpected random draw"); })
                .change().orElseThrow();
        require(placed.completedNow() && placed.table().ink() == 0
                && placed.knowledge().pool(aspects.require("vitreus")) == 0,
                "Place cost or completion");
        // The bonus must still be present after placement, showing the pool point was spent first.
        require(placed.table().bonuses().contains("vitreus"), "Did not prefer pool");
        var savedCompleted = new CompoundTag();
        ResearchNoteNbt.write(savedCompleted, placed.table().note().orElseThrow());
        require(ResearchNoteNbt.read(savedCompleted, aspects).note().orElseThrow().complete(), "Completed note NBT");
        // Placing onto the terra anchor at (-1, 0) must be refused.
        require(!actions.place(tableState, knowledge, new ResearchHex(-1, 0), "vitreus", () -> 0F)
                .accepted(), "Anchor overwrite");
        // The player lacks RESEARCHDUPE here, so duplication must be refused.
        var missingResearch = actions.duplicate(placed.table(), knowledge, 1, 1);
        require(!missingResearch.accepted(), "Missing duplication research accepted");

        // Copying keeps the earlier knowledge for the negative case while this one gets the
        // duplication research and THAUMIUM's aspect points.
        var researched = knowledge.copy();
        researched.rememberResearch("RESEARCHDUPE");
        catalog.require("THAUMIUM").aspects().forEach((tag, amount) ->
                researched.setPool(aspects.require(tag), amount.shortValue()));
        // A successful copy must report paper and ink sac of 1, two notes on the table and one
        // copy on the note, and use up every THAUMIUM aspect point.
        var copied = actions.duplicate(placed.table(), researched, 1, 1).change().orElseThrow();
        require(copied.paper() == 1 && copied.inkSac() == 1 && copied.table().noteCount() == 2
                && copied.table().note().orElseThrow().copies() == 1, "Copy inventory cost");
        catalog.require("THAUMIUM").aspects().keySet().forEach(tag ->
                require(copied.knowledge().pool(aspects.require(tag)) == 0, "Copy pool cost"));
        // The pool is now empty for those aspects, so a second copy must be refused.
        require(!actions.duplicate(copied.table(), copied.knowledge(), 1, 1).accepted(),
                "Unaffordable repeated copy");
        int finalCombinations = combinations;
        source.m_288197_(() -> Component.m_237113_("Research table actions PASS; combinations="
                + finalCombinations + "; pool before bonus; last ink; completed NBT; anchors protected; "
                + "copy research/material/point costs; real player and inventory unchanged"), false);
        return 1;
    }

    /**
     * Assertion helper that throws with a "Research table actions FAIL" prefix, which ends the
     * command with that message.
     */
    private static void require(boolean condition, String message) {
        if (!condition) {
            throw new IllegalStateException("Research table actions FAIL: " + message);
        }
    }
}
