package vellenix.resources;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.server.packs.resources.IoSupplier;

/**
 * Read-only pack over the chosen original copy. Each mapped target path serves the bytes of its
 * source entry, so nothing of the copy outside the mapping is visible.
 */
public class OriginalResourcePack extends ExternalResourcePack {
    private final Map<String, byte[]> files;

    public OriginalResourcePack(String id, OriginalResources.Snapshot snapshot, Map<String, String> mapping) {
        this(id, files(snapshot, mapping));
    }

    private OriginalResourcePack(String id, Map<String, byte[]> files) {
        super(id, Path.of(""), files.keySet());
        this.files = files;
    }

    private static Map<String, byte[]> files(OriginalResources.Snapshot snapshot, Map<String, String> mapping) {
        Map<String, byte[]> files = new TreeMap<>();
        mapping.forEach((target, source) -> {
            var bytes = snapshot.resources().get(source);
            if (bytes != null) files.put(target, bytes);
            // Animation metadata kept beside a mapped PNG is served beside its target.
            var metadata = snapshot.resources().get(source + ".mcmeta");
            if (metadata != null) files.put(target + ".mcmeta", metadata);
        });
        files.put("pack.mcmeta", "{\"pack\":{\"pack_format\":15,\"description\":\"Local original resources\"}}"
                .getBytes(StandardCharsets.UTF_8));
        return files;
    }

    @Override
    protected IoSupplier<InputStream> open(String relative) {
        byte[] bytes = files.get(relative);
        return bytes == null ? null : () -> new ByteArrayInputStream(bytes);
    }
}
