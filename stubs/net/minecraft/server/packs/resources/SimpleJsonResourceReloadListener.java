// Stand-in for Minecraft's net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener: only what this mod calls, with plain bodies.
package net.minecraft.server.packs.resources;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.profiling.ProfilerFiller;

public abstract class SimpleJsonResourceReloadListener extends SimplePreparableReloadListener<java.util.Map<net.minecraft.resources.ResourceLocation, com.google.gson.JsonElement>> {
    private final Gson gson;
    private final String directory;
    public SimpleJsonResourceReloadListener(Gson gson, String directory) { this.gson = gson; this.directory = directory; }
    @Override protected Map<ResourceLocation, JsonElement> m_5944_(ResourceManager manager, ProfilerFiller profiler) {
        Map<ResourceLocation, JsonElement> result = new HashMap<>();
        for (Map.Entry<ResourceLocation, Resource> e : manager.m_214159_(directory, id -> id.m_135815_().endsWith(".json")).entrySet()) {
            ResourceLocation file = e.getKey(); String path = file.m_135815_();
            ResourceLocation id = new ResourceLocation(file.m_135827_(), path.substring(directory.length() + 1, path.length() - ".json".length()));
            try (Reader reader = e.getValue().m_215508_()) {
                JsonElement json = gson.fromJson(reader, JsonElement.class);
                if (result.putIfAbsent(id, json) != null) throw new IllegalStateException("Duplicate data file ignored with ID " + id);
            } catch (IOException | JsonParseException | IllegalArgumentException ex) { org.slf4j.LoggerFactory.getLogger(SimpleJsonResourceReloadListener.class).error("Couldn't parse data file {} from {}", id, file, ex); }
        }
        return result;
    }
    @Override protected void m_5787_(Map<ResourceLocation, JsonElement> prepared, ResourceManager manager, ProfilerFiller profiler) { apply(prepared, manager, profiler); }
    /**
     * Does nothing unless overridden; in Minecraft this apply step is abstract, so each subclass
     * must supply it.
     */
    protected void apply(Map<ResourceLocation, JsonElement> prepared, ResourceManager manager, ProfilerFiller profiler) {}
}
