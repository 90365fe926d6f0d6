// Stand-in for Minecraft's net.minecraft.network.chat.contents.TranslatableContents: only what this mod calls, with plain bodies.
package net.minecraft.network.chat.contents;

import java.util.Arrays;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;

public class TranslatableContents implements net.minecraft.network.chat.ComponentContents {
    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%]|$)");
    private final String key;
    private final String fallback;
    private final Object[] args;
    public TranslatableContents(String key, String fallback, Object[] args) { this.key = key; this.fallback = fallback; this.args = args; }
    public String m_237508_() { return key; }
    public String getKey() { return key; }
    public Object[] getArgs() { return args; }
    /**
     * Unlike Minecraft, any letter or a trailing lone % takes an argument here, and an
     * out-of-range index is dropped; Minecraft rejects these and shows the raw pattern. Component
     * arguments also lose their own styles here.
     */
    public String m_237534_() {
        Language lang = Language.m_128107_();
        String pattern = fallback != null ? lang.m_118919_(key, fallback) : lang.m_6834_(key);
        StringBuilder sb = new StringBuilder(); Matcher m = FORMAT.matcher(pattern); int next = 0, last = 0;
        while (m.find()) {
            sb.append(pattern, last, m.start()); last = m.end();
            String type = m.group(2);
            if ("%".equals(type)) { sb.append('%'); continue; }
            int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
            if (index >= 0 && index < args.length) { Object a = args[index]; sb.append(a instanceof Component c ? c.getString() : String.valueOf(a)); }
        }
        sb.append(pattern.substring(last));
        return sb.toString();
    }
    @Override public <T> Optional<T> m_5651_(FormattedText.ContentConsumer<T> consumer) { return consumer.m_130809_(m_237534_()); }
    @Override public <T> Optional<T> m_7451_(FormattedText.StyledContentConsumer<T> consumer, Style style) { return consumer.m_7164_(style, m_237534_()); }
    @Override public boolean equals(Object o) { return this == o || o instanceof TranslatableContents t && key.equals(t.key) && java.util.Objects.equals(fallback, t.fallback) && Arrays.equals(args, t.args); }
    @Override public int hashCode() { return 31 * key.hashCode() + Arrays.hashCode(args); }
    @Override public String toString() { return "translation{key='" + key + "', args=" + Arrays.toString(args) + "}"; }
}
