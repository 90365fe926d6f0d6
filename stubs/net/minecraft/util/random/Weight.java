// Stand-in for Minecraft's net.minecraft.util.random.Weight: only what this mod calls, with plain bodies.
package net.minecraft.util.random;

public class Weight {
    private final int value;
    private Weight(int value) { this.value = value; }
    public static Weight m_146282_(int value) { return new Weight(value); }
    public int m_146281_() { return value; }
    @Override public boolean equals(Object o) { return this == o || o instanceof Weight w && w.value == value; }
    @Override public int hashCode() { return value; }
    @Override public String toString() { return Integer.toString(value); }
}
