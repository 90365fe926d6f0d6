// Stand-in for Minecraft's net.minecraft.server.packs.resources.ResourceManager: only what this mod calls, with plain bodies.
package net.minecraft.server.packs.resources;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import net.minecraft.resources.ResourceLocation;

public interface ResourceManager extends ResourceProvider {
Map<ResourceLocation, Resource> m_214159_(String path, Predicate<ResourceLocation> filter);
enum Empty implements ResourceManager {
    INSTANCE;
    public Map<ResourceLocation, Resource> m_214159_(String path, Predicate<ResourceLocation> filter) { return Map.of(); }
    public Optional<Resource> m_213713_(ResourceLocation id) { return Optional.empty(); }
}
}
