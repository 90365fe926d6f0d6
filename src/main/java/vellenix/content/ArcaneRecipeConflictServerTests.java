/*
 * Checks that an arcane workbench recipe wins over an ordinary shapeless recipe that takes the
 * same inputs. The test copies the server's recipe list, adds a shapeless recipe made of two
 * greatwood logs, and installs the enlarged list. It then fills a workbench grid through a menu
 * opened for a survival fake player that has the ROD_greatwood research. It checks the output slot
 * with no wand, then with a wand, then after taking the result, and finally with an unrelated
 * single-item recipe. The finally block restores the recipe list, the block and the player's open
 * menu.
 */
package vellenix.content;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.ShapelessRecipe;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;
import net.minecraftforge.registries.ForgeRegistries;

import thaumcraft.api.ThaumcraftApiHelper;

@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class ArcaneRecipeConflictServerTests {
    @GameTest(template = "wand_test_empty")
    public static void arcaneRecipeWinsConflictWithoutVanillaFallbackOrWrongPayment(
            GameTestHelper h) {
        ServerLevel level = h.m_177100_();
        BlockPos pos = h.m_177449_(new BlockPos(2, 2, 2));
        BlockState old = level.m_8055_(pos);
        RecipeManager manager = level.m_7465_();
        // Snapshot of the shared server recipe list, taken before any change so the finally block
        // can put it back even if a check throws.
        ArrayList<Recipe<?>> original = new ArrayList<>(manager.m_44051_());
        Item greatwood = ForgeRegistries.ITEMS.getValue(
                ResourceLocation.parse("thaumcraft:greatwood_log"));
        Item extraRod = ForgeRegistries.ITEMS.getValue(
                ResourceLocation.parse("thaumcraft:wand_rod_greatwood"));
        ShapelessRecipe vanilla = new ShapelessRecipe(
                ResourceLocation.parse("thaumcraft:report_conflict"), "",
                CraftingBookCategory.MISC, new ItemStack(Items.f_42516_, 32),
                NonNullList.m_122783_(Ingredient.f_43901_,
                        Ingredient.m_43929_(greatwood), Ingredient.m_43929_(greatwood)));
        // The fake player is created before the try, so the finally block can always reset its
        // menu.
        FakePlayer player = new FakePlayer(level,
                new GameProfile(UUID.randomUUID(), "ArcanePriority"));
        player.m_143403_(GameType.SURVIVAL);
        player.m_20219_(pos.m_252807_());
        ThaumcraftApiHelper.completeResearch(player, "ROD_greatwood");
        try {
            // Ordinary recipe using the same inputs as the arcane rod recipe
            ArrayList<Recipe<?>> conflict = new ArrayList<>(original);
            conflict.add(vanilla);
            manager.m_44024_(conflict);
            // The block entity is fetched right after placing the block, so the cast relies on the
            // arcane block creating an ArcaneWorkbenchBlockEntity.
            level.m_7731_(pos, TCArcane.BLOCK.get().m_49966_(), 3);
            ArcaneWorkbenchBlockEntity table =
                    (ArcaneWorkbenchBlockEntity) level.m_7702_(pos);
            // Slots 1 and 3 each get two logs, so one craft should leave exactly one in each,
            // which the check below counts.
            table.m_6836_(1, new ItemStack(greatwood, 2));
            table.m_6836_(3, new ItemStack(greatwood, 2));
            ArcaneWorkbenchMenu menu = new ArcaneWorkbenchMenu(
                    1, player.m_150109_(), table);
            player.f_36096_ = menu;
            menu.refresh();
            // No wand is present yet, so the arcane recipe has no vis to draw on; the output must
            // then be empty, not the ordinary recipe's result.
            h.m_246336_(menu.m_38853_(0).m_7993_().m_41619_(),
                    "Matching arcane recipe without vis cannot fall back to free paper");
            ItemStack wand = TCItems.CASTING_WAND.get().create(
                    WandParts.Rod.SILVERWOOD, WandParts.Cap.GOLD, false, true);
            // Slot 10 holds the wand that pays the vis cost.
            table.m_6836_(10, wand);
            menu.refresh();
            // The charge is read before taking so the cost can be measured as a difference, e.g.
            // before minus after must equal 300 for the three vis in the message.
            int before = wand.m_41783_().m_128451_("perditio");
            h.m_246336_(menu.m_38853_(0).m_7993_().m_150930_(extraRod),
                    "Arcane output takes priority over conflicting ordinary recipe");
            // Clicking slot 0 with PICKUP takes the output onto the menu's carried stack, which
            // the next check inspects.
            menu.m_150399_(0, 0, ClickType.PICKUP, player);
            h.m_246336_(menu.m_142621_().m_150930_(extraRod)
                            && menu.m_142621_().m_41613_() == 1,
                    "Take produces exactly the arcane result");
            h.m_246336_(before - wand.m_41783_().m_128451_("perditio") == 300,
                    "Taken arcane result costs exactly three vis");
            h.m_246336_(table.m_8020_(1).m_41613_() == 1
                            && table.m_8020_(3).m_41613_() == 1,
                    "One of each ingredient consumed");

            // Clearing both log slots and putting one item in slot 0 leaves a grid that only an
            // ordinary recipe can match.
            table.m_6836_(1, ItemStack.f_41583_);
            table.m_6836_(3, ItemStack.f_41583_);
            table.m_6836_(0, new ItemStack(Items.f_41837_));
            menu.refresh();
            h.m_246336_(menu.m_38853_(0).m_7993_().m_150930_(Items.f_42647_),
                    "Unrelated vanilla crafting still works");
            int charge = wand.m_41783_().m_128451_("perditio");
            // The carried stack still holds the arcane result, so it is emptied first; the next
            // pickup can then take the vanilla output.
            menu.m_142503_(ItemStack.f_41583_);
            menu.m_150399_(0, 0, ClickType.PICKUP, player);
            h.m_246336_(wand.m_41783_().m_128451_("perditio") == charge,
                    "Vanilla output never consumes vis");
            // Success is reported only after every check above has passed.
            h.m_177412_();
        } finally {
            // Runs on every exit path: reinstalls the saved recipe list, puts back the original
            // block and points the player's open menu at its own inventory menu.
            manager.m_44024_(original);
            level.m_7731_(pos, old, 3);
            player.f_36096_ = player.f_36095_;
        }
    }
}
