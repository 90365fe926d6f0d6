/*
 * Checks where research note creation looks for ink and paper, and where the new note goes when
 * the inventory is full. One PlayerKnowledge is filled once, with the "@THAUMIUM" marker and
 * THAUMIUM's parents and hidden parents, and passed to ResearchBookInventory.requestNote for every
 * request. The first part runs four fake players (survival and creative, each with one or two
 * paper), all with every main slot filled. For each it compares the status, the ink and paper
 * charged, and any item entities dropped nearby. The second part moves ink and paper between the
 * offhand list and the main list of one player to show which slots are searched.
 */
package vellenix.content;

import com.mojang.authlib.GameProfile;

import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import vellenix.VelleNix;
import vellenix.aspect.TCAspects;
import vellenix.research.PlayerKnowledge;
import vellenix.research.ResearchCatalogs;
import vellenix.research.ResearchDefinition;

@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class ResearchBookInventoryBoundaryServerTests {
    @GameTest(template = "wand_test_empty")
    public static void researchNoteInventoryBoundariesPreserveLegacyCosts(GameTestHelper test) {
        BlockPos pos = test.m_177449_(new BlockPos(2, 2, 2));
        // Drops are looked for only inside this box, which is pos widened by 3.0 on each side
        // through m_82400_; each player is placed at the centre of pos, inside it.
        AABB box = new AABB(pos).m_82400_(3.0D);
        PlayerKnowledge knowledge = new PlayerKnowledge(TCAspects.catalog());
        ResearchDefinition definition = ResearchCatalogs.catalog().require("THAUMIUM");
        // Filled once and reused for all four cases and the slot checks below; requestNote takes
        // it as an argument, and no check expects it to change.
        knowledge.rememberResearch("@THAUMIUM");
        for (String parent : definition.parents()) knowledge.rememberResearch(parent);
        for (String hidden : definition.hiddenParents()) knowledge.rememberResearch(hidden);
        // Four cases: survival and creative, each with one or two paper. A fresh FakePlayer per
        // case keeps inventories from carrying over between cases.
        for (boolean creative : new boolean[] {false, true}) {
            for (int paper : new int[] {1, 2}) {
                FakePlayer player = new FakePlayer(test.m_177100_(),
                        new GameProfile(UUID.randomUUID(), "BookBoundary"));
                player.m_6034_(pos.m_123341_() + 0.5D, pos.m_123342_(), pos.m_123343_() + 0.5D);
                player.m_143403_(creative ? GameType.CREATIVE : GameType.SURVIVAL);
                // Filling all 36 main slots with 64 f_42594_ leaves no empty slot. Slots 7 and 35
                // are then overwritten, so the only room a new note can find is a slot the request
                // itself empties.
                for (int i = 0; i < 36; i++) player.m_150109_().m_6836_(i,
                        new ItemStack(Items.f_42594_, 64));
                ItemStack ink = new ItemStack(TCItems.SCRIBING_TOOLS.get());
                // The value set here is read back through m_41773_ below: survival must move it
                // from 9 to 10, and creative must leave it at 9.
                ink.m_41721_(9);
                player.m_150109_().m_6836_(7, ink);
                player.m_150109_().m_6836_(35, new ItemStack(Items.f_42516_, paper));

                // UUIDs of item entities already in the box are recorded, so drops holds only
                // entities that appear during requestNote.
                HashSet<UUID> before = new HashSet<>(test.m_177100_()
                        .m_45976_(ItemEntity.class, box).stream().map(e -> e.m_20148_()).toList());
                ResearchBookInventory.Result result =
                        ResearchBookInventory.requestNote(player, knowledge, "THAUMIUM", 0);
                List<ItemEntity> drops = test.m_177100_().m_6443_(ItemEntity.class, box,
                        e -> !before.contains(e.m_20148_()));
                try {
                    test.m_246336_(result.status() == ResearchBookInventory.Status.CREATED,
                            "Inventory boundary creates note");
                    // Paper always drops by exactly one: with paper 2 the count becomes 1, with
                    // paper 1 it becomes 0.
                    test.m_246336_(player.m_150109_().m_18947_(Items.f_42516_) == paper - 1
                                    && ink.m_41773_() == (creative ? 9 : 10),
                            "Paper charged in both modes; only creative exempts ink");
                    // With paper 1, taking the last paper empties slot 35, so the note fits and
                    // nothing drops. With paper 2, slot 35 keeps one paper and the inventory stays
                    // full. Survival must then drop exactly the stack in result.note(), while
                    // creative must neither drop it nor hold it.
                    if (paper == 1) {
                        test.m_246336_(drops.isEmpty() && player.m_150109_()
                                        .m_18947_(TCItems.RESEARCH_NOTES.get()) == 1,
                                "Last paper frees the output slot");
                    } else if (!creative) {
                        test.m_246336_(drops.size() == 1
                                        && ItemStack.m_41728_(drops.get(0).m_32055_(),
                                        result.note().orElseThrow())
                                        && player.m_150109_().m_18947_(TCItems.RESEARCH_NOTES.get()) == 0,
                                "Full survival inventory drops exact generated note");
                    } else {
                        test.m_246336_(drops.isEmpty() && player.m_150109_()
                                        .m_18947_(TCItems.RESEARCH_NOTES.get()) == 0,
                                "Creative full inventory native insertion behavior");
                    }
                } finally {
                    // Runs even when a check throws, so this case's drops are passed to m_146870_
                    // and do not stay in the test area.
                    drops.forEach(Entity::m_146870_);
                }
            }
        }

        // This player is never given a game mode, and all three checks reuse one ink stack. The
        // messages treat f_35976_ as the offhand list and f_35974_ as the main inventory.
        FakePlayer player = new FakePlayer(test.m_177100_(), new GameProfile(UUID.randomUUID(), "BookSlots"));
        ItemStack ink = new ItemStack(TCItems.SCRIBING_TOOLS.get());
        // Ink in the offhand with paper in main slot 0 must give status INK, and the stack must
        // still read 0 through m_41773_, so nothing was charged to it.
        player.m_150109_().f_35976_.set(0, ink);
        player.m_150109_().f_35974_.set(0, new ItemStack(Items.f_42516_, 2));
        test.m_246336_(ResearchBookInventory.requestNote(player, knowledge, "THAUMIUM", 0).status()
                        == ResearchBookInventory.Status.INK && ink.m_41773_() == 0,
                "Offhand ink excluded");
        // Swapped: paper in the offhand and ink in main slot 0, so the result must be PAPER.
        player.m_150109_().f_35976_.set(0, new ItemStack(Items.f_42516_, 2));
        player.m_150109_().f_35974_.set(0, ink);
        test.m_246336_(ResearchBookInventory.requestNote(player, knowledge, "THAUMIUM", 0).status()
                        == ResearchBookInventory.Status.PAPER,
                "Offhand paper excluded");
        // Paper now also sits in main slot 35 while ink stays in main slot 0; a CREATED result
        // shows index 35 is searched.
        player.m_150109_().f_35974_.set(35, new ItemStack(Items.f_42516_, 2));
        test.m_246336_(ResearchBookInventory.requestNote(player, knowledge, "THAUMIUM", 0).status()
                        == ResearchBookInventory.Status.CREATED,
                "Last main inventory slot eligible");
        VelleNix.LOGGER.info("PASS researchNoteInventoryBoundariesPreserveLegacyCosts: full inventory, "
                + "last paper, creative, offhand and last main slot");
        test.m_177412_();
    }
}
