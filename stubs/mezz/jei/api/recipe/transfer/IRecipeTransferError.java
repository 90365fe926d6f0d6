// Stand-in for JEI's mezz.jei.api.recipe.transfer.IRecipeTransferError: only what this mod calls, with plain bodies.
package mezz.jei.api.recipe.transfer;

public interface IRecipeTransferError {
    enum Type { INTERNAL, USER_FACING, COSMETIC }
    Type getType();
}
