/*
 * Places its block as a block item with default properties, but reports a burn time of 0 for every
 * recipe type, so the plant is not furnace fuel.
 */
package vellenix.content;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.Block;

public class LegacyPlantItem extends BlockItem {
   public LegacyPlantItem(Block block) {
      super(block, new Item.Properties());
   }

   public int getBurnTime(ItemStack stack, RecipeType<?> recipeType) {
      return 0;
   }

   protected boolean m_6652_() {
      return false;
   }
}
