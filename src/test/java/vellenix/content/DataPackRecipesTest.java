/*
 * Starts the dedicated server and fetches the bellows arcane recipe from the server's recipe
 * manager. A 3x3 grid is filled from a pattern of item ids and matched, then one plank is swapped
 * for stone and matched again. The server is stopped in finally even when an assertion fails.
 */
package vellenix.content;

import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.inventory.TransientCraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;
import vellenix.aspect.recipe.RuntimeCraftingAspects;
import vellenix.example.DedicatedServerStart;

/** The README's start loads the data packs' recipes and binds their item tags: the bellows' planks key takes any plank of the tag, and the crafting-table recipes are captured. */
class DataPackRecipesTest {
    @Test
    void taggedArcaneKeyMatchesTheTagsItemsOnly() throws Exception {
        MinecraftServer server = DedicatedServerStart.start();
        try {
            ArcaneRecipe bellows = (ArcaneRecipe) server.m_129894_().m_44043_(new ResourceLocation("thaumcraft", "arcane/bellows")).orElseThrow();
            TransientCraftingContainer grid = new TransientCraftingContainer(null, 3, 3);
            // Slots run row by row and empty strings stay empty. Spruce, oak and birch planks all
            // sit where the planks key goes, so any plank of the tag is accepted.
            String[] pattern = {"spruce_planks", "oak_planks", "", "leather", "thaumcraft:air_shard", "iron_ingot", "birch_planks", "oak_planks", ""};
            for (int slot = 0; slot < 9; slot++)
                if (!pattern[slot].isEmpty()) grid.m_6836_(slot, new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation(pattern[slot]))));
            assertTrue(bellows.m_5818_(grid, server.m_129783_()));
            // Stone replaces the spruce plank in slot 0; stone is outside the tag, so the same
            // grid no longer matches.
            grid.m_6836_(0, new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation("stone"))));
            assertFalse(bellows.m_5818_(grid, server.m_129783_()));
            // The crafting aspect data must have captured at least one recipe during the start.
            assertFalse(RuntimeCraftingAspects.data().recipes().isEmpty());
        } finally {
            DedicatedServerStart.stop(server);
        }
    }
}
