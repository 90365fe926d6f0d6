/*
 * Runs one server game test on crafting the pouch at an arcane workbench. It places the table,
 * lays out the recipe grid and a gold-capped wooden wand, and checks that the output stays empty
 * until the player's knowledge records the FOCUSPOUCH research. After the research it takes the
 * result with a pickup click, then checks for one empty pouch, a cleared grid and the wand's vis
 * debit for each primal aspect. A finally block clears the carried stack, the open menu, the table
 * contents and the block, so a failed assertion leaves nothing behind.
 */
package vellenix.content;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;
import net.minecraftforge.registries.ForgeRegistries;

import vellenix.VelleNix;
import vellenix.aspect.Aspect;
import vellenix.aspect.TCAspects;
import vellenix.research.KnowledgeSavedData;

@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class FocusPouchRecipeServerTests {
    @GameTest(template = "wand_test_empty")
    public static void pouchCraftConsumesBeltLeatherGoldAndThreePrimals(GameTestHelper test) {
        ServerLevel level = test.m_177100_();
        BlockPos pos = test.m_177449_(new BlockPos(2, 2, 2));
        // Flag 2 sends the change to clients without a block update to neighbours.
        level.m_7731_(pos, TCArcane.BLOCK.get().m_49966_(), 2);
        ArcaneWorkbenchBlockEntity table = (ArcaneWorkbenchBlockEntity) level.m_7702_(pos);
        FakePlayer player = new FakePlayer(level,
            new GameProfile(UUID.randomUUID(), "PouchRecipe"));
        player.m_143403_(GameType.SURVIVAL);
        // Stands the player at the centre of the table's block.
        player.m_7678_(pos.m_123341_() + .5, pos.m_123342_() + .5, pos.m_123343_() + .5,
            0.0F, 0.0F);
        Item belt = ForgeRegistries.ITEMS.getValue(
            ResourceLocation.parse("thaumcraft:mundane_belt"));
        for (int i = 0; i < 9; i++) {
            // Slot 4 holds the belt and slot 1 one other item; the remaining seven grid slots all
            // share a third item.
            table.m_6836_(i, new ItemStack(i == 1 ? Items.f_42417_ : i == 4 ? belt : Items.f_42454_));
        }
        ItemStack wand = TCItems.CASTING_WAND.get().create(
            WandParts.Rod.WOOD, WandParts.Cap.GOLD, false, true);
        ItemStack before = wand.m_41777_();
        // Slot 10 is the wand slot the table debits vis from; a copy taken beforehand keeps the
        // starting vis for comparison.
        table.m_6836_(10, wand);
        ArcaneWorkbenchMenu menu = new ArcaneWorkbenchMenu(1, player.m_150109_(), table);
        player.f_36096_ = menu;
        try {
            test.m_246336_(menu.m_38853_(0).m_7993_().m_41619_(),
                "Pouch recipe is locked without its research");
            // Writes the research straight into the saved knowledge; refresh then recomputes the
            // output slot.
            KnowledgeSavedData.get(player.f_8924_).update(player.m_20148_(), bound -> 0,
                k -> { k.rememberResearch("FOCUSPOUCH"); return null; });
            menu.refresh();
            test.m_246336_(menu.m_38853_(0).m_7993_()
                    .m_150930_(TCItems.FOCUS_POUCH.get()),
                "Actual legacy ingredients match loaded recipe");
            // A pickup click on output slot 0 crafts once and leaves the result on the cursor,
            // which is read next.
            menu.m_150399_(0, 0, ClickType.PICKUP, player);
            ItemStack result = menu.m_142621_();
            test.m_246336_(result.m_150930_(TCItems.FOCUS_POUCH.get()) &&
                    result.m_41613_() == 1 && FocusPouchItem.contents(result).stream()
                        .allMatch(ItemStack::m_41619_),
                "One empty usable pouch is crafted");
            // Every one of the nine grid slots must be empty, because each held exactly one item.
            for (int slot = 0; slot < 9; slot++) {
                test.m_246336_(table.m_8020_(slot).m_41619_(),
                    "Seven leather, one gold and belt are consumed");
            }
            for (Aspect aspect : TCAspects.catalog().primals()) {
                // Only the three named primals are charged, each exactly 1000 units by the wand's
                // vis measure; every other primal must be charged exactly zero.
                int cost = switch (aspect.tag()) {
                    case "terra", "ordo", "perditio" -> 1000;
                    default -> 0;
                };
                test.m_246336_(TCItems.CASTING_WAND.get()
                            .vis(before, aspect) -
                        TCItems.CASTING_WAND.get().vis(wand, aspect) ==
                    cost, "Exact three-primal ten-vis debit");
            }
            VelleNix.LOGGER.info("PASS pouchCraftConsumesBeltLeatherGoldAndThreePrimals: loaded research recipe, exact materials, empty output and vis debit");
            test.m_177412_();
        } finally {
            // Clears the carried result first, so it isn't handled when the menu is swapped back
            // to the player's inventory menu.
            menu.m_142503_(ItemStack.f_41583_);
            player.f_36096_ = player.f_36095_;
            table.m_6211_();
            level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 2);
        }
    }
}
