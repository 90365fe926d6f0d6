// Stand-in for Minecraft's net.minecraft.nbt.NbtOps: only what this mod calls, with plain bodies.
package net.minecraft.nbt;

import com.mojang.serialization.DynamicOps;
import java.util.Map;
import java.util.stream.Stream;

public class NbtOps implements com.mojang.serialization.DynamicOps<Tag> {
    public static final NbtOps f_128958_ = new NbtOps();
    protected NbtOps() {}
    public Tag empty() { return EndTag.f_128534_; }
    public Tag createNumeric(Number n) { return DoubleTag.m_128500_(n.doubleValue()); }
    public Tag createByte(byte b) { return ByteTag.m_128266_(b); }
    public Tag createShort(short s) { return ShortTag.m_129258_(s); }
    public Tag createInt(int i) { return IntTag.m_128679_(i); }
    public Tag createLong(long l) { return LongTag.m_128882_(l); }
    public Tag createFloat(float f) { return FloatTag.m_128566_(f); }
    public Tag createDouble(double d) { return DoubleTag.m_128500_(d); }
    public Tag createBoolean(boolean b) { return ByteTag.m_128273_(b); }
    public Tag createString(String s) { return StringTag.m_129297_(s); }
    /**
     * Always builds a ListTag and silently skips EndTags and elements of a mismatched type;
     * Minecraft turns a stream of all byte, int or long tags into the matching array tag and
     * throws on a mismatch.
     */
    public Tag createList(Stream<Tag> values) { ListTag l = new ListTag(); values.forEach(t -> l.m_7614_(l.size(), t)); return l; }
    public Tag createMap(Map<Tag, Tag> map) { CompoundTag c = new CompoundTag(); map.forEach((k, v) -> c.m_128365_(k.m_7916_(), v)); return c; }
    public <U> U convertTo(DynamicOps<U> out, Tag input) {
        if (input == null || input instanceof EndTag) return out.empty();
        if (input instanceof CompoundTag c) { Map<U, U> m = new java.util.LinkedHashMap<>(); for (String k : c.m_128431_()) m.put(out.createString(k), convertTo(out, c.m_128423_(k))); return out.createMap(m); }
        if (input instanceof CollectionTag<?> l) { java.util.List<U> r = new java.util.ArrayList<>(); for (Tag t : l) r.add(convertTo(out, t)); return out.createList(r.stream()); }
        if (input instanceof StringTag s) return out.createString(s.m_7916_());
        if (input instanceof ByteTag b) return out.createByte(b.m_7063_());
        if (input instanceof ShortTag s) return out.createShort(s.m_7053_());
        if (input instanceof IntTag i) return out.createInt(i.m_7047_());
        if (input instanceof LongTag l) return out.createLong(l.m_7046_());
        if (input instanceof FloatTag f) return out.createFloat(f.m_7057_());
        if (input instanceof DoubleTag d) return out.createDouble(d.m_7061_());
        return out.empty();
    }
    @Override public String toString() { return "NBT"; }
}
