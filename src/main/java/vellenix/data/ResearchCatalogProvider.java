/*
 * Reads research-catalog.json from the vellenix.researchBaseline directory, adjusts it with
 * modernize, and checks that it decodes against the aspect catalog. It then writes it out wrapped
 * with a format number. Beyond modernize, the only structural change is that each research entry's
 * aspects object becomes an array of aspect and amount pairs. modernize is static and
 * package-visible, so it can be applied to a parsed catalog without a provider.
 */
package vellenix.data;

import com.google.gson.JsonArray;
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

public class ResearchCatalogProvider implements DataProvider {
    private final PackOutput output;
    public ResearchCatalogProvider(PackOutput output) { this.output = output; }

    @Override
    public CompletableFuture<?> m_213708_(CachedOutput cache) {
        // requireNonNull makes an unset property fail at once with NullPointerException, before
        // any file is opened.
        var source = Path.of(Objects.requireNonNull(System.getProperty("vellenix.researchBaseline")))
                .resolve("research-catalog.json");
        try (var reader = Files.newBufferedReader(source, StandardCharsets.UTF_8)) {
            JsonArray categories = JsonParser.parseReader(reader).getAsJsonArray();
            modernize(categories);
            // Decoding runs on the object form of aspects, before the rewrite below. Its result is
            // dropped, so it only matters if it throws.
            ResearchCatalog.decode(categories, TCAspects.catalog());
            for (var category : categories) for (var line : category.getAsJsonObject().getAsJsonArray("research")) {
                var research = line.getAsJsonObject();
                var ordered = new JsonArray();
                // Entries keep the object's key order, so {"ordo":3,"aer":1} becomes
                // [{"aspect":"ordo","amount":3},{"aspect":"aer","amount":1}].
                research.getAsJsonObject("aspects").entrySet().forEach(aspect -> {
                    var entry = new JsonObject();
                    entry.addProperty("aspect", aspect.getKey());
                    entry.add("amount", aspect.getValue());
                    ordered.add(entry);
                });
                research.add("aspects", ordered);
            }
            var root = new JsonObject();
            root.addProperty("format", 1);
            root.add("categories", categories);
            return DataProvider.m_253162_(cache, root, this.output.m_247566_(PackOutput.Target.DATA_PACK)
                    .resolve("thaumcraft/research_catalog/legacy.json"));
        } catch (IOException failure) {
            return CompletableFuture.failedFuture(failure);
        }
    }

    static void modernize(JsonArray categories) {
        // Drops the BANNERS research entry and adds the modern infusion
        // enchantment recipes to INFUSIONENCHANTMENT's page count.
        for (var category : categories) {
            category.getAsJsonObject().getAsJsonArray("research").asList()
                    .removeIf(entry -> entry.getAsJsonObject().get("key").getAsString().equals("BANNERS"));
        }
        // Every INFUSIONENCHANTMENT entry in any category gets the increase, and each one must
        // already carry a numeric pageCount.
        for (var category : categories) {
            for (var entry : category.getAsJsonObject().getAsJsonArray("research")) {
                var research = entry.getAsJsonObject();
                if (research.get("key").getAsString().equals("INFUSIONENCHANTMENT")) {
                    research.addProperty("pageCount", research.get("pageCount").getAsInt()
                            + InfusionEnchantmentRecipes.MODERN.size());
                }
            }
        }
    }

    @Override public String m_6055_() { return "TC4 research catalog metadata"; }
}
