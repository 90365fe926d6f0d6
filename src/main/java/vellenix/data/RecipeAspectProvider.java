/*
 * Loads four legacy JSON arrays from the vellenix.legacyBaseline directory and converts them with
 * LegacyRecipeEvidence into recipe aspect inputs. It then writes the encoded result to one data
 * pack file.
 */
package vellenix.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;

import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;

import vellenix.aspect.TCAspects;
import vellenix.aspect.recipe.RecipeAspectEngine;
import vellenix.aspect.recipe.RecipeAspectJson;

public class RecipeAspectProvider implements DataProvider {
    private final PackOutput output;
    public RecipeAspectProvider(PackOutput output) { this.output = output; }

    @Override
    public CompletableFuture<?> m_213708_(CachedOutput cache) {
        try {
            var data = LegacyRecipeEvidence.convert(read("item-definitions.json"), read("registered-aspects.json"),
                    read("crafting-recipes.json"), read("thaumcraft-recipes.json"));
            // The engine is built from the converted data and the aspect catalog before encoding,
            // so an exception from its constructor stops the write.
            new RecipeAspectEngine(data, TCAspects.catalog());
            return DataProvider.m_253162_(cache, RecipeAspectJson.encode(data), this.output.m_247566_(PackOutput.Target.DATA_PACK)
                    .resolve("thaumcraft/recipe_aspect_inputs/legacy.json"));
        } catch (IOException error) {
            return CompletableFuture.failedFuture(error);
        }
    }

    private JsonArray read(String file) throws IOException {
        var directory = System.getProperty("vellenix.legacyBaseline");
        // A missing property fails with IllegalStateException, which m_213708_ does not catch,
        // whereas I/O errors become a failed future.
        if (directory == null) throw new IllegalStateException("DataGen baseline directory was not configured");
        // Each file is read as UTF-8 and must hold a JSON array at its top level. The reader is
        // closed even when parsing throws.
        try (var reader = Files.newBufferedReader(Path.of(directory).resolve(file), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonArray();
        }
    }

    @Override public String m_6055_() { return "TC4 legacy recipe aspect calculation inputs"; }
}
