/*
 * Uses reflection to tell whether an IC2 advanced shaped or shapeless crafting recipe takes a
 * fluid-container input, searching the nested alternatives of multiple-choice inputs.
 */
package vellenix.compat.recipe;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

public final class Ic2CraftingInputs {
    public static boolean hasFluidInput(Object recipe) {
        // Anything that is not one of the two recipe types, null included, gives false. Reflective
        // failures are rethrown as IllegalStateException.
        if (!isType(recipe, "ic2.core.recipe.AdvRecipe") && !isType(recipe, "ic2.core.recipe.AdvShapelessRecipe")) return false;
        try {
            Set<Object> seen = Collections.newSetFromMap(new IdentityHashMap<>());
            for (Object input : (Object[]) recipe.getClass().getField("input").get(recipe)) {
                if (fluidInput(input, seen)) return true;
            }
            return false;
        } catch (ReflectiveOperationException error) {
            throw new IllegalStateException("Cannot inspect IC2 crafting input predicates", error);
        }
    }

    private static boolean fluidInput(Object input, Set<Object> seen) throws ReflectiveOperationException {
        // The identity-based set skips input objects already visited, so shared or
        // self-referencing alternatives cannot recurse forever.
        if (input == null || !seen.add(input)) return false;
        if (isType(input, "ic2.core.recipe.input.RecipeInputFluidContainer")) return true;
        if (!isType(input, "ic2.core.recipe.input.RecipeInputMultiple")) return false;
        for (Object alternative : (Object[]) input.getClass().getField("inputs").get(input)) {
            if (fluidInput(alternative, seen)) return true;
        }
        return false;
    }

    /**
     * Types are matched by name along the superclass chain, so subclasses also match and no IC2
     * class is referenced directly.
     */
    private static boolean isType(Object value, String name) {
        if (value == null) return false;
        for (Class<?> type = value.getClass(); type != null; type = type.getSuperclass()) {
            if (type.getName().equals(name)) return true;
        }
        return false;
    }

    private Ic2CraftingInputs() {
    }
}
