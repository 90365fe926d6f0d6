// Stand-in for Minecraft's net.minecraft.server.packs.PathPackResources: a pack read from a folder (assets/, data/), plain file reads.
package net.minecraft.server.packs;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.metadata.MetadataSectionSerializer;
import net.minecraft.server.packs.resources.IoSupplier;

public class PathPackResources implements PackResources {
    private final String name;
    private final Path root;
    /**
     * The isBuiltin flag is ignored here.
     */
    public PathPackResources(String name, Path root, boolean isBuiltin) { this.name = name; this.root = root; }
    private static IoSupplier<InputStream> open(Path file) { return Files.isRegularFile(file) ? () -> Files.newInputStream(file) : null; }
    @Override public IoSupplier<InputStream> m_8017_(String... elements) { return open(root.resolve(String.join("/", elements))); }
    @Override public IoSupplier<InputStream> m_214146_(PackType type, ResourceLocation location) { return open(root.resolve(type.m_10305_()).resolve(location.m_135827_()).resolve(location.m_135815_())); }
    @Override public void m_8031_(PackType type, String namespace, String path, ResourceOutput output) {
        Path base = root.resolve(type.m_10305_()).resolve(namespace), dir = base.resolve(path);
        if (!Files.isDirectory(dir)) return;
        try (Stream<Path> files = Files.walk(dir)) {
            files.filter(Files::isRegularFile).sorted().forEach(file -> {
                ResourceLocation id = ResourceLocation.m_214293_(namespace, base.relativize(file).toString().replace('\\', '/'));
                if (id != null) output.accept(id, open(file));
            });
        } catch (IOException e) { throw new UncheckedIOException(e); }
    }
    @Override public Set<String> m_5698_(PackType type) {
        Set<String> namespaces = new TreeSet<>();
        try (Stream<Path> dirs = Files.list(root.resolve(type.m_10305_()))) { dirs.filter(Files::isDirectory).forEach(d -> namespaces.add(d.getFileName().toString())); }
        catch (IOException e) { return namespaces; }
        return namespaces;
    }
    /**
     * Always null; the game reads the requested section from the pack's pack.mcmeta.
     */
    @Override public <T> T m_5550_(MetadataSectionSerializer<T> serializer) { return null; }
    @Override public String m_5542_() { return name; }
    @Override public void close() {}
}
