// Stand-in for Minecraft's net.minecraft.client.gui.Font: only what this mod calls, with plain bodies.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;
import org.joml.Matrix4f;

public class Font {
    public final int f_92710_ = 9;
    public final int f_92713_ = 9;

    /**
     * Counts six pixels per character here, where the game adds up each glyph's advance, so "abc"
     * gives 18.
     */
    public int m_92895_(String text) { return text == null ? 0 : text.length() * 6; }
    public int m_92852_(FormattedText text) { return m_92895_(text.getString()); }
    public int m_92724_(FormattedCharSequence text) { return 0; }
    public int width(String text) { return m_92895_(text); }
    public int width(FormattedText text) { return m_92852_(text); }
    public int width(FormattedCharSequence text) { return m_92724_(text); }
    public String m_92834_(String text, int width) { int n = Math.max(0, Math.min(text.length(), width / 6)); return text.substring(0, n); }
    /**
     * Gives an empty list in this stub, while the game wraps the text into lines no wider than
     * width.
     */
    public List<FormattedCharSequence> m_92923_(FormattedText text, int width) { return new ArrayList<>(); }
    public List<FormattedCharSequence> split(FormattedText text, int width) { return m_92923_(text, width); }
    public int m_271703_(String text, float x, float y, int color, boolean shadow, Matrix4f matrix, MultiBufferSource buffers, DisplayMode mode, int background, int light) { return 0; }
    public int m_272077_(Component text, float x, float y, int color, boolean shadow, Matrix4f matrix, MultiBufferSource buffers, DisplayMode mode, int background, int light) { return 0; }
    public int drawInBatch(String text, float x, float y, int color, boolean shadow, Matrix4f matrix, MultiBufferSource buffers, DisplayMode mode, int background, int light) { return m_271703_(text, x, y, color, shadow, matrix, buffers, mode, background, light); }
    public int drawInBatch(Component text, float x, float y, int color, boolean shadow, Matrix4f matrix, MultiBufferSource buffers, DisplayMode mode, int background, int light) { return m_272077_(text, x, y, color, shadow, matrix, buffers, mode, background, light); }

    public enum DisplayMode { NORMAL, SEE_THROUGH, POLYGON_OFFSET }
}
