// Stand-in for Minecraft's net.minecraft.server.packs.resources.IoSupplier: only what this mod calls, with plain bodies.
package net.minecraft.server.packs.resources;

public interface IoSupplier<T> {
T m_247737_() throws java.io.IOException;
}
