/*
 * Makes a block item act as fuel: getBurnTime returns 300 for every stack and recipe type,
 * ignoring both arguments.
 */
package vellenix.content;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.Block;

/** Wood block item that burns as fuel for 300 ticks. */
public class LegacyWoodBlockItem extends BlockItem {

  public LegacyWoodBlockItem(Block block, Item.Properties properties) {
    super(block, properties);
  }

  @Override
  public int getBurnTime(ItemStack stack, RecipeType<?> recipeType) {
    return 300;
  }
}
