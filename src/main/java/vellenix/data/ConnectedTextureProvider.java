/*
 * Extracts the connectedTextureRefByID integer array from the legacy UtilsFX source and writes it
 * as the indices array of a resource-pack JSON file. The write method delegates to generate and
 * turns its IOException into a failed future.
 */
package vellenix.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;

/** Emits the neighbour-mask to connected-texture index table, read from the legacy UtilsFX source. */
public class ConnectedTextureProvider implements DataProvider {
    private final PackOutput output;

    public ConnectedTextureProvider(PackOutput output) { this.output = output; }

    @Override
    public CompletableFuture<?> m_213708_(CachedOutput cache) {
        try {
            return generate(cache);
        } catch (IOException error) {
            return CompletableFuture.failedFuture(error);
        }
    }

    /**
     * Reads the index table from the legacy source tree, which is located from the
     * vellenix.legacyResources property, default references/resources; the parent of that path
     * is used as the root.
     */
    private CompletableFuture<?> generate(CachedOutput cache) throws IOException {
        // With the default value, the absolute path ends in references/resources, so its parent,
        // the references folder, becomes the root for the source path.
        Path references = Path.of(System.getProperty(
                "vellenix.legacyResources", "references/resources")).toAbsolutePath().getParent();
        String source = Files.readString(references.resolve(
                "deobfuscated_src/thaumcraft/client/lib/UtilsFX.java"));
        // The group captures everything between the opening brace and the first closing brace
        // after the assignment.
        Matcher matcher = Pattern.compile("connectedTextureRefByID\\s*=\\s*new int\\[\\]\\s*\\{([^}]+)}")
                .matcher(source);
        if (!matcher.find()) throw new IOException("Missing connected-texture asset indices");
        JsonArray indices = new JsonArray();
        for (String item : matcher.group(1).split(",")) {
            // A non-numeric entry throws NumberFormatException, which is not caught, so it escapes
            // as a thrown exception rather than a failed future.
            int index = Integer.parseInt(item.trim());
            if (index < 0 || index >= 47) throw new IOException("Invalid connected texture index");
            indices.add(index);
        }
        // One entry is required for each of the 256 values of an 8-bit neighbour mask, so any
        // other count fails.
        if (indices.size() != 256) throw new IOException("Expected 256 neighbour masks");
        JsonObject root = new JsonObject();
        root.add("indices", indices);
        return DataProvider.m_253162_(cache, root,
                output.m_247566_(PackOutput.Target.RESOURCE_PACK)
                        .resolve("thaumcraft/connected_textures.json"));
    }

    @Override
    public String m_6055_() { return "TC4 connected texture asset indices"; }
}
