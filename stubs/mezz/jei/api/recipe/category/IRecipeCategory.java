// Stand-in for JEI's mezz.jei.api.recipe.category.IRecipeCategory: only what this mod calls, with plain bodies.
package mezz.jei.api.recipe.category;

import java.util.List;
import com.mojang.blaze3d.platform.InputConstants;
import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.gui.widgets.IRecipeExtrasBuilder;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeType;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public interface IRecipeCategory<T> {
    RecipeType<T> getRecipeType();
    Component getTitle();
    default IDrawable getBackground() { return null; }
    IDrawable getIcon();
    void setRecipe(IRecipeLayoutBuilder builder, T recipe, IFocusGroup focuses);
    default void createRecipeExtras(IRecipeExtrasBuilder builder, T recipe, IFocusGroup focuses) {}
    default void draw(T recipe, IRecipeSlotsView recipeSlotsView, GuiGraphics guiGraphics, double mouseX, double mouseY) {}
    default List<Component> getTooltipStrings(T recipe, IRecipeSlotsView recipeSlotsView, double mouseX, double mouseY) { return List.of(); }
    default boolean handleInput(T recipe, double mouseX, double mouseY, InputConstants.Key input) { return false; }
    /**
     * Always null in this stub, while JEI's default gives the id of a vanilla recipe and null for
     * anything else.
     */
    default ResourceLocation getRegistryName(T recipe) { return null; }
}
