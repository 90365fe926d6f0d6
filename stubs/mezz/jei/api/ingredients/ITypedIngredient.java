// Stand-in for JEI's mezz.jei.api.ingredients.ITypedIngredient: only what this mod calls, with plain bodies.
package mezz.jei.api.ingredients;

public interface ITypedIngredient<T> {
    T getIngredient();
}
