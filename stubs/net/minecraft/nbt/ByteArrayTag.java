// Stand-in for Minecraft's net.minecraft.nbt.ByteArrayTag: only what this mod calls, with plain bodies.
package net.minecraft.nbt;

public class ByteArrayTag extends CollectionTag<ByteTag> {
    private byte[] data;
    public ByteArrayTag(byte[] data) { this.data = data; }
    public byte[] m_128227_() { return data; }
    @Override public void m_6434_(java.io.DataOutput out) throws java.io.IOException { out.writeInt(data.length); out.write(data); }
    @Override public byte m_7060_() { return TAG_BYTE_ARRAY; }
    @Override public byte m_7264_() { return TAG_BYTE; }
    @Override public ByteArrayTag m_6426_() { return new ByteArrayTag(data.clone()); }
    @Override public int size() { return data.length; }
    @Override public ByteTag get(int i) { return ByteTag.m_128266_(data[i]); }
    @Override public ByteTag set(int i, ByteTag t) { byte old = data[i]; data[i] = t.m_7063_(); return ByteTag.m_128266_(old); }
    @Override public void add(int i, ByteTag t) { byte[] n = new byte[data.length + 1]; System.arraycopy(data, 0, n, 0, i); n[i] = t.m_7063_(); System.arraycopy(data, i, n, i + 1, data.length - i); data = n; }
    @Override public ByteTag remove(int i) { byte old = data[i]; byte[] n = new byte[data.length - 1]; System.arraycopy(data, 0, n, 0, i); System.arraycopy(data, i + 1, n, i, data.length - i - 1); data = n; return ByteTag.m_128266_(old); }
    @Override public boolean m_7615_(int i, Tag t) { if (t instanceof NumericTag n) { data[i] = n.m_7063_(); return true; } return false; }
    @Override public boolean m_7614_(int i, Tag t) { if (t instanceof NumericTag n) { add(i, ByteTag.m_128266_(n.m_7063_())); return true; } return false; }
    @Override public boolean equals(Object o) { return this == o || o instanceof ByteArrayTag a && java.util.Arrays.equals(data, a.data); }
    @Override public int hashCode() { return java.util.Arrays.hashCode(data); }
    @Override public String toString() { StringBuilder sb = new StringBuilder("[B;"); for (int i = 0; i < data.length; i++) { if (i > 0) sb.append(','); sb.append(data[i]).append('B'); } return sb.append(']').toString(); }
}
