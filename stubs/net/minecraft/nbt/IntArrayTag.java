// Stand-in for Minecraft's net.minecraft.nbt.IntArrayTag: only what this mod calls, with plain bodies.
package net.minecraft.nbt;

/**
 * Sizes as Tag's default 8 bytes; Minecraft counts 24 plus 4 per element.
 */
public class IntArrayTag extends CollectionTag<IntTag> {
    private int[] data;
    public IntArrayTag(int[] data) { this.data = data; }
    public int[] m_128648_() { return data; }
    @Override public void m_6434_(java.io.DataOutput out) throws java.io.IOException { out.writeInt(data.length); for (int v : data) out.writeInt(v); }
    @Override public byte m_7060_() { return TAG_INT_ARRAY; }
    @Override public byte m_7264_() { return TAG_INT; }
    @Override public IntArrayTag m_6426_() { return new IntArrayTag(data.clone()); }
    @Override public int size() { return data.length; }
    @Override public IntTag get(int i) { return IntTag.m_128679_(data[i]); }
    @Override public IntTag set(int i, IntTag t) { int old = data[i]; data[i] = t.m_7047_(); return IntTag.m_128679_(old); }
    @Override public void add(int i, IntTag t) { int[] n = new int[data.length + 1]; System.arraycopy(data, 0, n, 0, i); n[i] = t.m_7047_(); System.arraycopy(data, i, n, i + 1, data.length - i); data = n; }
    @Override public IntTag remove(int i) { int old = data[i]; int[] n = new int[data.length - 1]; System.arraycopy(data, 0, n, 0, i); System.arraycopy(data, i + 1, n, i, data.length - i - 1); data = n; return IntTag.m_128679_(old); }
    @Override public boolean m_7615_(int i, Tag t) { if (t instanceof NumericTag n) { data[i] = n.m_7047_(); return true; } return false; }
    @Override public boolean m_7614_(int i, Tag t) { if (t instanceof NumericTag n) { add(i, IntTag.m_128679_(n.m_7047_())); return true; } return false; }
    @Override public boolean equals(Object o) { return this == o || o instanceof IntArrayTag a && java.util.Arrays.equals(data, a.data); }
    @Override public int hashCode() { return java.util.Arrays.hashCode(data); }
    @Override public String toString() { StringBuilder sb = new StringBuilder("[I;"); for (int i = 0; i < data.length; i++) { if (i > 0) sb.append(','); sb.append(data[i]); } return sb.append(']').toString(); }
}
