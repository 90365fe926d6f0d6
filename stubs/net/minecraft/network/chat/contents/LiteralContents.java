// Stand-in for Minecraft's net.minecraft.network.chat.contents.LiteralContents: only what this mod calls, with plain bodies.
package net.minecraft.network.chat.contents;

import java.util.Optional;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;

public record LiteralContents(String text) implements net.minecraft.network.chat.ComponentContents {
    @Override public <T> Optional<T> m_5651_(FormattedText.ContentConsumer<T> consumer) { return consumer.m_130809_(text); }
    @Override public <T> Optional<T> m_7451_(FormattedText.StyledContentConsumer<T> consumer, Style style) { return consumer.m_7164_(style, text); }
    @Override public String toString() { return "literal{" + text + "}"; }
}
