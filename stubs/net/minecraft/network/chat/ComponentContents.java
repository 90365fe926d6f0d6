// Stand-in for Minecraft's net.minecraft.network.chat.ComponentContents: only what this mod calls, with plain bodies.
package net.minecraft.network.chat;

import java.util.Optional;

public interface ComponentContents {
ComponentContents f_237124_ = new ComponentContents() { public String toString() { return "empty"; } };
default <T> Optional<T> m_5651_(FormattedText.ContentConsumer<T> consumer) { return Optional.empty(); }
default <T> Optional<T> m_7451_(FormattedText.StyledContentConsumer<T> consumer, Style style) { return Optional.empty(); }
}
