// Stand-in for Minecraft's net.minecraft.WorldVersion: only what this mod calls, with plain bodies.
package net.minecraft;

public interface WorldVersion {
DataVersion m_183476_();
record DataVersion(int m_193006_) {}
}
