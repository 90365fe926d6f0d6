// Stand-in for JEI's mezz.jei.api.recipe.IFocusGroup: only what this mod calls, with plain bodies.
package mezz.jei.api.recipe;

public interface IFocusGroup {
}
