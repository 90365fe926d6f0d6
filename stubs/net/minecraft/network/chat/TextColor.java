// Stand-in for Minecraft's net.minecraft.network.chat.TextColor: only what this mod calls, with plain bodies.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public class TextColor {
    private final int value;
    private final String name;
    private TextColor(int value, String name) { this.value = value; this.name = name; }
    private TextColor(int value) { this(value, null); }
    /**
     * Makes a fresh instance on each call, where Minecraft returns a shared one from a table keyed
     * by formatting.
     */
    public static TextColor m_131270_(ChatFormatting f) { return f.m_126665_() == null ? null : new TextColor(f.m_126665_(), f.m_126666_()); }
    public static TextColor m_131266_(int value) { return new TextColor(value); }
    public String m_131274_() { return name != null ? name : String.format(java.util.Locale.ROOT, "#%06X", value); }
    @Override public boolean equals(Object o) { return this == o || o instanceof TextColor t && value == t.value; }
    @Override public int hashCode() { return Integer.hashCode(value); }
    @Override public String toString() { return m_131274_(); }
}
