// Stand-in for Minecraft's net.minecraft.nbt.LongTag: only what this mod calls, with plain bodies.
package net.minecraft.nbt;

public class LongTag extends NumericTag {
    private final long data;
    private LongTag(long data) { this.data = data; }
    /**
     * Always allocates a new tag; Minecraft hands out shared instances for -128 to 1024.
     */
    public static LongTag m_128882_(long v) { return new LongTag(v); }
    public static LongTag valueOf(long v) { return m_128882_(v); }
    @Override public void m_6434_(java.io.DataOutput out) throws java.io.IOException { out.writeLong(data); }
    @Override public byte m_7060_() { return TAG_LONG; }
    @Override public LongTag m_6426_() { return this; }
    @Override public long m_7046_() { return data; }
    @Override public int m_7047_() { return (int) data; }
    @Override public short m_7053_() { return (short) data; }
    @Override public byte m_7063_() { return (byte) data; }
    @Override public double m_7061_() { return data; }
    @Override public float m_7057_() { return data; }
    @Override public Number m_8103_() { return data; }
    @Override public String toString() { return data + "L"; }
}
