// Stand-in for Minecraft's net.minecraft.network.chat.MutableComponent: only what this mod calls, with plain bodies.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;
import net.minecraft.ChatFormatting;
import net.minecraft.util.FormattedCharSequence;

public class MutableComponent implements Component {
    private final ComponentContents contents;
    private final List<Component> siblings;
    private Style style;
    MutableComponent(ComponentContents contents, List<Component> siblings, Style style) { this.contents = contents; this.siblings = siblings; this.style = style; }
    public static MutableComponent m_237204_(ComponentContents contents) { return new MutableComponent(contents, new ArrayList<>(), Style.f_131099_); }
    public static MutableComponent create(ComponentContents contents) { return m_237204_(contents); }
    @Override public ComponentContents m_214077_() { return contents; }
    @Override public List<Component> m_7360_() { return siblings; }
    @Override public Style m_7383_() { return style; }
    public MutableComponent m_6270_(Style s) { this.style = s; return this; }
    public MutableComponent m_130946_(String text) { return m_7220_(Component.m_237113_(text)); }
    public MutableComponent m_7220_(Component c) { siblings.add(c); return this; }
    public MutableComponent append(Component c) { return m_7220_(c); }
    public MutableComponent append(String text) { return m_130946_(text); }
    public MutableComponent m_130938_(UnaryOperator<Style> op) { return m_6270_(op.apply(style)); }
    public MutableComponent m_130948_(Style s) { return m_6270_(s.m_131146_(style)); }
    public MutableComponent m_130944_(ChatFormatting... fs) { return m_6270_(style.m_131152_(fs)); }
    public MutableComponent m_130940_(ChatFormatting f) { return m_6270_(style.m_131157_(f)); }
    public MutableComponent withStyle(UnaryOperator<Style> op) { return m_130938_(op); }
    public MutableComponent withStyle(Style s) { return m_130948_(s); }
    public MutableComponent withStyle(ChatFormatting... fs) { return m_130944_(fs); }
    public MutableComponent withStyle(ChatFormatting f) { return m_130940_(f); }
    /**
     * Rebuilt on every call, with the pieces kept in logical order; Minecraft's caches the
     * sequence per language and reorders it through Language for bidirectional text.
     */
    @Override public FormattedCharSequence m_7532_() { List<FormattedCharSequence> parts = new ArrayList<>(); m_7451_((s, text) -> { parts.add(FormattedCharSequence.m_13714_(text, s)); return java.util.Optional.empty(); }, Style.f_131099_); return FormattedCharSequence.m_13693_(parts); }
    @Override public boolean equals(Object o) { return this == o || o instanceof MutableComponent m && contents.equals(m.contents) && style.equals(m.style) && siblings.equals(m.siblings); }
    @Override public int hashCode() { return java.util.Objects.hash(contents, style, siblings); }
    /**
     * Siblings follow a + and a non-empty style sits in brackets, where Minecraft prints them as
     * [style=..., siblings=...].
     */
    @Override public String toString() { return contents + (siblings.isEmpty() ? "" : "+" + siblings) + (style.m_131179_() ? "" : "[" + style + "]"); }
}
