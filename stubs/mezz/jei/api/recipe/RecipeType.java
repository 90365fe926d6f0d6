// Stand-in for JEI's mezz.jei.api.recipe.RecipeType: only what this mod calls, with plain bodies.
package mezz.jei.api.recipe;

import net.minecraft.resources.ResourceLocation;

/**
 * Equality here is object identity, unlike JEI's RecipeType, which compares id and recipe class.
 */
public final class RecipeType<T> {
    private final ResourceLocation uid;
    private final Class<? extends T> recipeClass;

    public RecipeType(ResourceLocation uid, Class<? extends T> recipeClass) { this.uid = uid; this.recipeClass = recipeClass; }
    public static <T> RecipeType<T> create(String nameSpace, String path, Class<? extends T> recipeClass) {
        return new RecipeType<>(ResourceLocation.fromNamespaceAndPath(nameSpace, path), recipeClass);
    }
    public ResourceLocation getUid() { return uid; }
}
