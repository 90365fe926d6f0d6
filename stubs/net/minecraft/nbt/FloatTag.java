// Stand-in for Minecraft's net.minecraft.nbt.FloatTag: only what this mod calls, with plain bodies.
package net.minecraft.nbt;

/**
 * Defines no equals or hashCode, unlike Minecraft, so equal values compare unequal.
 */
public class FloatTag extends NumericTag {
    private final float data;
    private FloatTag(float data) { this.data = data; }
    public static FloatTag m_128566_(float v) { return new FloatTag(v); }
    @Override public void m_6434_(java.io.DataOutput out) throws java.io.IOException { out.writeFloat(data); }
    @Override public byte m_7060_() { return TAG_FLOAT; }
    @Override public FloatTag m_6426_() { return this; }
    @Override public long m_7046_() { return (long) data; }
    @Override public int m_7047_() { return (int) Math.floor(data); }
    @Override public short m_7053_() { return (short) m_7047_(); }
    @Override public byte m_7063_() { return (byte) m_7047_(); }
    @Override public double m_7061_() { return data; }
    @Override public float m_7057_() { return data; }
    @Override public Number m_8103_() { return data; }
    @Override public String toString() { return data + "f"; }
}
