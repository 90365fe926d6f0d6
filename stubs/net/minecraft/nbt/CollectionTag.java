// Stand-in for Minecraft's net.minecraft.nbt.CollectionTag: only what this mod calls, with plain bodies.
package net.minecraft.nbt;

public abstract class CollectionTag<T extends Tag> extends java.util.AbstractList<T> implements Tag {
    public abstract T set(int index, T tag);
    public abstract void add(int index, T tag);
    public abstract T remove(int index);
    public abstract boolean m_7615_(int index, Tag tag);
    public abstract boolean m_7614_(int index, Tag tag);
    public abstract byte m_7264_();
}
