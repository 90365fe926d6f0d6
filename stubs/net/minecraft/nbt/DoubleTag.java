// Stand-in for Minecraft's net.minecraft.nbt.DoubleTag: only what this mod calls, with plain bodies.
package net.minecraft.nbt;

/**
 * Defines no equals or hashCode, unlike Minecraft, so equal values compare unequal.
 */
public class DoubleTag extends NumericTag {
    private final double data;
    private DoubleTag(double data) { this.data = data; }
    public static DoubleTag m_128500_(double v) { return new DoubleTag(v); }
    public static DoubleTag valueOf(double v) { return m_128500_(v); }
    @Override public void m_6434_(java.io.DataOutput out) throws java.io.IOException { out.writeDouble(data); }
    @Override public byte m_7060_() { return TAG_DOUBLE; }
    @Override public DoubleTag m_6426_() { return this; }
    @Override public long m_7046_() { return (long) Math.floor(data); }
    @Override public int m_7047_() { return (int) Math.floor(data); }
    @Override public short m_7053_() { return (short) m_7047_(); }
    @Override public byte m_7063_() { return (byte) m_7047_(); }
    @Override public double m_7061_() { return data; }
    @Override public float m_7057_() { return (float) data; }
    @Override public Number m_8103_() { return data; }
    @Override public String toString() { return data + "d"; }
}
