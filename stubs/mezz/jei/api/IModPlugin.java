// Stand-in for JEI's mezz.jei.api.IModPlugin: only what this mod calls, with plain bodies.
package mezz.jei.api;

import mezz.jei.api.registration.IModIngredientRegistration;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeTransferRegistration;
import mezz.jei.api.registration.ISubtypeRegistration;
import mezz.jei.api.runtime.IJeiRuntime;
import net.minecraft.resources.ResourceLocation;

public interface IModPlugin {
    ResourceLocation getPluginUid();
    default void registerItemSubtypes(ISubtypeRegistration registration) {}
    default void registerIngredients(IModIngredientRegistration registration) {}
    default void registerCategories(IRecipeCategoryRegistration registration) {}
    default void registerRecipeCatalysts(IRecipeCatalystRegistration registration) {}
    default void registerRecipeTransferHandlers(IRecipeTransferRegistration registration) {}
    default void onRuntimeAvailable(IJeiRuntime jeiRuntime) {}
    default void onRuntimeUnavailable() {}
}
