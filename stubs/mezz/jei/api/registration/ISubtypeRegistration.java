// Stand-in for JEI's mezz.jei.api.registration.ISubtypeRegistration: only what this mod calls, with plain bodies.
package mezz.jei.api.registration;

import mezz.jei.api.ingredients.subtypes.IIngredientSubtypeInterpreter;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public interface ISubtypeRegistration {
    void registerSubtypeInterpreter(Item item, IIngredientSubtypeInterpreter<ItemStack> interpreter);
}
