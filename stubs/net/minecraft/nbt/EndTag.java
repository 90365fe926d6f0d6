// Stand-in for Minecraft's net.minecraft.nbt.EndTag: only what this mod calls, with plain bodies.
package net.minecraft.nbt;

public class EndTag implements Tag {
    public static final EndTag f_128534_ = new EndTag();
    private EndTag() {}
    @Override public void m_6434_(java.io.DataOutput out) {}
    @Override public byte m_7060_() { return TAG_END; }
    @Override public EndTag m_6426_() { return this; }
    @Override public String toString() { return "END"; }
}
