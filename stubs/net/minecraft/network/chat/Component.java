// Stand-in for Minecraft's net.minecraft.network.chat.Component: only what this mod calls, with plain bodies.
package net.minecraft.network.chat;

import java.util.List;
import java.util.Optional;
import net.minecraft.network.chat.contents.LiteralContents;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.util.FormattedCharSequence;

public interface Component extends com.mojang.brigadier.Message, FormattedText {
    Style m_7383_();
    ComponentContents m_214077_();
    List<Component> m_7360_();
    FormattedCharSequence m_7532_();
    default ComponentContents getContents() { return m_214077_(); }
    default List<Component> getSiblings() { return m_7360_(); }
    default MutableComponent m_6881_() { return new MutableComponent(m_214077_(), new java.util.ArrayList<>(m_7360_()), m_7383_()); }
    default MutableComponent copy() { return m_6881_(); }
    @Override default String getString() { StringBuilder sb = new StringBuilder(); m_5651_(s -> { sb.append(s); return Optional.empty(); }); return sb.toString(); }
    @Override default <T> Optional<T> m_5651_(FormattedText.ContentConsumer<T> consumer) { Optional<T> r = m_214077_().m_5651_(consumer); if (r.isPresent()) return r; for (Component c : m_7360_()) { r = c.m_5651_(consumer); if (r.isPresent()) return r; } return Optional.empty(); }
    @Override default <T> Optional<T> m_7451_(FormattedText.StyledContentConsumer<T> consumer, Style style) { Style s = m_7383_().m_131146_(style); Optional<T> r = m_214077_().m_7451_(consumer, s); if (r.isPresent()) return r; for (Component c : m_7360_()) { r = c.m_7451_(consumer, s); if (r.isPresent()) return r; } return Optional.empty(); }
    static MutableComponent m_237113_(String text) { return MutableComponent.m_237204_(new LiteralContents(text)); }
    static MutableComponent m_237115_(String key) { return MutableComponent.m_237204_(new TranslatableContents(key, null, new Object[0])); }
    static MutableComponent m_237110_(String key, Object... args) { return MutableComponent.m_237204_(new TranslatableContents(key, null, args)); }
    static MutableComponent m_264568_(String key, String fallback) { return MutableComponent.m_237204_(new TranslatableContents(key, fallback, new Object[0])); }
    static MutableComponent m_237119_() { return MutableComponent.m_237204_(ComponentContents.f_237124_); }
    static MutableComponent literal(String text) { return m_237113_(text); }
    static MutableComponent translatable(String key) { return m_237115_(key); }
    static MutableComponent translatable(String key, Object... args) { return m_237110_(key, args); }
    static MutableComponent empty() { return m_237119_(); }
}
