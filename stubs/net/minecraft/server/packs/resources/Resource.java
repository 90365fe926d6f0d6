// Stand-in for Minecraft's net.minecraft.server.packs.resources.Resource: only what this mod calls, with plain bodies.
package net.minecraft.server.packs.resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Holds only a pack id and a stream supplier; Minecraft's Resource also carries its pack metadata.
 */
public class Resource {
    private final String sourcePackId;
    private final IoSupplier<InputStream> streamSupplier;
    public Resource(String sourcePackId, IoSupplier<InputStream> streamSupplier) { this.sourcePackId = sourcePackId; this.streamSupplier = streamSupplier; }
    public Resource(net.minecraft.server.packs.PackResources source, IoSupplier<InputStream> streamSupplier) { this(source.m_5542_(), streamSupplier); }
    public InputStream m_215507_() throws IOException { return streamSupplier.m_247737_(); }
    public InputStream open() throws IOException { return m_215507_(); }
    public BufferedReader m_215508_() throws IOException { return new BufferedReader(new InputStreamReader(m_215507_(), StandardCharsets.UTF_8)); }
}
