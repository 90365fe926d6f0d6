/*
 * Turns the research page recipe baseline into a data-pack file after checking it against the
 * decoded research pages. The recipes are validated both before and after preserveAspectOrder
 * rewrites their aspect maps into ordered arrays, so the rewritten form must still decode and
 * validate. The rewritten array is written as entries under format 1.
 */
package vellenix.data;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;

import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;

import vellenix.research.ResearchPageRecipes;
import vellenix.research.ResearchPages;

/** Generates named research page recipes from the research baseline. */
public class ResearchPageRecipesProvider implements DataProvider {
  private final PackOutput output;

  public ResearchPageRecipesProvider(PackOutput output) {
    this.output = output;
  }

  @Override
  public CompletableFuture<?> m_213708_(CachedOutput cache) {
    // The property must be set; requireNonNull throws outside the IOException handler.
    var baseline = Path.of(Objects.requireNonNull(System.getProperty("vellenix.researchBaseline")));
    try (
        var recipes = Files.newBufferedReader(baseline.resolve(
            "research-page-recipes.json"), StandardCharsets.UTF_8);
        var pages = Files.newBufferedReader(baseline.resolve("research-pages.json"),
            StandardCharsets.UTF_8)) {
      var root = JsonParser.parseReader(recipes).getAsJsonArray();
      var decodedPages = ResearchPages.decode(JsonParser.parseReader(pages).getAsJsonArray());
      // Validating the original form first lets bad baseline data fail before the rewrite.
      ResearchPageRecipes.decode(root).validate(decodedPages);
      // Rewrites root in place, so the second decode and the written document both use aspect
      // arrays.
      ResearchPagesProvider.preserveAspectOrder(root);
      ResearchPageRecipes.decode(root).validate(decodedPages);
      var document = new JsonObject();
      document.addProperty("format", 1);
      document.add("entries", root);
      return DataProvider.m_253162_(cache, document,
          output.m_247566_(PackOutput.Target.DATA_PACK)
              .resolve("thaumcraft/research_page_recipes/legacy.json"));
    } catch (IOException exception) {
      return CompletableFuture.failedFuture(exception);
    }
  }

  @Override
  public String m_6055_() {
    return "TC4 named research page recipes";
  }
}
