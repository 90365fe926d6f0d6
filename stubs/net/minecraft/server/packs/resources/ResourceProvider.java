// Stand-in for Minecraft's net.minecraft.server.packs.resources.ResourceProvider: only what this mod calls, with plain bodies.
package net.minecraft.server.packs.resources;

import java.io.FileNotFoundException;
import java.util.Optional;
import net.minecraft.resources.ResourceLocation;

public interface ResourceProvider {
Optional<Resource> m_213713_(ResourceLocation id);
default Resource m_215593_(ResourceLocation id) throws FileNotFoundException { return m_213713_(id).orElseThrow(() -> new FileNotFoundException(id.toString())); }
default Resource getResourceOrThrow(ResourceLocation id) throws FileNotFoundException { return m_215593_(id); }
}
