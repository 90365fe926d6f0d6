// Stand-in for JEI's mezz.jei.api.gui.builder.IIngredientAcceptor: only what this mod calls, with plain bodies.
package mezz.jei.api.gui.builder;

import java.util.List;
import mezz.jei.api.ingredients.IIngredientType;
import net.minecraft.world.item.ItemStack;

public interface IIngredientAcceptor<THIS extends IIngredientAcceptor<THIS>> {
    THIS addItemStacks(List<ItemStack> itemStacks);
    THIS addItemStack(ItemStack itemStack);
    <I> THIS addIngredient(IIngredientType<I> ingredientType, I ingredient);
}
