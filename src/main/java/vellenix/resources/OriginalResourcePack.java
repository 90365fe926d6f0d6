package vellenix.resources;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.metadata.MetadataSectionSerializer;
import net.minecraft.server.packs.resources.IoSupplier;

/**
 * Read-only pack over the chosen original copy. Each mapped target path serves the bytes of its
 * source entry, so nothing of the copy outside the mapping is visible.
 */
public class OriginalResourcePack implements PackResources {
    private final String id;
    private final Map<String, byte[]> files = new TreeMap<>();

    public OriginalResourcePack(String id, OriginalResources.Snapshot snapshot, Map<String, String> mapping) {
        this.id = id;
        mapping.forEach((target, source) -> {
            files.put(target, snapshot.resources().get(source));
            // Animation metadata kept beside a mapped PNG is served beside its target.
            var metadata = snapshot.resources().get(source + ".mcmeta");
            if (metadata != null) files.put(target + ".mcmeta", metadata);
        });
        files.put("pack.mcmeta", "{\"pack\":{\"pack_format\":15,\"description\":\"Local original resources\"}}"
                .getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public IoSupplier<InputStream> m_8017_(String... elements) {
        return open(String.join("/", elements));
    }

    @Override
    public IoSupplier<InputStream> m_214146_(PackType type, ResourceLocation location) {
        return open(type.m_10305_() + "/" + location.m_135827_() + "/" + location.m_135815_());
    }

    @Override
    public void m_8031_(PackType type, String namespace, String path, PackResources.ResourceOutput output) {
        String root = type.m_10305_() + "/" + namespace + "/";
        for (String file : files.keySet()) {
            if (!file.startsWith(root + path + "/")) continue;
            var location = ResourceLocation.m_214293_(namespace, file.substring(root.length()));
            if (location != null) output.accept(location, open(file));
        }
    }

    @Override
    public Set<String> m_5698_(PackType type) {
        var namespaces = new TreeSet<String>();
        String root = type.m_10305_() + "/";
        for (String file : files.keySet()) {
            int end = file.indexOf('/', root.length());
            if (file.startsWith(root) && end > root.length()) namespaces.add(file.substring(root.length(), end));
        }
        return namespaces;
    }

    @Override
    public <T> T m_5550_(MetadataSectionSerializer<T> serializer) throws IOException {
        JsonObject meta = JsonParser.parseString(new String(files.get("pack.mcmeta"), StandardCharsets.UTF_8)).getAsJsonObject();
        var section = meta.getAsJsonObject(serializer.m_7991_());
        return section == null ? null : serializer.m_6322_(section);
    }

    @Override
    public String m_5542_() {
        return id;
    }

    @Override
    public void close() {
    }

    private IoSupplier<InputStream> open(String relative) {
        byte[] bytes = files.get(relative);
        return bytes == null ? null : () -> new ByteArrayInputStream(bytes);
    }
}
