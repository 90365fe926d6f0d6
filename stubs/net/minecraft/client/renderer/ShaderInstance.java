// Stand-in for Minecraft's net.minecraft.client.renderer.ShaderInstance: only what this mod calls, with plain bodies.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.vertex.VertexFormat;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;

public class ShaderInstance implements AutoCloseable {
    private final String name;
    private final VertexFormat vertexFormat;
    private final Map<String, Uniform> uniforms = new HashMap<>();

    public ShaderInstance(ResourceProvider provider, ResourceLocation location, VertexFormat format) throws IOException { this.name = location.toString(); this.vertexFormat = format; }
    public ShaderInstance(ResourceProvider provider, String name, VertexFormat format) throws IOException { this.name = name; this.vertexFormat = format; }

    /**
     * Any name gives a cached new Uniform here; Minecraft returns null for names the shader does
     * not define.
     */
    public Uniform m_173356_(String name) { return uniforms.computeIfAbsent(name, n -> new Uniform()); }
    @Override public void close() { }
}
