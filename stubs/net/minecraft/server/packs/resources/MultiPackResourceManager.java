// Stand-in for Minecraft's net.minecraft.server.packs.resources.MultiPackResourceManager: the resources of a pack list, later packs on top.
package net.minecraft.server.packs.resources;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.Predicate;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;

public class MultiPackResourceManager implements ResourceManager, AutoCloseable {
    private final PackType type;
    private final List<PackResources> packs;
    /**
     * Unlike Minecraft, packs' filter sections don't hide lower packs' files here.
     */
    public MultiPackResourceManager(PackType type, List<PackResources> packs) { this.type = type; this.packs = List.copyOf(packs); }
    @Override public Map<ResourceLocation, Resource> m_214159_(String path, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, Resource> found = new TreeMap<>();
        for (PackResources pack : packs)
        for (String namespace : pack.m_5698_(type))
        pack.m_8031_(type, namespace, path, (id, stream) -> { if (filter.test(id)) found.put(id, new Resource(pack, stream)); });
        return found;
    }
    @Override public Map<ResourceLocation, List<Resource>> listResourceStacks(String path, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, List<Resource>> found = new TreeMap<>();
        for (PackResources pack : packs)
        for (String namespace : pack.m_5698_(type))
        pack.m_8031_(type, namespace, path, (id, stream) -> { if (filter.test(id)) found.computeIfAbsent(id, k -> new java.util.ArrayList<>()).add(new Resource(pack, stream)); });
        return found;
    }
    @Override public Optional<Resource> m_213713_(ResourceLocation id) {
        for (int i = packs.size() - 1; i >= 0; i--) { IoSupplier<java.io.InputStream> s = packs.get(i).m_214146_(type, id); if (s != null) return Optional.of(new Resource(packs.get(i), s)); }
        return Optional.empty();
    }
    @Override public void close() { packs.forEach(PackResources::close); }
}
