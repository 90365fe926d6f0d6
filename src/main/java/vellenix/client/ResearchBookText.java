/*
 * Turns research markup into a precomputed layout of wrapped text lines, dividers and
 * illustrations with y offsets, and draws that layout at a screen position. layout walks the parts
 * from ResearchText.parseForDisplay, buffering text and breaks and flushing the buffer whenever a
 * picture or divider arrives; formatting still active at the end of one flush carries into the
 * next. Heights come from the font's f_92710_ per line and each picture's scaled height, and the
 * running total becomes the layout height.
 */
package vellenix.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.StringDecomposer;

import vellenix.research.ResearchText;

public class ResearchBookText {
    private ResearchBookText() {
    }

    /**
     * Rejects widths below 1 and returns an unmodifiable copy of the font's wrapped lines.
     */
    public static List<FormattedCharSequence> wrap(Font font, String text, int width) {
        if (width < 1) {
            throw new IllegalArgumentException("Book text width must be positive");
        }
        return List.copyOf(font.m_92923_(FormattedText.m_130775_(text), width));
    }

    public sealed interface Element permits Line, Divider, Illustration {
    }

    public record Line(int y, FormattedCharSequence text) implements Element {
    }

    public record Divider(int y) implements Element {
    }

    public record Illustration(int y, ResearchText.Picture picture) implements Element {
    }

    /**
     * Elements are copied into an unmodifiable list, so later changes to the caller's list do not
     * reach the layout.
     */
    public record Layout(int width, int height, List<Element> elements) {
        public Layout {
            elements = List.copyOf(elements);
        }
    }

    public static Layout layout(Font font, String markup, int width) {
        if (width < 1) {
            throw new IllegalArgumentException("Book text width must be positive");
        }
        var elements = new ArrayList<Element>();
        var pending = new StringBuilder();
        var style = Style.f_131099_;
        int y = 0;
        // Set after a picture or divider so the next break is swallowed instead of adding an empty
        // line.
        boolean afterInsert = false;
        for (ResearchText.Part part : ResearchText.parseForDisplay(markup)) {
            if (part instanceof ResearchText.Text text) {
                pending.append(text.value());
                afterInsert = false;
                continue;
            }
            if (part instanceof ResearchText.Break) {
                if (afterInsert) {
                    afterInsert = false;
                } else {
                    pending.append('\n');
                }
                continue;
            }
            // One trailing newline is dropped before an insert, so a break just before it adds no
            // blank line.
            if (!pending.isEmpty() && pending.charAt(pending.length() - 1) == '\n') {
                pending.setLength(pending.length() - 1);
            }
            String prose = pending.toString();
            y = append(font, prose, style, width, y, elements);
            // Each flush wraps with its own starting style, so formatting left open here must be
            // passed on to the next flush.
            style = endStyle(prose, style);
            pending.setLength(0);
            if (part instanceof ResearchText.Picture picture) {
                elements.add(new Illustration(y, picture));
                // Height is rounded up and at least 1: a 40-pixel picture at scale 0.5 takes 20,
                // and one at scale 0.01 still takes 1.
                y += Math.max(1, (int) Math.ceil(picture.height() * picture.scale()));
            } else {
                elements.add(new Divider(y));
                y += font.f_92710_;
            }
            afterInsert = true;
        }
        // The last buffered text is wrapped after the loop, and its end becomes the layout height.
        y = append(font, pending.toString(), style, width, y, elements);
        return new Layout(width, y, elements);
    }

    private static int append(
            Font font, String prose, Style style, int width, int y, List<Element> elements
    ) {
        // Empty text adds no lines and leaves y unchanged.
        if (prose.isEmpty()) {
            return y;
        }
        for (FormattedCharSequence line : font.m_92923_(FormattedText.m_130762_(prose, style), width)) {
            elements.add(new Line(y, line));
            y += font.f_92710_;
        }
        return y;
    }

    private static Style endStyle(String text, Style initial) {
        Style[] current = {initial};
        // The appended '\0' guarantees a code point after any trailing formatting code, so the
        // callback's last style includes it; initial is only kept if no callback runs.
        StringDecomposer.m_14346_(text + '\0', initial, (index, style, codePoint) -> {
            current[0] = style;
            return true;
        });
        return current[0];
    }

    public static void draw(
            GuiGraphics graphics, Font font, Layout layout, int x, int y, int color
    ) {
        for (Element element : layout.elements()) {
            if (element instanceof Line line) {
                graphics.m_280649_(font, line.text(), x, y + line.y(), color, false);
                continue;
            }
            if (element instanceof Divider divider) {
                // Dividers are 96 pixels wide, centred on the layout width and 2 pixels below
                // their y.
                LegacyGui.blit(graphics, ResourceLocation.parse("thaumcraft:textures/gui/gui_researchbook.png"),
                        x + layout.width() / 2 - 48, y + divider.y() + 2, 24, 184, 96, 4);
                continue;
            }
            if (!(element instanceof Illustration illustration)) {
                continue;
            }
            var picture = illustration.picture();
            graphics.m_280168_().m_85836_();
            // The pop sits in finally so the pose stack stays balanced if blitting throws.
            try {
                graphics.m_280168_().m_252880_(x + picture.xOffset(layout.width()),
                        y + illustration.y(), 0.0f);
                graphics.m_280168_().m_85841_(picture.scale(), picture.scale(), 1.0f);
                LegacyGui.blit(graphics, ResourceLocation.parse(picture.texture()), 0, 0,
                        picture.u(), picture.v(), picture.width(), picture.height());
            } finally {
                graphics.m_280168_().m_85849_();
            }
        }
    }
}
