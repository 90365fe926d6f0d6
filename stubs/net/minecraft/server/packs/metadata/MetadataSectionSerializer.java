// Stand-in for Minecraft's net.minecraft.server.packs.metadata.MetadataSectionSerializer: only what this mod calls, with plain bodies.
package net.minecraft.server.packs.metadata;

public interface MetadataSectionSerializer<T> {
String m_7991_();
T m_6322_(com.google.gson.JsonObject json);
}
