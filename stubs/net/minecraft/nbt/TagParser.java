// Stand-in for Minecraft's net.minecraft.nbt.TagParser: only what this mod calls, with plain bodies.
package net.minecraft.nbt;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.List;

public class TagParser {
    private final StringReader reader;
    public TagParser(StringReader reader) { this.reader = reader; }
    public static CompoundTag m_129359_(String text) throws CommandSyntaxException { TagParser p = new TagParser(new StringReader(text)); CompoundTag tag = p.m_129373_(); p.reader.skipWhitespace(); if (p.reader.canRead()) throw p.error("Unexpected trailing data"); return tag; }
    private CommandSyntaxException error(String msg) { return new CommandSyntaxException(new LiteralMessage(msg), reader.getString(), reader.getCursor()); }
    public CompoundTag m_129373_() throws CommandSyntaxException {
        expect('{'); CompoundTag tag = new CompoundTag(); reader.skipWhitespace();
        while (reader.canRead() && reader.peek() != '}') {
            int start = reader.getCursor(); String key = reader.readString(); if (key.isEmpty()) { reader.setCursor(start); throw error("Expected key"); }
            expect(':'); tag.m_128365_(key, readValue());
            if (!separator()) break;
            if (!reader.canRead()) throw error("Expected key");
        }
        expect('}'); return tag;
    }
    private boolean separator() { reader.skipWhitespace(); if (reader.canRead() && reader.peek() == ',') { reader.skip(); reader.skipWhitespace(); return true; } return false; }
    private void expect(char c) throws CommandSyntaxException { reader.skipWhitespace(); reader.expect(c); }
    public Tag readValue() throws CommandSyntaxException {
        reader.skipWhitespace(); if (!reader.canRead()) throw error("Expected value");
        char c = reader.peek();
        if (c == '{') return m_129373_();
        if (c == '[') return readList();
        if (StringReader.isQuotedStringStart(c)) return StringTag.m_129297_(reader.readQuotedString());
        String s = reader.readUnquotedString(); if (s.isEmpty()) throw error("Expected value");
        return type(s);
    }
    private Tag type(String s) {
        try {
            // This float pattern needs a decimal point, so 3f stays the string 3f, while Minecraft
            // reads FloatTag 3.0. These patterns also accept only a lowercase e, but Minecraft's
            // ignore case, so 1E5 stays a string here.
            if (s.matches("[-+]?(?:[0-9]+[.]|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?[fF]")) return FloatTag.m_128566_(Float.parseFloat(s.substring(0, s.length() - 1)));
            if (s.matches("[-+]?(?:0|[1-9][0-9]*)[bB]")) return ByteTag.m_128266_(Byte.parseByte(s.substring(0, s.length() - 1)));
            if (s.matches("[-+]?(?:0|[1-9][0-9]*)[lL]")) return LongTag.m_128882_(Long.parseLong(s.substring(0, s.length() - 1)));
            if (s.matches("[-+]?(?:0|[1-9][0-9]*)[sS]")) return ShortTag.m_129258_(Short.parseShort(s.substring(0, s.length() - 1)));
            if (s.matches("[-+]?(?:0|[1-9][0-9]*)")) return IntTag.m_128679_(Integer.parseInt(s));
            if (s.matches("[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?[dD]")) return DoubleTag.m_128500_(Double.parseDouble(s.substring(0, s.length() - 1)));
            if (s.matches("[-+]?(?:[0-9]+[.]|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?")) return DoubleTag.m_128500_(Double.parseDouble(s));
            if (s.equalsIgnoreCase("true")) return ByteTag.f_128260_;
            if (s.equalsIgnoreCase("false")) return ByteTag.f_128259_;
        } catch (NumberFormatException ignored) {}
        return StringTag.m_129297_(s);
    }
    private Tag readList() throws CommandSyntaxException {
        if (reader.canRead(3) && !StringReader.isQuotedStringStart(reader.peek(1)) && reader.peek(2) == ';') {
            reader.skip(); char kind = reader.read(); reader.skip(); reader.skipWhitespace();
            List<Long> values = new ArrayList<>();
            // Any numeric element is accepted and narrowed later, so [B;300] gives the byte 44;
            // Minecraft requires each element to have the array's own tag type and rejects others
            // as mixed, and it checks the kind letter before reading elements.
            while (reader.canRead() && reader.peek() != ']') { Tag t = readValue(); if (!(t instanceof NumericTag n)) throw error("Invalid array element"); values.add(n.m_7046_()); if (!separator()) break; }
            expect(']');
            switch (kind) {
                case 'B': { byte[] a = new byte[values.size()]; for (int i = 0; i < a.length; i++) a[i] = values.get(i).byteValue(); return new ByteArrayTag(a); }
                case 'I': { int[] a = new int[values.size()]; for (int i = 0; i < a.length; i++) a[i] = values.get(i).intValue(); return new IntArrayTag(a); }
                case 'L': { long[] a = new long[values.size()]; for (int i = 0; i < a.length; i++) a[i] = values.get(i); return new LongArrayTag(a); }
                default: throw error("Invalid array type '" + kind + "'");
            }
        }
        reader.skip(); reader.skipWhitespace(); ListTag list = new ListTag();
        while (reader.canRead() && reader.peek() != ']') { Tag t = readValue(); if (!list.m_7614_(list.size(), t)) throw error("Can't insert " + t.m_7060_() + " into list of " + list.m_7264_()); if (!separator()) break; }
        expect(']'); return list;
    }
}
