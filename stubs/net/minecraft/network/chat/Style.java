// Stand-in for Minecraft's net.minecraft.network.chat.Style: only what this mod calls, with plain bodies.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;
import net.minecraft.resources.ResourceLocation;

public class Style {
    public static final Style f_131099_ = new Style(null, null, null, null, null, null, null, null, null, null);
    public static final Style EMPTY = f_131099_;
    final TextColor color; final Boolean bold, italic, underlined, strikethrough, obfuscated; final ClickEvent clickEvent; final HoverEvent hoverEvent; final String insertion; final ResourceLocation font;
    private Style(TextColor color, Boolean bold, Boolean italic, Boolean underlined, Boolean strikethrough, Boolean obfuscated, ClickEvent clickEvent, HoverEvent hoverEvent, String insertion, ResourceLocation font) { this.color = color; this.bold = bold; this.italic = italic; this.underlined = underlined; this.strikethrough = strikethrough; this.obfuscated = obfuscated; this.clickEvent = clickEvent; this.hoverEvent = hoverEvent; this.insertion = insertion; this.font = font; }
    public TextColor m_131135_() { return color; }
    public boolean m_131179_() { return this == f_131099_; }
    public Style m_131148_(TextColor c) { return new Style(c, bold, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent, insertion, font); }
    public Style m_131140_(ChatFormatting f) { return m_131148_(f == null ? null : TextColor.m_131270_(f)); }
    public Style m_178520_(int rgb) { return m_131148_(TextColor.m_131266_(rgb)); }
    public Style m_131136_(Boolean v) { return new Style(color, v, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent, insertion, font); }
    public Style m_131155_(Boolean v) { return new Style(color, bold, v, underlined, strikethrough, obfuscated, clickEvent, hoverEvent, insertion, font); }
    public Style m_131162_(Boolean v) { return new Style(color, bold, italic, v, strikethrough, obfuscated, clickEvent, hoverEvent, insertion, font); }
    public Style m_178522_(Boolean v) { return new Style(color, bold, italic, underlined, v, obfuscated, clickEvent, hoverEvent, insertion, font); }
    public Style m_178524_(Boolean v) { return new Style(color, bold, italic, underlined, strikethrough, v, clickEvent, hoverEvent, insertion, font); }
    public Style m_131142_(ClickEvent e) { return new Style(color, bold, italic, underlined, strikethrough, obfuscated, e, hoverEvent, insertion, font); }
    public Style m_131144_(HoverEvent e) { return new Style(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, e, insertion, font); }
    public Style m_131157_(ChatFormatting f) {
        switch (f) {
            case OBFUSCATED: return m_178524_(true);
            case BOLD: return m_131136_(true);
            case STRIKETHROUGH: return m_178522_(true);
            case UNDERLINE: return m_131162_(true);
            case ITALIC: return m_131155_(true);
            case RESET: return f_131099_;
            default: return m_131140_(f);
        }
    }
    public Style m_131152_(ChatFormatting... fs) { Style s = this; for (ChatFormatting f : fs) s = s.m_131157_(f); return s; }
    public Style m_131146_(Style parent) { if (this == f_131099_) return parent; if (parent == f_131099_) return this; return new Style(color != null ? color : parent.color, bold != null ? bold : parent.bold, italic != null ? italic : parent.italic, underlined != null ? underlined : parent.underlined, strikethrough != null ? strikethrough : parent.strikethrough, obfuscated != null ? obfuscated : parent.obfuscated, clickEvent != null ? clickEvent : parent.clickEvent, hoverEvent != null ? hoverEvent : parent.hoverEvent, insertion != null ? insertion : parent.insertion, font != null ? font : parent.font); }
    /**
     * Flags compare as stored, so null and false differ here; Minecraft's compares through its
     * getters, which read null as false, and compares fonts with the default font filled in.
     */
    @Override public boolean equals(Object o) { return this == o || o instanceof Style s && java.util.Objects.equals(color, s.color) && java.util.Objects.equals(bold, s.bold) && java.util.Objects.equals(italic, s.italic) && java.util.Objects.equals(underlined, s.underlined) && java.util.Objects.equals(strikethrough, s.strikethrough) && java.util.Objects.equals(obfuscated, s.obfuscated) && java.util.Objects.equals(clickEvent, s.clickEvent) && java.util.Objects.equals(hoverEvent, s.hoverEvent) && java.util.Objects.equals(insertion, s.insertion) && java.util.Objects.equals(font, s.font); }
    @Override public int hashCode() { return java.util.Objects.hash(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent, insertion); }
    /**
     * Only the color and the first three flags are printed; Minecraft's lists every field.
     */
    @Override public String toString() { return "Style{color=" + color + ", bold=" + bold + ", italic=" + italic + ", underlined=" + underlined + "}"; }
}
