// Stand-in for Minecraft's net.minecraft.nbt.ByteTag: only what this mod calls, with plain bodies.
package net.minecraft.nbt;

/**
 * Defines no equals or hashCode, unlike Minecraft, so two tags with the same byte are unequal.
 */
public class ByteTag extends NumericTag {
    private final byte data;
    private ByteTag(byte data) { this.data = data; }
    public static final ByteTag f_128259_ = new ByteTag((byte) 0);
    public static final ByteTag f_128260_ = new ByteTag((byte) 1);
    /**
     * Always makes a new tag; Minecraft hands out cached instances.
     */
    public static ByteTag m_128266_(byte v) { return new ByteTag(v); }
    public static ByteTag m_128273_(boolean v) { return v ? f_128260_ : f_128259_; }
    public static ByteTag valueOf(byte v) { return m_128266_(v); }
    public static ByteTag valueOf(boolean v) { return m_128273_(v); }
    @Override public void m_6434_(java.io.DataOutput out) throws java.io.IOException { out.writeByte(data); }
    @Override public byte m_7060_() { return TAG_BYTE; }
    @Override public ByteTag m_6426_() { return this; }
    @Override public long m_7046_() { return data; }
    @Override public int m_7047_() { return data; }
    @Override public short m_7053_() { return data; }
    @Override public byte m_7063_() { return data; }
    @Override public double m_7061_() { return data; }
    @Override public float m_7057_() { return data; }
    @Override public Number m_8103_() { return data; }
    @Override public String toString() { return data + "b"; }
}
