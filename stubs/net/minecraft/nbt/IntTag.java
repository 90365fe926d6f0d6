// Stand-in for Minecraft's net.minecraft.nbt.IntTag: only what this mod calls, with plain bodies.
package net.minecraft.nbt;

/**
 * Defines no equals or hashCode, unlike Minecraft, so equal ints compare unequal.
 */
public class IntTag extends NumericTag {
    private final int data;
    private IntTag(int data) { this.data = data; }
    /**
     * Always makes a new tag; Minecraft caches small values.
     */
    public static IntTag m_128679_(int v) { return new IntTag(v); }
    public static IntTag valueOf(int v) { return m_128679_(v); }
    @Override public void m_6434_(java.io.DataOutput out) throws java.io.IOException { out.writeInt(data); }
    @Override public byte m_7060_() { return TAG_INT; }
    @Override public IntTag m_6426_() { return this; }
    @Override public long m_7046_() { return data; }
    @Override public int m_7047_() { return data; }
    @Override public short m_7053_() { return (short) data; }
    @Override public byte m_7063_() { return (byte) data; }
    @Override public double m_7061_() { return data; }
    @Override public float m_7057_() { return data; }
    @Override public Number m_8103_() { return data; }
    @Override public String toString() { return String.valueOf(data); }
}
