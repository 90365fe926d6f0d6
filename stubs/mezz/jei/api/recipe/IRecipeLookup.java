// Stand-in for JEI's mezz.jei.api.recipe.IRecipeLookup: only what this mod calls, with plain bodies.
package mezz.jei.api.recipe;

import java.util.stream.Stream;

public interface IRecipeLookup<R> {
    Stream<R> get();
}
