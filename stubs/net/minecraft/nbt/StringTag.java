// Stand-in for Minecraft's net.minecraft.nbt.StringTag: only what this mod calls, with plain bodies.
package net.minecraft.nbt;

public class StringTag implements Tag {
    private final String data;
    private StringTag(String data) { this.data = data; }
    public static StringTag m_129297_(String v) { return new StringTag(v); }
    public static StringTag valueOf(String v) { return m_129297_(v); }
    /**
     * Always uses double quotes; Minecraft switches to single quotes when a double quote appears
     * before any single quote.
     */
    public static String m_129303_(String s) { StringBuilder sb = new StringBuilder("\""); for (char c : s.toCharArray()) { if (c == '\\' || c == '"') sb.append('\\'); sb.append(c); } return sb.append('"').toString(); }
    @Override public void m_6434_(java.io.DataOutput out) throws java.io.IOException { out.writeUTF(data); }
    @Override public byte m_7060_() { return TAG_STRING; }
    @Override public int m_263179_() { return 36 + 2 * data.length(); }
    @Override public StringTag m_6426_() { return this; }
    @Override public String m_7916_() { return data; }
    @Override public boolean equals(Object o) { return this == o || o instanceof StringTag s && data.equals(s.data); }
    @Override public int hashCode() { return data.hashCode(); }
    @Override public String toString() { return m_129303_(data); }
}
