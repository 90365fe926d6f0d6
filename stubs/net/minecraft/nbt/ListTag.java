// Stand-in for Minecraft's net.minecraft.nbt.ListTag: only what this mod calls, with plain bodies.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ListTag extends CollectionTag<Tag> {
    private final List<Tag> list;
    private byte type;
    public ListTag() { this(new ArrayList<>(), (byte) 0); }
    ListTag(List<Tag> list, byte type) { this.list = list; this.type = type; }
    @Override public void m_6434_(DataOutput out) throws IOException { type = list.isEmpty() ? 0 : list.get(0).m_7060_(); out.writeByte(type); out.writeInt(list.size()); for (Tag t : list) t.m_6434_(out); }
    @Override public byte m_7060_() { return TAG_LIST; }
    @Override public int m_263179_() { int i = 37 + 4 * list.size(); for (Tag t : list) i += t.m_263179_(); return i; }
    @Override public byte m_7264_() { return type; }
    public byte getElementType() { return m_7264_(); }
    private boolean accepts(Tag tag) { if (tag.m_7060_() == 0) return false; if (type == 0) { type = tag.m_7060_(); return true; } return type == tag.m_7060_(); }
    @Override public int size() { return list.size(); }
    @Override public Tag get(int i) { return list.get(i); }
    @Override public Tag set(int i, Tag tag) { Tag old = list.get(i); if (!m_7615_(i, tag)) throw new UnsupportedOperationException(String.format("Trying to add tag of type %d to list of %d", tag.m_7060_(), type)); return old; }
    @Override public void add(int i, Tag tag) { if (!m_7614_(i, tag)) throw new UnsupportedOperationException(String.format("Trying to add tag of type %d to list of %d", tag.m_7060_(), type)); }
    @Override public Tag remove(int i) { Tag old = list.remove(i); if (list.isEmpty()) type = 0; return old; }
    @Override public boolean m_7615_(int i, Tag tag) { if (accepts(tag)) { list.set(i, tag); return true; } return false; }
    @Override public boolean m_7614_(int i, Tag tag) { if (accepts(tag)) { list.add(i, tag); return true; } return false; }
    @Override public void clear() { list.clear(); type = 0; }
    public CompoundTag m_128728_(int i) { return i >= 0 && i < list.size() && list.get(i) instanceof CompoundTag c ? c : new CompoundTag(); }
    /**
     * Any numeric tag is read here, with a long or double cut down to int; Minecraft's getInt
     * returns 0 unless the element is an IntTag.
     */
    public int m_128763_(int i) { return i >= 0 && i < list.size() && list.get(i) instanceof NumericTag n ? n.m_7047_() : 0; }
    public String m_128778_(int i) { if (i < 0 || i >= list.size()) return ""; Tag t = list.get(i); return t instanceof StringTag ? t.m_7916_() : t.toString(); }
    public CompoundTag getCompound(int i) { return m_128728_(i); }
    public String getString(int i) { return m_128778_(i); }
    public int getInt(int i) { return m_128763_(i); }
    @Override public ListTag m_6426_() { List<Tag> copy = new ArrayList<>(); for (Tag t : list) copy.add(t.m_6426_()); return new ListTag(copy, type); }
    @Override public ListTag copy() { return m_6426_(); }
    @Override public boolean equals(Object o) { return this == o || o instanceof ListTag l && list.equals(l.list); }
    @Override public int hashCode() { return list.hashCode(); }
    @Override public String toString() { StringBuilder sb = new StringBuilder("["); for (int i = 0; i < list.size(); i++) { if (i > 0) sb.append(','); sb.append(list.get(i)); } return sb.append(']').toString(); }
}
