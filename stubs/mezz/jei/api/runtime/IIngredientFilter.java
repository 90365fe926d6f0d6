// Stand-in for JEI's mezz.jei.api.runtime.IIngredientFilter: only what this mod calls, with plain bodies.
package mezz.jei.api.runtime;

import java.util.List;
import mezz.jei.api.ingredients.IIngredientType;

public interface IIngredientFilter {
    String getFilterText();
    void setFilterText(String filterText);
    <T> List<T> getFilteredIngredients(IIngredientType<T> ingredientType);
}
