// Stand-in for Minecraft's net.minecraft.nbt.NumericTag: only what this mod calls, with plain bodies.
package net.minecraft.nbt;

public abstract class NumericTag implements Tag {
    public abstract long m_7046_();
    public abstract int m_7047_();
    public abstract short m_7053_();
    public abstract byte m_7063_();
    public abstract double m_7061_();
    public abstract float m_7057_();
    public abstract Number m_8103_();
    public long getAsLong() { return m_7046_(); }
    public int getAsInt() { return m_7047_(); }
    public double getAsDouble() { return m_7061_(); }
    public float getAsFloat() { return m_7057_(); }
    /**
     * Boxed equals: NaN equals NaN and 0.0 differs from -0.0; Minecraft compares with ==.
     */
    @Override public boolean equals(Object o) { return this == o || o != null && o.getClass() == getClass() && ((NumericTag) o).m_8103_().equals(m_8103_()); }
    @Override public int hashCode() { return m_8103_().hashCode(); }
    @Override public String m_7916_() { return toString(); }
}
