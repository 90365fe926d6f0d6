// Stand-in for JEI's mezz.jei.api.helpers.IJeiHelpers: only what this mod calls, with plain bodies.
package mezz.jei.api.helpers;

import mezz.jei.api.recipe.IFocusFactory;

public interface IJeiHelpers {
    IGuiHelper getGuiHelper();
    IFocusFactory getFocusFactory();
}
