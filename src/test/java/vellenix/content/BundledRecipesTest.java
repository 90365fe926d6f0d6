/*
 * Walks the data folder at the mod's code location and keeps JSON files whose second path part is
 * recipes. Each file of a thaumcraft type is decoded with the serializer registered for that type,
 * and decodes are counted per type path. A decode that throws fails the test, and the final map
 * fixes how many files of each type exist.
 */
package vellenix.content;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;
import vellenix.TestMod;
import vellenix.VelleNix;

/** The recipe files the mod's providers wrote, each read by the mod's own serializer for its type, as the game's recipe load does. */
class BundledRecipesTest {
    @Test
    void everyBundledRecipeOfTheModsTypesDecodes() throws Exception {
        TestMod.load();
        Path data = Path.of(VelleNix.class.getProtectionDomain().getCodeSource().getLocation().toURI()).resolve("data");
        Map<String, Integer> decoded = new TreeMap<>();
        List<Path> files;
        try (Stream<Path> walk = Files.walk(data)) {
            // Paths are relative to data, so part 0 is the namespace and part 1 must be recipes;
            // for example, data/x/recipes/a.json qualifies.
            files = walk.filter(file -> file.toString().endsWith(".json") && data.relativize(file).getName(1).toString().equals("recipes")).toList();
        }
        for (Path file : files) {
            JsonObject json = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
            ResourceLocation type = ResourceLocation.parse(json.get("type").getAsString());
            // Types in other namespaces are skipped and not counted.
            if (!type.m_135827_().equals("thaumcraft")) continue;
            // The recipe id keeps the file's .json suffix. Only the decode is checked, and the
            // decoded recipe is dropped.
            ForgeRegistries.RECIPE_SERIALIZERS.getValue(type).m_6729_(ResourceLocation.parse("thaumcraft:" + file.getFileName()), json);
            decoded.merge(type.m_135815_(), 1, Integer::sum);
        }
        // Map equality ignores the TreeMap's order. A missing type, an extra type, or one file
        // more or fewer fails.
        assertEquals(Map.of("arcane", 94, "armor_dye", 1, "crucible", 51, "infernal_bonus", 12, "infusion", 110, "jar_label", 1), decoded);
    }
}
