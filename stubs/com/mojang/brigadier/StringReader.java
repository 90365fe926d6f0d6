// Stand-in for Brigadier's com.mojang.brigadier.StringReader: only what this mod calls, with plain bodies.
package com.mojang.brigadier;

public class StringReader {
    private final String string;
    private int cursor;
    public StringReader(String string) { this.string = string; }
    public StringReader(StringReader other) { this.string = other.string; this.cursor = other.cursor; }
    public String getString() { return string; }
    public int getCursor() { return cursor; }
    public void setCursor(int cursor) { this.cursor = cursor; }
    public int getTotalLength() { return string.length(); }
    public String getRemaining() { return string.substring(cursor); }
    public boolean canRead(int length) { return cursor + length <= string.length(); }
    public boolean canRead() { return canRead(1); }
    public char peek() { return string.charAt(cursor); }
    public char peek(int offset) { return string.charAt(cursor + offset); }
    public char read() { return string.charAt(cursor++); }
    public void skip() { cursor++; }
    public static boolean isAllowedNumber(char c) { return c >= '0' && c <= '9' || c == '.' || c == '-'; }
    public static boolean isQuotedStringStart(char c) { return c == '"' || c == '\''; }
    public static boolean isAllowedInUnquotedString(char c) { return c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z' || c == '_' || c == '-' || c == '.' || c == '+'; }
    public void skipWhitespace() { while (canRead() && Character.isWhitespace(peek())) skip(); }
    private String readNumber() { int start = cursor; while (canRead() && isAllowedNumber(peek())) skip(); return string.substring(start, cursor); }
    private com.mojang.brigadier.exceptions.CommandSyntaxException error(String msg, int start) { cursor = start; return new com.mojang.brigadier.exceptions.CommandSyntaxException(new LiteralMessage(msg), string, start); }
    public int readInt() throws com.mojang.brigadier.exceptions.CommandSyntaxException { int start = cursor; String n = readNumber(); try { return Integer.parseInt(n); } catch (NumberFormatException e) { throw error(n.isEmpty() ? "Expected integer" : "Invalid integer '" + n + "'", start); } }
    public long readLong() throws com.mojang.brigadier.exceptions.CommandSyntaxException { int start = cursor; String n = readNumber(); try { return Long.parseLong(n); } catch (NumberFormatException e) { throw error(n.isEmpty() ? "Expected long" : "Invalid long '" + n + "'", start); } }
    public double readDouble() throws com.mojang.brigadier.exceptions.CommandSyntaxException { int start = cursor; String n = readNumber(); try { return Double.parseDouble(n); } catch (NumberFormatException e) { throw error(n.isEmpty() ? "Expected double" : "Invalid double '" + n + "'", start); } }
    public float readFloat() throws com.mojang.brigadier.exceptions.CommandSyntaxException { int start = cursor; String n = readNumber(); try { return Float.parseFloat(n); } catch (NumberFormatException e) { throw error(n.isEmpty() ? "Expected float" : "Invalid float '" + n + "'", start); } }
    public String readUnquotedString() { int start = cursor; while (canRead() && isAllowedInUnquotedString(peek())) skip(); return string.substring(start, cursor); }
    public String readQuotedString() throws com.mojang.brigadier.exceptions.CommandSyntaxException { if (!canRead()) return ""; char q = peek(); if (!isQuotedStringStart(q)) throw error("Expected quote to start a string", cursor); skip(); return readStringUntil(q); }
    /**
     * Keeps any character after a backslash, where Brigadier accepts only the terminator or a
     * backslash there and otherwise throws an invalid-escape error; an unclosed string here also
     * moves the cursor back to the start, while Brigadier leaves it at the end.
     */
    public String readStringUntil(char terminator) throws com.mojang.brigadier.exceptions.CommandSyntaxException { int start = cursor; StringBuilder sb = new StringBuilder(); boolean escaped = false; while (canRead()) { char c = read(); if (escaped) { sb.append(c); escaped = false; } else if (c == '\\') escaped = true; else if (c == terminator) return sb.toString(); else sb.append(c); } throw error("Unclosed quoted string", start); }
    public String readString() throws com.mojang.brigadier.exceptions.CommandSyntaxException { if (!canRead()) return ""; char c = peek(); if (isQuotedStringStart(c)) { skip(); return readStringUntil(c); } return readUnquotedString(); }
    public boolean readBoolean() throws com.mojang.brigadier.exceptions.CommandSyntaxException { int start = cursor; String v = readString(); if (v.equals("true")) return true; if (v.equals("false")) return false; throw error(v.isEmpty() ? "Expected bool" : "Invalid bool, expected true or false but found '" + v + "'", start); }
    public void expect(char c) throws com.mojang.brigadier.exceptions.CommandSyntaxException { if (!canRead() || peek() != c) throw error("Expected '" + c + "'", cursor); skip(); }
}
