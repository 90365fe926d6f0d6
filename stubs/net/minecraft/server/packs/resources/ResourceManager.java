// Stand-in for Minecraft's net.minecraft.server.packs.resources.ResourceManager: only what this mod calls, with plain bodies.
package net.minecraft.server.packs.resources;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import net.minecraft.resources.ResourceLocation;

public interface ResourceManager extends ResourceProvider {
/**
 * Unlike Minecraft's, stacks made by the default below keep only the top file.
 */
Map<ResourceLocation, Resource> m_214159_(String path, Predicate<ResourceLocation> filter);
// Every pack's file at each id, lowest pack first (as tags read them, each pack adding to the ones below).
default Map<ResourceLocation, List<Resource>> listResourceStacks(String path, Predicate<ResourceLocation> filter) { Map<ResourceLocation, List<Resource>> out = new java.util.TreeMap<>(); m_214159_(path, filter).forEach((id, resource) -> out.put(id, List.of(resource))); return out; }
enum Empty implements ResourceManager {
    INSTANCE;
    public Map<ResourceLocation, Resource> m_214159_(String path, Predicate<ResourceLocation> filter) { return Map.of(); }
    public Optional<Resource> m_213713_(ResourceLocation id) { return Optional.empty(); }
}
}
