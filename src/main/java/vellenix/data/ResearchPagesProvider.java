/*
 * Builds the research book page file from the page and catalog baselines. It drops the BANNERS
 * entry, appends one modern infusion-enchantment reference page per recipe to the
 * INFUSIONENCHANTMENT entry, and validates the pages against the modernized catalog. Aspect maps
 * are then rewritten into ordered arrays by preserveAspectOrder, which ResearchPageRecipesProvider
 * also calls, and the result is validated again before being written.
 */
package vellenix.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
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

import vellenix.aspect.TCAspects;
import vellenix.research.ResearchCatalog;
import vellenix.research.ResearchPages;

/** Builds the research book page data from the research baseline. */
public class ResearchPagesProvider implements DataProvider {
  private final PackOutput output;

  public ResearchPagesProvider(PackOutput output) {
    this.output = output;
  }

  @Override
  public CompletableFuture<?> m_213708_(CachedOutput cache) {
    var baseline =
        Path.of(Objects.requireNonNull(System.getProperty("vellenix.researchBaseline")));
    try (var pages = Files.newBufferedReader(baseline.resolve("research-pages.json"),
        StandardCharsets.UTF_8);
        var catalog = Files.newBufferedReader(baseline.resolve("research-catalog.json"),
            StandardCharsets.UTF_8)) {
      var root = JsonParser.parseReader(pages).getAsJsonArray();
      var catalogRoot = JsonParser.parseReader(catalog).getAsJsonArray();
      // The catalog array is modernized in place before it is decoded for validation.
      ResearchCatalogProvider.modernize(catalogRoot);
      // asList is a live view of the array, so this removes BANNERS from root itself; every
      // element must carry a string key.
      root.asList().removeIf(element -> element.getAsJsonObject().get("key").getAsString()
          .equals("BANNERS"));
      for (var element : root) {
        var object = element.getAsJsonObject();
        if (object.get("key").getAsString().equals("INFUSIONENCHANTMENT")) {
          var target = object.getAsJsonArray("pages");
          // Each recipe name becomes a reference page with key thaumcraft:infusion/enchantment/
          // followed by that name.
          for (var recipe : InfusionEnchantmentRecipes.MODERN) {
            var page = new JsonObject();
            page.addProperty("type", "INFUSION_ENCHANTMENT");
            var source = new JsonObject();
            source.addProperty("kind", "reference");
            source.addProperty("class", "modern");
            var keys = new JsonArray();
            keys.add("thaumcraft:infusion/enchantment/" + recipe);
            source.add("keys", keys);
            page.add("recipe", source);
            target.add(page);
          }
        }
      }
      var modernCatalog = ResearchCatalog.decode(catalogRoot, TCAspects.catalog());
      ResearchPages.decode(root).validate(modernCatalog);
      preserveAspectOrder(root);
      ResearchPages.decode(root).validate(modernCatalog);
      var document = new JsonObject();
      document.addProperty("format", 1);
      document.add("entries", root);
      return DataProvider.m_253162_(cache, document,
          output.m_247566_(PackOutput.Target.DATA_PACK)
              .resolve("thaumcraft/research_pages/legacy.json"));
    } catch (IOException exception) {
      return CompletableFuture.failedFuture(exception);
    }
  }

  /** Converts aspect maps to arrays that keep their entry order. */
  static void preserveAspectOrder(JsonElement element) {
    if (element.isJsonArray()) {
      element.getAsJsonArray().forEach(ResearchPagesProvider::preserveAspectOrder);
      return;
    }
    if (!element.isJsonObject()) {
      return;
    }
    var object = element.getAsJsonObject();
    // Each aspects object becomes an array of rows in the map's entry order, e.g. {"x":3} becomes
    // [{"aspect":"x","amount":3}]. The value must be an object here, so a tree that was already
    // converted cannot be passed in again.
    if (object.has("aspects")) {
      var converted = new JsonArray();
      object.getAsJsonObject("aspects").entrySet().forEach(entry -> {
        var row = new JsonObject();
        row.addProperty("aspect", entry.getKey());
        row.add("amount", entry.getValue());
        converted.add(row);
      });
      object.add("aspects", converted);
    }
    // Recursion also visits the new array, whose rows hold no aspects key.
    object.entrySet().forEach(entry -> preserveAspectOrder(entry.getValue()));
  }

  @Override
  public String m_6055_() {
    return "TC4 research book pages";
  }
}
