/*
 * Game tests that drive a real research table through its action packets on the server. Each test
 * places the two-block table, creates a fake player standing at the master block, seeds that
 * player's aspect pools in the saved knowledge data, and makes a menu bound to the table with a
 * fixed container ID the player's open menu. Packets are then handled directly, and results are
 * read back from the table's item handler, the player's inventory and the knowledge snapshot. The
 * knowledge revision is compared before and after an action to tell whether it committed. Both
 * tests also save and reload the table's tag to check that its contents round-trip.
 */
package vellenix.content;

import com.mojang.authlib.GameProfile;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import vellenix.VelleNix;
import vellenix.aspect.Aspect;
import vellenix.aspect.TCAspects;
import vellenix.network.ResearchTableActionPacket;
import vellenix.research.KnowledgeSavedData;
import vellenix.research.PlayerKnowledge;
import vellenix.research.ResearchCatalogs;
import vellenix.research.ResearchHex;
import vellenix.research.ResearchNote;
import vellenix.research.ResearchNoteNbt;

@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class ResearchTableIntegrationServerTests {
    /**
     * Walks one note from partly solved to a discovery, then copies it twice, checking ink, aspect
     * points, copy materials and saved table data at every step.
     */
    @GameTest(template = "wand_test_empty")
    public static void researchTableEditsAndCopiesPreserveInventoryAcrossReload(GameTestHelper test) {
        ServerLevel level = test.m_177100_();
        BlockPos pos = test.m_177449_(new BlockPos(2, 2, 2));
        // The table is two blocks: a MASTER part facing east here and an EXTENSION part in the
        // neighbouring block facing west. The block entity is read from the master position.
        BlockState base = TCTables.TABLE.get().m_49966_()
                .m_61124_(TableBlock.PART, TableBlock.Part.MASTER).m_61124_(TableBlock.FACING, Direction.EAST);
        level.m_7731_(pos, base, 2);
        level.m_7731_(pos.m_122029_(), base.m_61124_(TableBlock.PART, TableBlock.Part.EXTENSION)
                .m_61124_(TableBlock.FACING, Direction.WEST), 2);
        ResearchTableBlockEntity table = (ResearchTableBlockEntity) level.m_7702_(pos);
        // A random profile ID gives the fake player its own knowledge entry, so pools and unlocks
        // from other runs are not reused.
        FakePlayer player = new FakePlayer(level, new GameProfile(UUID.randomUUID(), "ResearchEdit"));
        player.m_6034_(pos.m_123341_() + .5, pos.m_123342_(), pos.m_123343_() + .5);
        KnowledgeSavedData data = KnowledgeSavedData.get(player.f_8924_);
        // The second argument takes an int bound; returning a constant 0 keeps that input fixed.
        // Every aspect starts with 100 points, enough that no placement or copy fee in this test
        // can run short.
        data.update(player.m_20148_(), bound -> 0, k -> { for (var aspect : TCAspects.catalog().all()) k.setPool(aspect, (short) 100); return null; });
        ResearchTableMenu menu = new ResearchTableMenu(9, player.m_150109_(), table);
        // Making this menu the player's open menu is what lets packets carrying container ID 9 act
        // on the table.
        player.f_36096_ = menu;

        // Terra and ordo are fixed cells on either side of the blank centre (0,0); (0,1) is a
        // second blank used for the place/erase round.
        LinkedHashMap<ResearchHex, ResearchNote.Cell> grid = new LinkedHashMap<>();
        grid.put(new ResearchHex(-1, 0), new ResearchNote.Cell(1, "terra"));
        grid.put(new ResearchHex(1, 0), new ResearchNote.Cell(1, "ordo"));
        grid.put(new ResearchHex(0, 0), ResearchNote.Cell.blank());
        grid.put(new ResearchHex(0, 1), ResearchNote.Cell.blank());
        ItemStack note = ResearchNotesItem.create(new ResearchNote("THAUMIUM", 123, false, 0, grid));
        // A tag the note code does not write, used later to prove that edits and conversion keep
        // unrelated NBT.
        note.m_41784_().m_128359_("audit_custom", "retained");
        ItemStack ink = new ItemStack(TCItems.SCRIBING_TOOLS.get());
        // Damage set three below the maximum leaves exactly three uses of ink, which the checks
        // count down: 3 → 2 after the placement, 1 after the erase, 0 after the solving placement.
        ink.m_41721_(ink.m_41776_() - 3);
        table.items.setStackInSlot(0, ink);
        table.items.setStackInSlot(1, note);

        // Placing aer in blank cell (0,1) costs one ink and one aer point: ink 3 → 2, aer 100 →
        // 99.
        new ResearchTableActionPacket(9, ResearchTableBlockEntity.Action.PLACE, 0, 1, "aer", "").handle(player);
        test.m_246336_(ScribingToolsItem.ink(table.items.getStackInSlot(0)) == 2
                && data.snapshot(player.m_20148_()).orElseThrow().pool(TCAspects.catalog().require("aer")) == 99,
                "Placement spends one ink and point");
        // Erasing the same cell costs the second ink, while aer stays at 99 because the placed
        // point is not refunded.
        new ResearchTableActionPacket(9, ResearchTableBlockEntity.Action.ERASE, 0, 1, "", "").handle(player);
        test.m_246336_(ScribingToolsItem.ink(table.items.getStackInSlot(0)) == 1
                && data.snapshot(player.m_20148_()).orElseThrow().pool(TCAspects.catalog().require("aer")) == 99,
                "Erase spends ink with no unresearched refund");
        // Both slots are emptied before loading, so the equality check can only pass if loading
        // writes the note and ink back.
        CompoundTag saved = table.m_187482_();
        table.items.setStackInSlot(0, ItemStack.f_41583_);
        table.items.setStackInSlot(1, ItemStack.f_41583_);
        table.m_142466_(saved);
        test.m_246336_(table.m_187482_().equals(saved), "Partially edited note and ink restore exactly");
        // Filling the centre cell with the last ink completes the note; the table then holds a
        // discovery item instead of research notes.
        new ResearchTableActionPacket(9, ResearchTableBlockEntity.Action.PLACE, 0, 0, "vitreus", "").handle(player);
        ResearchNote completed = ResearchNoteNbt.read(table.items.getStackInSlot(1).m_41783_(), TCAspects.catalog()).note().orElseThrow();
        test.m_246336_(completed.complete() && table.items.getStackInSlot(1).m_150930_(TCItems.DISCOVERY.get())
                        && ScribingToolsItem.ink(table.items.getStackInSlot(0)) == 0,
                "Last ink solves and converts note to discovery");
        // Reads the marker tag from the converted stack; this throws if conversion dropped the
        // whole tag.
        test.m_246336_(table.items.getStackInSlot(1).m_41783_().m_128461_("audit_custom").equals("retained"),
                "Completion preserves unrelated NBT");

        // Each copy charges paper, an ink sac and the current aspect cost.
        player.m_150109_().m_6836_(0, new ItemStack(Items.f_42516_, 2));
        player.m_150109_().m_6836_(1, new ItemStack(Items.f_42532_, 2));
        ResearchTableActionPacket duplicate = new ResearchTableActionPacket(9, ResearchTableBlockEntity.Action.DUPLICATE, 0, 0, "", "");
        // The revision is the commit signal: an unchanged value together with two untouched sheets
        // of paper shows the refused copy changed nothing.
        long before = data.revision(player.m_20148_());
        duplicate.handle(player);
        test.m_246336_(data.revision(player.m_20148_()) == before && player.m_150109_().m_18947_(Items.f_42516_) == 2,
                "Copy requires RESEARCHDUPE");
        // Unlocking RESEARCHDUPE is the only change between the refused copy and the loop below,
        // so it is what allows copying.
        data.update(player.m_20148_(), bound -> 0, k -> { k.rememberResearch("RESEARCHDUPE"); return null; });
        Map<String, Integer> costs = ResearchCatalogs.catalog().require("THAUMIUM").aspects();
        // Two copies trace the pricing: copy 0 leaves copies() = 1, a stack of 2, one paper and
        // one ink sac and charges each base THAUMIUM cost; copy 1 leaves copies() = 2, a stack of
        // 3, none of either material and charges base + 1.
        for (int copy = 0; copy < 2; copy++) {
            PlayerKnowledge old = data.snapshot(player.m_20148_()).orElseThrow();
            duplicate.handle(player);
            ResearchNote current = ResearchNoteNbt.read(table.items.getStackInSlot(1).m_41783_(), TCAspects.catalog()).note().orElseThrow();
            test.m_246336_(current.copies() == copy + 1
                            && table.items.getStackInSlot(1).m_41613_() == copy + 2
                            && player.m_150109_().m_18947_(Items.f_42516_) == 1 - copy
                            && player.m_150109_().m_18947_(Items.f_42532_) == 1 - copy,
                    "Each copy enlarges shared stack and pays paper/ink sac");
            for (var cost : costs.entrySet()) {
                var aspect = TCAspects.catalog().require(cost.getKey());
                // The fee is measured as the drop in each pool between the snapshot taken before
                // the copy and the one after it.
                test.m_246336_(old.pool(aspect) - data.snapshot(player.m_20148_()).orElseThrow().pool(aspect)
                        == cost.getValue() + copy, "Copies add current copy count to every aspect fee");
            }
            // A save/load after each copy checks that the larger discovery stack and its copy
            // count survive a reload.
            saved = table.m_187482_();
            table.m_142466_(saved);
            test.m_246336_(table.m_187482_().equals(saved), "Copied discovery stack persists");
        }
        // Both materials are now used up, so this third copy must leave both the revision and the
        // table's saved tag exactly as they were.
        before = data.revision(player.m_20148_());
        saved = table.m_187482_();
        duplicate.handle(player);
        test.m_246336_(data.revision(player.m_20148_()) == before && saved.equals(table.m_187482_()),
                "Missing copy materials leave knowledge and inventory untouched");
        // Switching the open menu back to the player's own inventory menu unbinds the table before
        // the test ends.
        player.f_36096_ = player.f_36095_;
        VelleNix.LOGGER.info("PASS researchTableEditsAndCopiesPreserveInventoryAcrossReload: place, erase, solve, two copies, costs and note reload");
        test.m_177412_();
    }

    /**
     * Checks that a combine packet only commits when the container ID, distance, open menu and
     * block entity all still match, then checks the pool arithmetic of a real combination.
     */
    @GameTest(template = "wand_test_empty")
    public static void researchTablePacketBindingAndCombinationCommitActualKnowledge(GameTestHelper test) {
        ServerLevel level = test.m_177100_();
        BlockPos pos = test.m_177449_(new BlockPos(2, 2, 2));
        BlockState master = TCTables.TABLE.get().m_49966_()
                .m_61124_(TableBlock.PART, TableBlock.Part.MASTER)
                .m_61124_(TableBlock.FACING, Direction.EAST);
        level.m_7731_(pos, master, 2);
        level.m_7731_(pos.m_122029_(),
                master.m_61124_(TableBlock.PART, TableBlock.Part.EXTENSION)
                        .m_61124_(TableBlock.FACING, Direction.WEST), 2);
        ResearchTableBlockEntity table = (ResearchTableBlockEntity) level.m_7702_(pos);
        FakePlayer player = new FakePlayer(level, new GameProfile(UUID.randomUUID(), "ResearchTableTest"));
        player.m_6034_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5);
        KnowledgeSavedData data = KnowledgeSavedData.get(player.f_8924_);
        Aspect air = TCAspects.catalog().require("aer");
        Aspect fire = TCAspects.catalog().require("ignis");
        Aspect lux = TCAspects.catalog().require("lux");
        // Lux starts at 0, so the single lux point seen after combining can only come from the
        // combination reward.
        data.update(player.m_20148_(), id -> 0, k -> {
            k.setPool(air, (short) 5);
            k.setPool(fire, (short) 5);
            k.setPool(lux, (short) 0);
            return null;
        });
        ResearchTableMenu menu = new ResearchTableMenu(7, player.m_150109_(), table);
        // The player's menu uses container ID 7; the packet built below matches it, while the next
        // one uses 8 on purpose.
        player.f_36096_ = menu;

        ResearchTableActionPacket combine = new ResearchTableActionPacket(
                7, ResearchTableBlockEntity.Action.COMBINE, 0, 0, "aer", "ignis");
        long revision = data.revision(player.m_20148_());
        new ResearchTableActionPacket(8, ResearchTableBlockEntity.Action.COMBINE, 0, 0, "aer", "ignis").handle(player);
        test.m_246336_(data.revision(player.m_20148_()) == revision, "Wrong container ID does not commit");
        // Twenty blocks away is out of range for the table, and the player is moved back to its
        // centre afterwards.
        player.m_6034_(pos.m_123341_() + 20, pos.m_123342_(), pos.m_123343_());
        combine.handle(player);
        test.m_246336_(data.revision(player.m_20148_()) == revision, "Out of range action does not commit");
        player.m_6034_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5);
        // With the inventory menu open instead of the table menu, the packet has no bound menu to
        // act through.
        player.f_36096_ = player.f_36095_;
        combine.handle(player);
        test.m_246336_(data.revision(player.m_20148_()) == revision, "Closed menu does not commit");
        player.f_36096_ = menu;

        // One real combine spends one aer and one ignis (5 → 4 each), adds one lux (0 → 1) and
        // raises the revision by exactly one.
        combine.handle(player);
        PlayerKnowledge knowledge = data.snapshot(player.m_20148_()).orElseThrow();
        test.m_246336_(knowledge.pool(air) == 4 && knowledge.pool(fire) == 4 && knowledge.pool(lux) == 1
                        && data.revision(player.m_20148_()) == revision + 1,
                "Actual handler commits component costs and known compound reward once");
        test.m_246336_(table.items.getStackInSlot(0).m_41619_() && table.items.getStackInSlot(1).m_41619_(),
                "Combination needs neither ink nor note");

        // Invalid same-element request still consumes both points when available, but cannot mint a free point.
        new ResearchTableActionPacket(7, ResearchTableBlockEntity.Action.COMBINE, 0, 0, "aer", "aer").handle(player);
        test.m_246336_(data.snapshot(player.m_20148_()).orElseThrow().pool(air) == 2,
                "Invalid identical combination consumes both points when available");
        data.update(player.m_20148_(), id -> 0, k -> {
            k.setPool(air, (short) 1);
            return null;
        });
        // With one aer point left, the same request takes the pool to 0; the check proves it stops
        // there and does not go below zero.
        new ResearchTableActionPacket(7, ResearchTableBlockEntity.Action.COMBINE, 0, 0, "aer", "aer").handle(player);
        test.m_246336_(data.snapshot(player.m_20148_()).orElseThrow().pool(air) == 0,
                "Legacy last-point exception cannot drive pool negative");

        CompoundTag saved = table.m_187482_();
        // A fresh block entity built from the master state loads the saved tag, so the equality
        // shows the tag alone restores the inventory and bonuses.
        ResearchTableBlockEntity loaded = new ResearchTableBlockEntity(pos, master);
        loaded.m_142466_(saved);
        test.m_246336_(loaded.m_187482_().equals(saved), "Actual table inventory/bonus payload roundtrips");

        // A removed/stale block entity cannot mutate a menu's player state.
        data.update(player.m_20148_(), id -> 0, k -> {
            k.setPool(air, (short) 5);
            return null;
        });
        long before = data.revision(player.m_20148_());
        // The menu still holds the old block entity object after this removal, and acting through
        // it must not commit.
        level.m_46747_(pos);
        combine.handle(player);
        test.m_246336_(data.revision(player.m_20148_()) == before, "Stale BE identity cannot act after removal");
        player.f_36096_ = player.f_36095_;
        VelleNix.LOGGER.info("PASS researchTablePacketBindingAndCombinationCommitActualKnowledge: menu ID, range, closed/stale binding, actual combination and save/load");
        test.m_177412_();
    }
}
