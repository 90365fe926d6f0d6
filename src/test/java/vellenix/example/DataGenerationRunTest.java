package vellenix.example;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The README's data run writes the mod's block loot and crafting recipes as the mod ships them: the amber ore's table
 * (silk touch gives the ore, any other tool amber by the legacy count) and the thaumometer's shaped recipe.
 */
class DataGenerationRunTest {
    @TempDir Path folder;

    @Test
    void blockLootAndCraftingRecipeAreWrittenAsShipped() throws Exception {
        // Writes under folder/data/thaumcraft, the same layout as the shipped resources.
        DataGenerationRun.run(folder);
        for (String file : List.of("loot_tables/blocks/amber_ore.json", "recipes/thaumometer.json")) {
            // The expected file is read from the test class path.
            try (var shipped = new InputStreamReader(getClass().getResourceAsStream("/data/thaumcraft/" + file), StandardCharsets.UTF_8)) {
                JsonElement written = JsonParser.parseString(Files.readString(folder.resolve("data/thaumcraft/" + file)));
                // Parsed JSON is compared, so spacing and object key order may differ; array order
                // may not.
                assertEquals(JsonParser.parseReader(shipped), written, file);
            }
        }
    }
}
