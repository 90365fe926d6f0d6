// Stand-in for JEI's mezz.jei.api.gui.builder.IRecipeSlotBuilder: only what this mod calls, with plain bodies.
package mezz.jei.api.gui.builder;

public interface IRecipeSlotBuilder extends IIngredientAcceptor<IRecipeSlotBuilder> {
    IRecipeSlotBuilder setSlotName(String slotName);
}
