// Stand-in for Minecraft's net.minecraft.nbt.LongArrayTag: only what this mod calls, with plain bodies.
package net.minecraft.nbt;

/**
 * No sizeInBytes override here, so the Tag stub's default of 8 applies; Minecraft counts 24 plus 8
 * per element.
 */
public class LongArrayTag extends CollectionTag<LongTag> {
    private long[] data;
    public LongArrayTag(long[] data) { this.data = data; }
    public long[] m_128851_() { return data; }
    @Override public void m_6434_(java.io.DataOutput out) throws java.io.IOException { out.writeInt(data.length); for (long v : data) out.writeLong(v); }
    @Override public byte m_7060_() { return TAG_LONG_ARRAY; }
    @Override public byte m_7264_() { return TAG_LONG; }
    @Override public LongArrayTag m_6426_() { return new LongArrayTag(data.clone()); }
    @Override public int size() { return data.length; }
    @Override public LongTag get(int i) { return LongTag.m_128882_(data[i]); }
    @Override public LongTag set(int i, LongTag t) { long old = data[i]; data[i] = t.m_7046_(); return LongTag.m_128882_(old); }
    @Override public void add(int i, LongTag t) { long[] n = new long[data.length + 1]; System.arraycopy(data, 0, n, 0, i); n[i] = t.m_7046_(); System.arraycopy(data, i, n, i + 1, data.length - i); data = n; }
    @Override public LongTag remove(int i) { long old = data[i]; long[] n = new long[data.length - 1]; System.arraycopy(data, 0, n, 0, i); System.arraycopy(data, i + 1, n, i, data.length - i - 1); data = n; return LongTag.m_128882_(old); }
    @Override public boolean m_7615_(int i, Tag t) { if (t instanceof NumericTag n) { data[i] = n.m_7046_(); return true; } return false; }
    @Override public boolean m_7614_(int i, Tag t) { if (t instanceof NumericTag n) { add(i, LongTag.m_128882_(n.m_7046_())); return true; } return false; }
    @Override public boolean equals(Object o) { return this == o || o instanceof LongArrayTag a && java.util.Arrays.equals(data, a.data); }
    @Override public int hashCode() { return java.util.Arrays.hashCode(data); }
    @Override public String toString() { StringBuilder sb = new StringBuilder("[L;"); for (int i = 0; i < data.length; i++) { if (i > 0) sb.append(','); sb.append(data[i]).append('L'); } return sb.append(']').toString(); }
}
