// Stand-in for Minecraft's net.minecraft.nbt.NbtIo: only what this mod calls, with plain bodies.
package net.minecraft.nbt;

import java.io.*;
import java.util.zip.GZIPOutputStream;

public class NbtIo {
    public static void m_128941_(CompoundTag tag, DataOutput out) throws IOException { out.writeByte(tag.m_7060_()); out.writeUTF(""); tag.m_6434_(out); }
    public static void m_128947_(CompoundTag tag, OutputStream out) throws IOException { DataOutputStream data = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(out))); m_128941_(tag, data); data.close(); }
    public static CompoundTag m_128928_(DataInput in) throws IOException { byte type = in.readByte(); if (type != Tag.TAG_COMPOUND) throw new IOException("Root tag must be a named compound tag"); in.readUTF(); return (CompoundTag) read(type, in, 0); }
    private static Tag read(byte type, DataInput in, int depth) throws IOException {
        if (depth > 512) throw new IOException("Tried to read NBT tag with too high complexity, depth > 512");
        switch (type) {
            case Tag.TAG_END: return EndTag.f_128534_;
            case Tag.TAG_BYTE: return ByteTag.m_128266_(in.readByte());
            case Tag.TAG_SHORT: return ShortTag.m_129258_(in.readShort());
            case Tag.TAG_INT: return IntTag.m_128679_(in.readInt());
            case Tag.TAG_LONG: return LongTag.m_128882_(in.readLong());
            case Tag.TAG_FLOAT: return FloatTag.m_128566_(in.readFloat());
            case Tag.TAG_DOUBLE: return DoubleTag.m_128500_(in.readDouble());
            case Tag.TAG_BYTE_ARRAY: { byte[] a = new byte[in.readInt()]; in.readFully(a); return new ByteArrayTag(a); }
            case Tag.TAG_STRING: return StringTag.m_129297_(in.readUTF());
            // A list header that names the end type with a nonzero count fails in ListTag.add with
            // UnsupportedOperationException; Minecraft throws Missing type on ListTag. An empty
            // list read here also loses its declared element type, which Minecraft keeps.
            case Tag.TAG_LIST: { byte t = in.readByte(); int n = in.readInt(); ListTag l = new ListTag(); for (int i = 0; i < n; i++) l.add(read(t, in, depth + 1)); return l; }
            case Tag.TAG_COMPOUND: { CompoundTag c = new CompoundTag(); byte t; while ((t = in.readByte()) != Tag.TAG_END) { String k = in.readUTF(); c.m_128365_(k, read(t, in, depth + 1)); } return c; }
            case Tag.TAG_INT_ARRAY: { int[] a = new int[in.readInt()]; for (int i = 0; i < a.length; i++) a[i] = in.readInt(); return new IntArrayTag(a); }
            case Tag.TAG_LONG_ARRAY: { long[] a = new long[in.readInt()]; for (int i = 0; i < a.length; i++) a[i] = in.readLong(); return new LongArrayTag(a); }
            default: throw new IOException("Invalid tag id: " + type);
        }
    }
}
