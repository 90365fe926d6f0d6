/*
 * Reads aspect JSON from the data folder of every loaded mod file. all scans the data directories
 * once and caches an immutable map from key to compact JSON text. available looks up only the keys
 * named by a manifest of key to expected hash, reusing text already cached under that hash. find
 * narrows that result to entries whose hash matches.
 */
package vellenix.aspect.sync;

import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.forgespi.language.IModFileInfo;

public class BundledAspectData {
    /**
     * Set only after a scan completes; if a scan throws, the field stays null and the next call
     * scans again.
     */
    private static volatile Map<String, String> all;

    public static synchronized Map<String, String> all() {
        if (all != null) return all;
        var found = new TreeMap<String, String>();
        // found.put replaces existing entries, so for a repeated key the mod file that comes later
        // in ModList order wins.
        for (var file : ModList.get().getModFiles()) {
            var data = file.getFile().findResource("data");
            if (!Files.isDirectory(data)) continue;
            try (var namespaces = Files.list(data)) {
                for (var namespace : namespaces.filter(Files::isDirectory).toList()) {
                    for (var directory : AspectDataSet.DIRECTORIES) {
                        var root = namespace.resolve(directory);
                        if (!Files.isDirectory(root)) continue;
                        try (var paths = Files.walk(root)) {
                            for (var path : paths.filter(Files::isRegularFile)
                                    .filter(p -> p.toString().endsWith(".json")).sorted().toList()) {
                                // Backslashes become slashes, and the five-character ".json"
                                // suffix is stripped; data/thaumcraft/item_aspects/ores/iron.json
                                // becomes item_aspects/thaumcraft:ores/iron.
                                var relative = root.relativize(path).toString().replace('\\', '/');
                                var key = directory + "/" + namespace.getFileName() + ":"
                                        + relative.substring(0, relative.length() - 5);
                                // A file name that fails validation throws
                                // IllegalArgumentException, which the IOException handler below
                                // does not catch, so the scan aborts.
                                AspectDataSet.validateKey(key);
                                try (var reader = Files.newBufferedReader(path)) {
                                    found.put(key, JsonParser.parseReader(reader).toString());
                                }
                            }
                        }
                    }
                }
            } catch (IOException error) {
                throw new IllegalStateException(
                        "Cannot read bundled aspect definitions: " + file.getFile().getFileName(), error);
            }
        }
        all = Map.copyOf(found);
        return all;
    }

    /**
     * Maps an expected hash to text that is known to match it; shared across calls, hence the
     * concurrent map.
     */
    private static final Map<String, String> bundledByHash = new ConcurrentHashMap<>();

    /**
     * Returns a mutable map holding only entries whose text hashes to the manifest value.
     */
    public static Map<String, String> find(Map<String, String> manifest) {
        var local = available(manifest);
        local.entrySet().removeIf(e -> !AspectDataSet.hash(e.getValue()).equals(manifest.get(e.getKey())));
        return local;
    }

    /**
     * For each manifest key, text cached under its hash is used first; otherwise the mod files are
     * searched, and the first readable file is kept as a fallback even when its hash differs, so
     * the result can hold unverified text.
     */
    public static Map<String, String> available(Map<String, String> manifest) {
        var found = new HashMap<String, String>();
        for (var e : manifest.entrySet()) {
            AspectDataSet.validateKey(e.getKey());
            var hit = bundledByHash.get(e.getValue());
            if (hit != null) {
                found.put(e.getKey(), hit);
                continue;
            }
            var slash = e.getKey().indexOf('/');
            var directory = e.getKey().substring(0, slash);
            var id = ResourceLocation.parse(e.getKey().substring(slash + 1));
            for (var file : ModList.get().getModFiles()) {
                // Resolves the resource path under data from the parsed id parts and the
                // directory, with .json appended.
                var path = file.getFile().findResource(
                        "data",
                        id.m_135827_(),
                        directory,
                        id.m_135815_() + ".json"
                );
                if (!Files.isRegularFile(path)) continue;
                // A read or parse failure in one mod file moves the search on to the next mod
                // file.
                try (var reader = Files.newBufferedReader(path)) {
                    var json = JsonParser.parseReader(reader).toString();
                    found.putIfAbsent(e.getKey(), json);
                    if (!AspectDataSet.hash(json).equals(e.getValue())) continue;
                    // A matching file replaces any earlier fallback, is cached by hash and ends
                    // the search for this key.
                    found.put(e.getKey(), json);
                    bundledByHash.put(e.getValue(), json);
                    break;
                } catch (IOException | RuntimeException ignored) {
                    //Try other definitions.
                }
            }
        }
        return found;
    }
}
