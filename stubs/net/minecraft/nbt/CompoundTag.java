// Stand-in for Minecraft's net.minecraft.nbt.CompoundTag: only what this mod calls, with plain bodies.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.*;

public class CompoundTag implements Tag {
    private final Map<String, Tag> tags;
    public CompoundTag() { this(new HashMap<>()); }
    protected CompoundTag(Map<String, Tag> tags) { this.tags = tags; }
    @Override public void m_6434_(DataOutput out) throws IOException { for (Map.Entry<String, Tag> e : tags.entrySet()) { out.writeByte(e.getValue().m_7060_()); if (e.getValue().m_7060_() != 0) { out.writeUTF(e.getKey()); e.getValue().m_6434_(out); } } out.writeByte(0); }
    @Override public byte m_7060_() { return TAG_COMPOUND; }
    @Override public int m_263179_() { int i = 48; for (Map.Entry<String, Tag> e : tags.entrySet()) i += 28 + 2 * e.getKey().length() + 36 + e.getValue().m_263179_(); return i; }
    @Override public CompoundTag m_6426_() { Map<String, Tag> m = new HashMap<>(); tags.forEach((k, v) -> m.put(k, v.m_6426_())); return new CompoundTag(m); }
    @Override public CompoundTag copy() { return m_6426_(); }
    public Set<String> m_128431_() { return tags.keySet(); }
    public int m_128440_() { return tags.size(); }
    public int size() { return m_128440_(); }
    public boolean m_128456_() { return tags.isEmpty(); }
    public boolean isEmpty() { return m_128456_(); }
    public Tag m_128365_(String key, Tag value) { if (value == null) throw new NullPointerException("Invalid null NBT value with key " + key); return tags.put(key, value); }
    public Tag put(String key, Tag value) { return m_128365_(key, value); }
    public void m_128344_(String key, byte v) { tags.put(key, ByteTag.m_128266_(v)); }
    public void m_128376_(String key, short v) { tags.put(key, ShortTag.m_129258_(v)); }
    public void m_128405_(String key, int v) { tags.put(key, IntTag.m_128679_(v)); }
    public void m_128356_(String key, long v) { tags.put(key, LongTag.m_128882_(v)); }
    public void m_128350_(String key, float v) { tags.put(key, FloatTag.m_128566_(v)); }
    public void m_128347_(String key, double v) { tags.put(key, DoubleTag.m_128500_(v)); }
    public void m_128359_(String key, String v) { tags.put(key, StringTag.m_129297_(v)); }
    public void m_128379_(String key, boolean v) { tags.put(key, ByteTag.m_128273_(v)); }
    public void m_128382_(String key, byte[] v) { tags.put(key, new ByteArrayTag(v)); }
    public void m_128385_(String key, int[] v) { tags.put(key, new IntArrayTag(v)); }
    public void m_128388_(String key, long[] v) { tags.put(key, new LongArrayTag(v)); }
    public void m_128362_(String key, UUID id) { tags.put(key, NbtUtils.m_129226_(id)); }
    public void putInt(String key, int v) { m_128405_(key, v); }
    public void putString(String key, String v) { m_128359_(key, v); }
    public void putBoolean(String key, boolean v) { m_128379_(key, v); }
    public void putLong(String key, long v) { m_128356_(key, v); }
    public void putFloat(String key, float v) { m_128350_(key, v); }
    public Tag m_128423_(String key) { return tags.get(key); }
    public Tag get(String key) { return m_128423_(key); }
    public byte m_128435_(String key) { Tag t = tags.get(key); return t == null ? 0 : t.m_7060_(); }
    public boolean m_128441_(String key) { return tags.containsKey(key); }
    public boolean contains(String key) { return m_128441_(key); }
    public boolean m_128425_(String key, int type) { byte t = m_128435_(key); return t == type || type == TAG_ANY_NUMERIC && t >= TAG_BYTE && t <= TAG_DOUBLE; }
    public boolean contains(String key, int type) { return m_128425_(key, type); }
    public boolean m_128403_(String key) { Tag t = tags.get(key); return t instanceof IntArrayTag a && a.m_128648_().length == 4; }
    public UUID m_128342_(String key) { return NbtUtils.m_129233_(tags.get(key)); }
    public UUID getUUID(String key) { return m_128342_(key); }
    private NumericTag num(String key) { return tags.get(key) instanceof NumericTag n ? n : null; }
    public byte m_128445_(String key) { NumericTag n = num(key); return n == null ? 0 : n.m_7063_(); }
    public short m_128448_(String key) { NumericTag n = num(key); return n == null ? 0 : n.m_7053_(); }
    public int m_128451_(String key) { NumericTag n = num(key); return n == null ? 0 : n.m_7047_(); }
    public long m_128454_(String key) { NumericTag n = num(key); return n == null ? 0L : n.m_7046_(); }
    public float m_128457_(String key) { NumericTag n = num(key); return n == null ? 0F : n.m_7057_(); }
    public double m_128459_(String key) { NumericTag n = num(key); return n == null ? 0D : n.m_7061_(); }
    public boolean m_128471_(String key) { return m_128445_(key) != 0; }
    public String m_128461_(String key) { Tag t = tags.get(key); return t instanceof StringTag ? t.m_7916_() : ""; }
    public byte[] m_128463_(String key) { return tags.get(key) instanceof ByteArrayTag a ? a.m_128227_() : new byte[0]; }
    public int[] m_128465_(String key) { return tags.get(key) instanceof IntArrayTag a ? a.m_128648_() : new int[0]; }
    public long[] m_128467_(String key) { return tags.get(key) instanceof LongArrayTag a ? a.m_128851_() : new long[0]; }
    public CompoundTag m_128469_(String key) { return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag(); }
    public ListTag m_128437_(String key, int type) { Tag t = tags.get(key); if (t instanceof ListTag l && (l.isEmpty() || l.m_7264_() == type)) return l; return new ListTag(); }
    public int getInt(String key) { return m_128451_(key); }
    public long getLong(String key) { return m_128454_(key); }
    public float getFloat(String key) { return m_128457_(key); }
    public byte getByte(String key) { return m_128445_(key); }
    public boolean getBoolean(String key) { return m_128471_(key); }
    public String getString(String key) { return m_128461_(key); }
    public CompoundTag getCompound(String key) { return m_128469_(key); }
    public ListTag getList(String key, int type) { return m_128437_(key, type); }
    public void m_128473_(String key) { tags.remove(key); }
    public void remove(String key) { m_128473_(key); }
    public CompoundTag m_128391_(CompoundTag other) { for (String k : other.tags.keySet()) { Tag v = other.tags.get(k); if (v instanceof CompoundTag c && tags.get(k) instanceof CompoundTag mine) mine.m_128391_(c); else tags.put(k, v.m_6426_()); } return this; }
    public CompoundTag merge(CompoundTag other) { return m_128391_(other); }
    /**
     * Entry values are compared with their own equals, which the numeric tags here don't define,
     * so compounds holding equal numbers compare unequal, unlike in Minecraft.
     */
    @Override public boolean equals(Object o) { return this == o || o instanceof CompoundTag c && tags.equals(c.tags); }
    @Override public int hashCode() { return tags.hashCode(); }
    @Override public String toString() { StringBuilder sb = new StringBuilder("{"); List<String> keys = new ArrayList<>(tags.keySet()); Collections.sort(keys); for (String k : keys) { if (sb.length() > 1) sb.append(','); sb.append(StringTag.m_129303_(k).equals("\"" + k + "\"") && k.matches("[A-Za-z0-9._+-]+") ? k : StringTag.m_129303_(k)).append(':').append(tags.get(k)); } return sb.append('}').toString(); }
}
