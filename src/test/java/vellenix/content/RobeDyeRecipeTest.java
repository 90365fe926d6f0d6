/*
 * Builds the robe dye recipe from its serializer using an empty JSON body. Items are laid into a
 * 3x3 crafting grid backed by a minimal menu, and both matching and the assembled result are
 * checked. Dyeing must keep the robe's damage and tag data, yield one item and leave the input
 * robe unchanged. Matching needs one dyeable armour piece plus at least one dye and nothing else.
 */
package vellenix.content;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.TransientCraftingContainer;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.DyeItem;
import net.minecraft.world.item.DyeableLeatherItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import vellenix.TestMod;

/** Robe dyeing mixes the old palette into the robe's colour (its base colour 0x6A3880 when undyed); the expected colours are the game tests'. */
class RobeDyeRecipeTest {
    /**
     * Dye items are built directly from their colours instead of being fetched from the item
     * registry.
     */
    private static final Item RED = new DyeItem(DyeColor.RED, new Item.Properties());
    private static final Item WHITE = new DyeItem(DyeColor.WHITE, new Item.Properties());
    private static final Item BLACK = new DyeItem(DyeColor.BLACK, new Item.Properties());
    private static RobeDyeRecipe recipe;

    @BeforeAll
    static void registries() {
        TestMod.load();
        recipe = TCArcane.ROBE_DYE_SERIALIZER.get().m_6729_(new ResourceLocation("minecraft", "armor_dye"), new JsonObject());
    }

    /**
     * Fills slots from the last one backwards (8, 7, 6 and so on), so the first stack given sits
     * in the bottom-right slot; at most nine stacks fit.
     */
    private static TransientCraftingContainer grid(ItemStack... stacks) {
        AbstractContainerMenu menu = new AbstractContainerMenu(null, 0) {
            @Override public ItemStack m_7648_(Player player, int index) { return ItemStack.f_41583_; }
            @Override public boolean m_6875_(Player player) { return true; }
        };
        TransientCraftingContainer grid = new TransientCraftingContainer(menu, 3, 3);
        for (int i = 0; i < stacks.length; i++) grid.m_6836_(8 - i, stacks[i]);
        return grid;
    }

    /**
     * Puts the robe first and the dyes after it, asserts that the grid matches, assembles the
     * result, and reads its colour through the robe item's dyeable interface.
     */
    private static int colour(ItemStack robe, ItemStack... dyes) {
        ItemStack[] stacks = new ItemStack[dyes.length + 1];
        stacks[0] = robe;
        System.arraycopy(dyes, 0, stacks, 1, dyes.length);
        TransientCraftingContainer grid = grid(stacks);
        assertTrue(recipe.m_5818_(grid, null));
        return ((DyeableLeatherItem) robe.m_41720_()).m_41121_(recipe.m_5874_(grid, null));
    }

    @Test
    void robesMixTheOldPaletteIntoTheirColourAndKeepTheirData() {
        ItemStack voidRobe = new ItemStack(TCItems.VOID_ROBE_CHEST.get());
        // Damage 19 and a Runic value of 4 are set so the result can be checked for keeping both.
        voidRobe.m_41721_(19);
        voidRobe.m_41784_().m_128405_("Runic", 4);
        // The copy is taken before assembling, so the test can show that assembly left the robe in
        // the grid unchanged.
        ItemStack before = voidRobe.m_41777_();
        TransientCraftingContainer grid = grid(voidRobe, new ItemStack(RED));
        ItemStack dyed = recipe.m_5874_(grid, null);
        assertEquals(0x8C3960, TCItems.VOID_ROBE_CHEST.get().m_41121_(dyed));
        assertEquals(19, dyed.m_41773_());
        assertEquals(4, dyed.m_41783_().m_128451_("Runic"));
        assertEquals(1, dyed.m_41613_());
        assertTrue(ItemStack.m_41728_(voidRobe, before));

        ItemStack robe = new ItemStack(TCItems.ROBE_CHEST.get());
        // An undyed robe starts from its base colour before bone meal is mixed in.
        assertEquals(0xB49BBF, colour(robe, new ItemStack(Items.f_42499_))); // bone meal, the old white dye

        // The robe is given the colour 0x123456 first, so the next two results mix dyes into that
        // colour rather than the base one.
        TCItems.ROBE_CHEST.get().m_41115_(robe, 0x123456);
        assertEquals(0x816E78, colour(robe, new ItemStack(RED, 5), new ItemStack(WHITE, 4), new ItemStack(BLACK, 3)));
        ItemStack[] reds = new ItemStack[8];
        for (int i = 0; i < 8; i++) reds[i] = new ItemStack(RED);
        // Eight single red dyes fill every slot beside the robe.
        assertEquals(0x913538, colour(robe, reds));
    }

    @Test
    void exactlyOneArmourPieceAndOnlyDyes() {
        ItemStack robe = new ItemStack(TCItems.ROBE_CHEST.get());
        // A robe with no dye does not match.
        assertFalse(recipe.m_5818_(grid(robe), null));
        // Any item in the grid that is not a dye stops the match.
        assertFalse(recipe.m_5818_(grid(robe, new ItemStack(RED), new ItemStack(Items.f_42329_)), null));
        // A second armour piece stops the match, even alongside a valid dye.
        assertFalse(recipe.m_5818_(grid(robe, new ItemStack(RED), new ItemStack(TCItems.ROBE_CHEST.get())), null));
        // Assembling a grid that does not match gives an empty stack.
        assertTrue(recipe.m_5874_(grid(robe), null).m_41619_());
    }
}
