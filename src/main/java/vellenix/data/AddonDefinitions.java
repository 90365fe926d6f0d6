/*
 * Builds each definition list as the bundled JSON array followed by arrays that other mods ship
 * under their own data folders. Mods are read in mod-id order, so the merged result keeps the same
 * order on every run. Every addon entry is checked for its namespace before any of its array is
 * added.
 */
package vellenix.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;

import net.minecraftforge.fml.ModList;
import net.minecraftforge.forgespi.language.IModInfo;

/** Loads the bundled definitions plus validated definitions shipped by other mods. */
public class AddonDefinitions {
    private AddonDefinitions() {}

    /**
     * Reads a classpath resource as UTF-8 and expects a top-level array. A missing resource throws
     * IllegalArgumentException, and read failures become IllegalStateException.
     */
    public static JsonArray bundled(String path) {
        try (InputStream in = AddonDefinitions.class.getResourceAsStream(path)) {
            if (in == null) throw new IllegalArgumentException("Missing definition " + path);
            try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                return JsonParser.parseReader(reader).getAsJsonArray();
            }
        } catch (IOException e) { throw new IllegalStateException(path, e); }
    }

    public static JsonArray collect(String name, JsonArray base) {
        // Deep copy, so appending addon entries never alters the caller's base array.
        JsonArray merged = base.deepCopy();
        ModList mods = ModList.get();
        // With no mod list available, only the bundled entries are returned.
        if (mods == null) return merged;
        for (IModInfo mod : mods.getMods().stream().sorted(Comparator.comparing(IModInfo::getModId)).toList()) {
            if (mod.getModId().equals("thaumcraft")) continue;
            // For mod foo and name aspects, this looks for data/foo/thaumcraft/aspects.json inside
            // that mod's file; mods without the file are skipped.
            Path path = mod.getOwningFile().getFile().findResource("data", mod.getModId(), "thaumcraft", name + ".json");
            if (!Files.isRegularFile(path)) continue;
            try (var reader = Files.newBufferedReader(path)) {
                JsonArray array = JsonParser.parseReader(reader).getAsJsonArray();
                for (var element : array) {
                    var object = element.getAsJsonObject();
                    // Focus upgrades are identified by key and all other lists by tag; each one
                    // must begin with the owning mod id and a colon, for example foo:bar.
                    String key = object.get(name.equals("focus_upgrades") ? "key" : "tag").getAsString();
                    if (!key.startsWith(mod.getModId() + ":"))
                        throw new IllegalArgumentException("Definition must use its owning namespace: " + key);
                    if (name.equals("focus_upgrades") && object.has("id"))
                        throw new IllegalArgumentException("Addon upgrades use named keys, not reserved numeric IDs: " + key);
                }
                // Reached only after every entry passed, so a bad file contributes nothing; any
                // failure, including the checks above, is rethrown with the path named.
                merged.addAll(array);
            } catch (Exception e) { throw new IllegalArgumentException("Invalid addon definitions: " + path, e); }
        }
        return merged;
    }

    public static JsonArray load(String name) {
        return collect(name, bundled("/data/thaumcraft/thaumcraft/" + name + ".json"));
    }
}
