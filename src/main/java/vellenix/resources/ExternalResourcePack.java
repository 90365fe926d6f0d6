package vellenix.resources;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.TreeSet;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.metadata.MetadataSectionSerializer;
import net.minecraft.server.packs.resources.IoSupplier;

/**
 * Read-only pack over a generated directory. Only the listed relative paths are served, so
 * anything else placed in the directory stays invisible.
 */
public class ExternalResourcePack implements PackResources {
    private final String id;
    private final Path directory;
    private final Set<String> allowed;

    public ExternalResourcePack(String id, Path directory, Set<String> allowed) {
        this.id = id;
        this.directory = directory.toAbsolutePath().normalize();
        this.allowed = Set.copyOf(allowed);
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
        for (String file : new TreeSet<>(allowed)) {
            if (!file.startsWith(root + path + "/")) continue;
            var location = ResourceLocation.m_214293_(namespace, file.substring(root.length()));
            if (location != null) output.accept(location, open(file));
        }
    }

    @Override
    public Set<String> m_5698_(PackType type) {
        var namespaces = new TreeSet<String>();
        String root = type.m_10305_() + "/";
        for (String file : allowed) {
            int end = file.indexOf('/', root.length());
            if (file.startsWith(root) && end > root.length()) namespaces.add(file.substring(root.length(), end));
        }
        return namespaces;
    }

    /** Reads the pack.mcmeta that every generated directory lists. */
    @Override
    public <T> T m_5550_(MetadataSectionSerializer<T> serializer) throws IOException {
        var file = open("pack.mcmeta");
        if (file == null) return null;
        JsonObject meta;
        try (var input = file.m_247737_()) {
            meta = JsonParser.parseString(new String(input.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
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

    protected IoSupplier<InputStream> open(String relative) {
        if (!allowed.contains(relative)) return null;
        Path file = directory.resolve(relative).normalize();
        // A listed path must still stay inside the directory, so "../" entries are refused.
        if (!file.startsWith(directory) || !Files.isRegularFile(file)) return null;
        return () -> Files.newInputStream(file);
    }
}
