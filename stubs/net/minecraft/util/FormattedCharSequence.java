// Stand-in for Minecraft's net.minecraft.util.FormattedCharSequence: only what this mod calls, with plain bodies.
package net.minecraft.util;

public interface FormattedCharSequence {
    FormattedCharSequence f_13691_ = sink -> true;
    boolean m_13731_(FormattedCharSink sink);
    static FormattedCharSequence m_13714_(String text, net.minecraft.network.chat.Style style) { return text.isEmpty() ? f_13691_ : sink -> StringDecomposer.m_14317_(text, style, sink); }
    static FormattedCharSequence m_13693_(java.util.List<FormattedCharSequence> parts) { return sink -> { for (FormattedCharSequence p : parts) if (!p.m_13731_(sink)) return false; return true; }; }
}
