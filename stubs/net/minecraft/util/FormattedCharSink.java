// Stand-in for Minecraft's net.minecraft.util.FormattedCharSink: only what this mod calls, with plain bodies.
package net.minecraft.util;

public interface FormattedCharSink {
boolean m_6411_(int index, net.minecraft.network.chat.Style style, int codePoint);
}
