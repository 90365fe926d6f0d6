// Stand-in for Minecraft's net.minecraft.util.StringDecomposer: only what this mod calls, with plain bodies.
package net.minecraft.util;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Style;

public class StringDecomposer {
    /**
     * Feeds each UTF-16 char to the sink on its own, so a surrogate pair arrives as two calls,
     * unlike Minecraft, which joins the pair into one code point.
     */
    public static boolean m_14317_(String text, Style style, FormattedCharSink sink) { for (int i = 0; i < text.length(); i++) { char c = text.charAt(i); if (!sink.m_6411_(i, style, c)) return false; } return true; }
    public static boolean m_14346_(String text, Style base, FormattedCharSink sink) { return m_14306_(text, 0, base, base, sink); }
    public static boolean m_14306_(String text, int skip, Style current, Style reset, FormattedCharSink sink) {
        Style style = current;
        for (int i = skip; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\u00a7') { if (i + 1 >= text.length()) break; ChatFormatting f = ChatFormatting.m_126645_(text.charAt(i + 1)); if (f != null) style = f == ChatFormatting.RESET ? reset : style.m_131157_(f); i++; }
            else if (!sink.m_6411_(i, style, c)) return false;
        }
        return true;
    }
    public static String m_14346_(String text) { StringBuilder sb = new StringBuilder(); m_14346_(text, Style.f_131099_, (i, s, cp) -> { sb.appendCodePoint(cp); return true; }); return sb.toString(); }
}
