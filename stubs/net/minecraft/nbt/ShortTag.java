// Stand-in for Minecraft's net.minecraft.nbt.ShortTag: only what this mod calls, with plain bodies.
package net.minecraft.nbt;

public class ShortTag extends NumericTag {
    private final short data;
    private ShortTag(short data) { this.data = data; }
    /**
     * Always allocates a new tag; Minecraft reuses shared instances for -128 to 1024.
     */
    public static ShortTag m_129258_(short v) { return new ShortTag(v); }
    @Override public void m_6434_(java.io.DataOutput out) throws java.io.IOException { out.writeShort(data); }
    @Override public byte m_7060_() { return TAG_SHORT; }
    @Override public ShortTag m_6426_() { return this; }
    @Override public long m_7046_() { return data; }
    @Override public int m_7047_() { return data; }
    @Override public short m_7053_() { return data; }
    @Override public byte m_7063_() { return (byte) data; }
    @Override public double m_7061_() { return data; }
    @Override public float m_7057_() { return data; }
    @Override public Number m_8103_() { return data; }
    @Override public String toString() { return data + "s"; }
}
