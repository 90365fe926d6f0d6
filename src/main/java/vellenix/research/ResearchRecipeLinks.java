/*
 * Finds the research, and the page index within it, whose recipe produces an item matching a
 * predicate, walking every research's pages from ResearchPages in map order. Crucible pages
 * holding a sequence resolve each referenced recipe through ResearchPageRecipes to read its
 * output.
 */
package vellenix.research;

import java.util.Optional;
import java.util.function.Predicate;

public class ResearchRecipeLinks {

    public record Target(String research, int sourcePage) {}

    private final ResearchPages pages;
    private final ResearchPageRecipes recipes;

    public ResearchRecipeLinks(ResearchPages pages, ResearchPageRecipes recipes) {
        this.pages = pages;
        this.recipes = recipes;
    }

    public Optional<Target> find(Predicate<ResearchDefinition.Stack> matches, Predicate<String> completed) {
        for (var entry : this.pages.entries().entrySet()) for (var index = 0; index < entry.getValue().size(); index++) {
            var page = entry.getValue().get(index);
            // A matching crucible output whose research is not completed is passed over and the
            // search continues.
            if (page.type() == ResearchPage.Type.CRUCIBLE_CRAFTING && page.recipe() instanceof ResearchPage.Sequence sequence) {
                for (var choice : sequence.elements()) if (choice instanceof ResearchPage.Reference reference) {
                    var definition = this.recipes.require(reference.keys().get(0)).definition();
                    if (definition instanceof ResearchPageRecipes.Crucible crucible && crucible.output() instanceof ResearchPage.Item output
                            && matches.test(output.stack()) && completed.test(entry.getKey())) return Optional.of(new Target(entry.getKey(), index));
                }
            } else if (page.output().isPresent() && matches.test(page.output().get())) {
                // Any other page whose output matches ends the search, returning empty when its
                // research is not completed.
                return completed.test(entry.getKey()) ? Optional.of(new Target(entry.getKey(), index)) : Optional.empty();
            }
        }
        return Optional.empty();
    }
}
