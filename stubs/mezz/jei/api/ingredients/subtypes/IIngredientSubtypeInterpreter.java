// Stand-in for JEI's mezz.jei.api.ingredients.subtypes.IIngredientSubtypeInterpreter: only what this mod calls, with plain bodies.
package mezz.jei.api.ingredients.subtypes;

@FunctionalInterface
public interface IIngredientSubtypeInterpreter<T> {
    String apply(T ingredient, UidContext context);
}
