// Stand-in for Minecraft's net.minecraft.util.StringRepresentable: only what this mod calls, with plain bodies.
package net.minecraft.util;

public interface StringRepresentable {
String m_7912_();
}
