package vellenix.resources;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraftforge.fml.ModList;

/** Builds original resource targets from declarations in the installed mods. */
public class OriginalDownloadTargets {
    public static List<OriginalResourceDownloads.Target> installed() throws IOException {
        var result = new ArrayList<OriginalResourceDownloads.Target>();
        // The 8-argument constructor defaults the version to 1.7.10 and the download list to this
        // page URL; baseLanguages is true only here.
        result.add(new OriginalResourceDownloads.Target("thaumcraft", "Thaumcraft 4.2.3.5", "Thaumcraft",
            "3dba9786966974701578a658d1bb369bf35bdf5f363079f5ac9c4910a39113be",
            "https://www.curseforge.com/minecraft/mc-mods/thaumcraft/files/2227552", OriginalResources.mappings(), true, false));
        // Every loaded mod is checked, not only those depending on thaumcraft.
        for (var mod : ModList.get().getMods()) {
            var file = mod.getOwningFile().getFile();
            var declaration = file.findResource("data", mod.getModId(), "thaumcraft", "original_resources.json");
            if (Files.isRegularFile(declaration)) result.addAll(addons(mod.getModId(), declaration));
        }
        return List.copyOf(result);
    }

    static List<OriginalResourceDownloads.Target> addons(String owner, Path declaration) throws IOException {
        var requirements = AddonResourceRequirements.decode(owner, read(declaration));
        var result = new ArrayList<OriginalResourceDownloads.Target>();
        for (int index = 0; index < requirements.size(); index++) {
            var source = requirements.get(index);
            // The first requirement keeps the plain owner, unless the owner is thaumcraft, whose
            // plain id the base target already uses. For example, owner foo at index 1 for version
            // 1.7.10 with a hash starting 0123456789ab becomes foo_1_7_10_1_0123456789ab.
            var id = index == 0 && !owner.equals("thaumcraft") ? owner : owner + "_" + source.minecraftVersion().replace('.', '_')
                + "_" + index + "_" + source.sha256().substring(0, 12);
            result.add(new OriginalResourceDownloads.Target(id, source.name(), source.legacyModId(), source.sha256(),
                source.download(), source.mapping(), false, false, source.minecraftVersion(), source.downloads(), source.requiredResources()));
        }
        return List.copyOf(result);
    }

    static OriginalResourceDownloads.Target addon(String owner, Path declaration, Path unused) throws IOException {
        // Returns the first declared target, or null when the file does not exist; an empty
        // requirement list makes get(0) throw.
        return Files.isRegularFile(declaration) ? addons(owner, declaration).get(0) : null;
    }

    private static JsonObject read(Path file) throws IOException {
        try (var reader = Files.newBufferedReader(file)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (RuntimeException error) {
            throw new IOException("Invalid original resource declaration " + file, error);
        }
    }

    private static Map<String, String> mapping(JsonObject json, String owner) throws IOException {
        var result = new TreeMap<String, String>();
        for (var entry : json.getAsJsonObject("mapping").entrySet()) {
            var source = entry.getValue().getAsString();
            if (!OriginalResources.safePath(entry.getKey()) || !OriginalResources.safePath(source) || !entry.getKey().startsWith("assets/" + owner + "/")) {
                throw new IOException("Invalid resource ownership");
            }
            result.put(entry.getKey(), source);
        }
        return result;
    }
}
