// Stand-in for JEI's mezz.jei.api.ingredients.IIngredientHelper: only what this mod calls, with plain bodies.
package mezz.jei.api.ingredients;

import mezz.jei.api.ingredients.subtypes.UidContext;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public interface IIngredientHelper<V> {
    IIngredientType<V> getIngredientType();
    String getDisplayName(V ingredient);
    String getUniqueId(V ingredient, UidContext context);
    ResourceLocation getResourceLocation(V ingredient);
    V copyIngredient(V ingredient);
    String getErrorInfo(V ingredient);
    default long getAmount(V ingredient) { return 1; }
    default V normalizeIngredient(V ingredient) { return ingredient; }
    default boolean isValidIngredient(V ingredient) { return true; }
    default ItemStack getCheatItemStack(V ingredient) { return ItemStack.f_41583_; }
}
