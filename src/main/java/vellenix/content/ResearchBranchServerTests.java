/*
 * Builds a two-block research table, opens a research table menu for a fake survival player and
 * checks per-player table preferences, note automation, random note generation, the global branch
 * switch and remote use. Menu action ids write preferences into the player's record in
 * KnowledgeSavedData, which is saved into a fresh tag, loaded back and read again by a second
 * menu. Steps at ticks 1, 10 and 22 share one menu, table and saved data, so each check depends on
 * what the earlier steps left behind.
 */
package vellenix.content;

import com.mojang.authlib.GameProfile;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import vellenix.aspect.TCAspects;
import vellenix.config.TCConfig;
import vellenix.research.KnowledgeSavedData;
import vellenix.research.ResearchCatalogs;
import vellenix.research.ResearchNote;
import vellenix.research.ResearchNoteNbt;
import vellenix.research.ResearchNotes;
import vellenix.research.ResearchPreferences;

import top.theillusivec4.curios.api.SlotContext;

@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class ResearchBranchServerTests {
    /**
     * The 80-tick timeout leaves room after the last scheduled step at tick 22.
     */
    @GameTest(template = "wand_test_empty", timeoutTicks = 80)
    public static void branchTablePreferencesAutomationAndCosts(GameTestHelper test) {
        var level = test.m_177100_();
        var table = test.m_177449_(new BlockPos(2, 2, 2));
        var tableState = TCTables.TABLE.get().m_49966_()
                .m_61124_(TableBlock.PART, TableBlock.Part.MASTER)
                .m_61124_(TableBlock.FACING, Direction.EAST);
        // The master half is placed first and the extension goes on the neighbouring position
        // facing the other way, so the block entity read below sits on the master position.
        level.m_7731_(table, tableState, 2);
        level.m_7731_(table.m_122029_(), tableState.m_61124_(TableBlock.PART, TableBlock.Part.EXTENSION).m_61124_(TableBlock.FACING, Direction.WEST), 2);
        var be = (ResearchTableBlockEntity) level.m_7702_(table);
        var player = new FakePlayer(level, new GameProfile(UUID.randomUUID(), "BranchTable"));
        player.m_146884_(table.m_252807_());
        player.m_143403_(GameType.SURVIVAL);

        KnowledgeSavedData data = KnowledgeSavedData.get(player.f_8924_);
        // The player's UUID is registered before any menu exists, because the later
        // snapshot(...).orElseThrow() calls need a record for this player.
        data.ensure(player.m_20148_(), progress -> 0);
        var menu = new ResearchTableMenu(41, player.m_150109_(), be);
        // This menu becomes the player's current container here and is swapped back to f_36095_ at
        // the end of the test.
        player.f_36096_ = menu;
        test.m_246336_(ResearchCatalogs.catalog().find("ENDLESSRESEARCH").isEmpty(), "Obsolete research removed from catalog");
        // Automation must work with no research known; the second id-24 action in the next check
        // returns the preference to its default, so id 24 acts as a toggle.
        test.m_246336_(ResearchTableAutomation.unlocked(player) && menu.m_6366_(player, 24), "Automation available before researching anything");
        test.m_246336_(menu.m_6366_(player, 24), "Restore default automation preference before remaining checks");
        // Every catalogue entry is learned except three. THAUMIUM and NITOR stay unknown so notes
        // for them can still be discovered, and ALUMENTUM stays unknown as the one research that
        // random generation may pick.
        data.update(player.m_20148_(), progress -> 0, knowledge -> {
            ResearchCatalogs.catalog().all().forEach(entry -> knowledge.rememberResearch(entry.key()));
            for (var sticky : List.of("THAUMIUM", "NITOR", "ALUMENTUM")) knowledge.forgetResearch(sticky);
            return true;
        });
        // After these three actions the stored preferences must be quantity sort, descending and
        // auto-refill, as checked next.
        test.m_246336_(menu.m_6366_(player, 22) && menu.m_6366_(player, 23) && menu.m_6366_(player, 24), "Authorized preferences accepted");
        var preferences = data.snapshot(player.m_20148_()).orElseThrow().researchPreferences();
        test.m_246336_(preferences.sort() == ResearchPreferences.Sort.QUANTITY && preferences.descending() && preferences.autoRefill(), "Preferences saved per player");
        // Writes the saved data into an empty tag and loads a new instance from it, so the
        // equality check covers the disk format.
        var restored = KnowledgeSavedData.load(data.m_7176_(new CompoundTag()), TCAspects.catalog());
        test.m_246336_(restored.snapshot(player.m_20148_()).orElseThrow().researchPreferences().equals(preferences), "Preferences survive disk format");

        var newMenu = new ResearchTableMenu(42, player.m_150109_(), be);
        test.m_246336_(newMenu.preferences().equals(preferences), "A new menu retrieves same preferences");

        var generated = new ResearchNotes(TCAspects.catalog())
                .generate(ResearchCatalogs.catalog().require("THAUMIUM"), level.f_46441_::m_188503_).orElseThrow();
        // The generated THAUMIUM note is rebuilt with its third field set to true, and the tick-1
        // step expects it to be taken from slot 1 at once and THAUMIUM recorded.
        be.items.setStackInSlot(1, ResearchNotesItem.create(new ResearchNote(generated.key(), generated.color(), true, generated.copies(), generated.grid())));
        var ink = new ItemStack(TCItems.SCRIBING_TOOLS.get());
        ink.m_41721_(100);
        be.items.setStackInSlot(0, ink);
        var followup = ResearchNotesItem.create(new ResearchNotes(TCAspects.catalog())
                .generate(ResearchCatalogs.catalog().require("NITOR"), level.f_46441_::m_188503_).orElseThrow());
        // The NITOR note in inventory slot 0 is the refill source, and the two items in slot 1 are
        // the ink ingredient; at tick 22 one of the two must be left.
        player.m_150109_().m_6836_(0, followup);
        player.m_150109_().m_6836_(1, new ItemStack(Items.f_42532_, 2));
        test.m_177127_(1, () -> {
            menu.m_38946_();
            test.m_246336_(be.items.getStackInSlot(1).m_41619_(), "Discovery is consumed immediately");
            test.m_246336_(data.snapshot(player.m_20148_()).orElseThrow().researchMarkers().contains("THAUMIUM"), "Discovery grants real knowledge");
        });
        // At tick 10 the table slot must still be empty, because refill is not expected before
        // tick 20.
        test.m_177127_(10, () -> {
            menu.m_38946_();
            test.m_246336_(be.items.getStackInSlot(1).m_41619_(), "No early refill before twenty ticks");
        });
        // By tick 22 the NITOR stack has moved onto the table, emptying the original followup
        // stack.
        test.m_177127_(22, () -> {
            menu.m_38946_();
            test.m_246336_(be.items.getStackInSlot(1).m_150930_(TCItems.RESEARCH_NOTES.get()) && followup.m_41619_(), "Next note moved, not copied");
            test.m_246336_(ScribingToolsItem.ink(be.items.getStackInSlot(0)) == 100 && player.m_150109_().m_18947_(Items.f_42532_) == 1, "Refill uses existing recipe and one ink ingredient");
            // Three of these items and a fresh scribing tool feed id 25, which must take one item
            // (3 to 2) and leave the tool at 1.
            player.m_150109_().m_6836_(2, new ItemStack(Items.f_42516_, 3));
            var bookInk = new ItemStack(TCItems.SCRIBING_TOOLS.get());
            player.m_150109_().m_6836_(3, bookInk);
            test.m_246336_(menu.m_6366_(player, 25), "Random eligible research generated");
            test.m_246336_(player.m_150109_().m_18947_(Items.f_42516_) == 2 && bookInk.m_41773_() == 1, "Same paper and ink debit as book");
            // Only ALUMENTUM may appear: THAUMIUM is known since tick 1 and NITOR is the note now
            // on the table.
            test.m_246336_(player.m_150109_().f_35974_.stream().filter(stack -> stack.m_150930_(TCItems.RESEARCH_NOTES.get()))
                    .allMatch(stack -> ResearchNoteNbt.read(stack.m_41783_(), TCAspects.catalog()).note().orElseThrow().key().equals("ALUMENTUM")), "Current table note excluded from random selection");
            // The switch is restored in finally so that a failed check here does not leave branch
            // features off for other tests.
            var previous = TCConfig.SERVER.branchFeatures.get();
            try {
                TCConfig.SERVER.branchFeatures.set(false);
                test.m_246336_(!menu.m_6366_(player, 20) && !menu.m_6366_(player, 25) && !ResearchTableAutomation.unlocked(player), "Global switch blocks all table branches");
                test.m_246336_(!menu.m_6366_(player, 24), "Global switch also blocks automation preferences");
                test.m_246336_(!TCItems.GOGGLES.get().canEquip(new SlotContext("head", player, 0, false, true),
                        new ItemStack(TCItems.GOGGLES.get())), "Head-slot goggles disabled");
            } finally {
                TCConfig.SERVER.branchFeatures.set(previous);
            }
            // Moving the player 30 blocks along x from the table must make id 24 fail.
            player.m_146884_(table.m_252807_().m_82520_(30.0, 0.0, 0.0));
            test.m_246336_(!menu.m_6366_(player, 24), "Remote menu action rejected");
            // The player's own menu is restored before the test ends.
            player.f_36096_ = player.f_36095_;
            test.m_177412_();
        });
    }
}
