/*
 * Draws the research browser panel: the pan offset is clamped to the view's bounds, drawing is
 * clipped to the inner viewport, and inside it the category background is tiled at double scale,
 * link lines are drawn shifted by the scroll, and nodes near the visible area are drawn. After the
 * clip is released, category tabs and then the panel frame are drawn on top. Each matrix push and
 * the clip are undone in finally blocks, so an exception leaves the stack balanced. Item icons
 * come from the caller through ItemIcon.
 */
package vellenix.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.List;
import java.util.Objects;
import java.util.Set;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.resources.ResourceLocation;

import vellenix.research.ResearchBrowser;
import vellenix.research.ResearchBrowserLayout;
import vellenix.research.ResearchBrowserLines;
import vellenix.research.ResearchCatalog;
import vellenix.research.ResearchDefinition;

public class ResearchBrowserArtwork {
    private static final ResourceLocation GUI = texture("gui/gui_research");
    private static final ResourceLocation NODES = texture("misc/nodes");
    private static final ResourceLocation PARTICLES = texture("misc/particles");

    /**
     * Only static helpers live here, so construction is blocked.
     */
    private ResearchBrowserArtwork() {}

    private static ResourceLocation texture(String path) {
        // Every texture sits under the thaumcraft namespace, e.g. "gui/gui_research" becomes
        // "thaumcraft:textures/gui/gui_research.png".
        return ResourceLocation.parse("thaumcraft:textures/" + path + ".png");
    }

    public static void draw(
            GuiGraphics g,
            ResearchBrowser.View view,
            List<ResearchCatalog.Category> categories,
            int left,
            int top,
            double panX,
            double panY,
            float ticks,
            long milliseconds,
            Set<String> highlighted,
            ItemIcon itemIcon) {
        // Uses the NORMAL layout, which takes the single-blit frame path.
        draw(g, view, categories, left, top, panX, panY, ticks, milliseconds,
                highlighted, itemIcon, ResearchBrowserLayout.NORMAL);
    }

    public static void draw(
            GuiGraphics g,
            ResearchBrowser.View view,
            List<ResearchCatalog.Category> categories,
            int left,
            int top,
            double panX,
            double panY,
            float ticks,
            long milliseconds,
            Set<String> highlighted,
            ItemIcon itemIcon,
            ResearchBrowserLayout layout) {
        // Checked up front so a null fails here instead of partway through, after the clip and
        // matrix changes.
        Objects.requireNonNull(itemIcon);
        // Clamped before flooring, so a pan of -0.5 inside the bounds becomes -1, not 0.
        int scrollX = (int) Math.floor(view.bounds().clampX(panX));
        int scrollY = (int) Math.floor(view.bounds().clampY(panY));
        // The 16 and 17 insets match the frame's corner pieces, so the viewport starts inside the
        // border.
        int x = left + 16;
        int y = top + 17;
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        g.m_280246_(1, 1, 1, 1);
        g.m_280588_(x, y, x + layout.viewportWidth(), y + layout.viewportHeight());
        try {
            ResearchBrowser.Bounds bounds = view.bounds();
            // Maps the scroll position within the bounds to a texel offset of 0 to 288
            // horizontally and 0 to 316 vertically, so the background moves more slowly than the
            // nodes.
            int u = backgroundOffset(scrollX, bounds.minX(), bounds.maxXExclusive(), 288);
            int v = backgroundOffset(scrollY, bounds.minY(), bounds.maxYExclusive(), 316);
            g.m_280168_().m_85836_();
            try {
                g.m_280168_().m_85841_(2, 2, 1);
                // Rounded up because of the 2x scale: a viewport width of 225 gives 113 scaled
                // pixels, which covers 226 screen pixels and leaves no gap.
                int bw = (layout.viewportWidth() + 1) / 2;
                int bh = (layout.viewportHeight() + 1) / 2;
                // The offsets are halved for the same 2x scale, and the spans from
                // MirroredBackground give each piece's screen offset, length and texture region on
                // a 256 texture.
                for (var horizontal : MirroredBackground.spans(u / 2, bw, 256)) {
                    for (var vertical : MirroredBackground.spans(v / 2, bh, 256)) {
                        // Category background at double scale, drawn span by span across the viewport.
                        LegacyGui.blit(
                                g,
                                ResourceLocation.parse(view.category().background()),
                                x / 2 + horizontal.offset(),
                                y / 2 + vertical.offset(),
                                horizontal.length(),
                                vertical.length(),
                                horizontal.textureStart(),
                                vertical.textureStart(),
                                horizontal.textureLength(),
                                vertical.textureLength(),
                                256,
                                256);
                    }
                }
            } finally {
                g.m_280168_().m_85849_();
            }
            g.m_280168_().m_85836_();
            try {
                // Moves the origin to viewport minus scroll, so link points use the same
                // coordinates as node positions.
                g.m_280168_().m_252880_(x - scrollX, y - scrollY, 0);
                for (ResearchBrowser.Link link : view.links()) {
                    line(g, ResearchBrowserLines.sample(link, ticks));
                }
            } finally {
                g.m_280168_().m_85849_();
            }
            // line() disables blending when it finishes, so blending is turned back on for the
            // nodes.
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            for (ResearchBrowser.Node node : view.nodes()) {
                int nx = node.x() - scrollX;
                int ny = node.y() - scrollY;
                // Nodes are skipped unless they overlap the viewport; -24 keeps one that is only
                // partly off the left or top edge.
                if (nx >= -24 && ny >= -24 && nx <= layout.viewportWidth() && ny <= layout.viewportHeight()) {
                    drawNode(
                            g, node, x + nx, y + ny, ticks, milliseconds, highlighted,
                            itemIcon);
                }
            }
        } finally {
            g.m_280246_(1, 1, 1, 1);
            g.m_280618_();
        }
        // Tabs are drawn after the clip ends because they sit outside the viewport.
        tabs(g, categories, view.category().key(), left, top, milliseconds, highlighted, layout);
        if (layout.equals(ResearchBrowserLayout.NORMAL)) {
            LegacyGui.blit(g, GUI, left, top, 0, 0, 256, 230);
        } else {
            // Nine-slice frame: source columns 0–16, 16–240, 240–256 and rows 0–17, 17–213,
            // 213–230 of the 256x230 sheet area; the corners keep their size while the edges and
            // centre stretch to the layout's size.
            int[] sx = {0, 16, 240};
            int[] sy = {0, 17, 213};
            int[] sw = {16, 224, 16};
            int[] sh = {17, 196, 17};
            int[] dx = {0, 16, layout.width() - 16};
            int[] dy = {0, 17, layout.height() - 17};
            int[] dw = {16, layout.viewportWidth(), 16};
            int[] dh = {17, layout.viewportHeight(), 17};
            for (int row = 0; row < 3; row++) {
                for (int col = 0; col < 3; col++) {
                    LegacyGui.blit(
                            g, GUI, left + dx[col], top + dy[row],
                            dw[col], dh[row], sx[col], sy[row], sw[col], sh[row], 256, 256);
                }
            }
        }
        RenderSystem.disableBlend();
    }

    private static int backgroundOffset(int value, int minimum, int maximum, int extent) {
        // Math.abs gives a positive range even if the bounds are given in reverse, and a zero
        // range returns 0 to avoid dividing by zero; e.g. value 50, minimum -100, maximum 200,
        // extent 288 gives 150/300*288 = 144.
        int range = Math.abs(maximum - minimum);
        return range == 0 ? 0 : (int) ((float) (value - minimum) / (float) range * extent);
    }

    private static void drawNode(
            GuiGraphics g,
            ResearchBrowser.Node node,
            int x,
            int y,
            float ticks,
            long milliseconds,
            Set<String> highlighted,
            ItemIcon itemIcon) {
        ResearchDefinition entry = node.original();
        // Mirror nodes draw at half opacity; the frame and the icon both reuse this value.
        float opacity = node.research().mirror() ? 0.5f : 1;
        if (entry.warp() > 0) {
            g.m_280246_(0.26666668f, 0, 0.33333334f, 0.66f);
            // Counts down from 31 to 0 as ticks rise; the frame value is used as the u coordinate
            // of a 1x1 texel sample on a 32x32 texture, stretched to 80x80 and centred 11 pixels
            // in, on the icon's middle.
            int frame = 31 - Math.floorMod((int) ticks, 32);
            LegacyGui.blit(
                    g,
                    NODES,
                    x + 11 - 40,
                    y + 11 - 40,
                    80,
                    80,
                    frame,
                    5.0f,
                    1,
                    1,
                    32,
                    32);
        }
        float brightness =
                switch (node.state()) {
                    // Pulses between 0.5 and 1.0 over 600 ms: at 150 ms sin is 1, giving 1.0; at
                    // 450 ms it is -1, giving 0.5.
                    case AVAILABLE ->
                            (float) Math.sin(Math.floorMod(milliseconds, 600L) / 600D * Math.PI * 2)
                                            * 0.25f
                                    + 0.75f;
                    case COMPLETE -> 1;
                    case LOCKED -> 0.3f;
                };
        g.m_280246_(brightness, brightness, brightness, opacity);
        // The 26x26 frame starts 2 pixels up and left of the node, on row 230 of the GUI sheet, at
        // the u given by the node's frame.
        LegacyGui.blit(
                g,
                GUI,
                x - 2,
                y - 2,
                node.frame().u(),
                230,
                26,
                26);
        if (entry.has(ResearchDefinition.Flag.SPECIAL)) {
            // Special research draws a second overlay from u 26 on the same row.
            LegacyGui.blit(g, GUI, x - 2, y - 2, 26, 230, 26, 26);
        }
        if (highlighted.contains(entry.key())) sparkle(g, x - 5, y - 5, milliseconds);
        // Highlighted entries show at full value; otherwise the icon follows the state brightness
        // when prerequisites are met, and 0.1 when they are not.
        float iconTint =
                highlighted.contains(entry.key())
                        ? 1
                        : node.prerequisites() ? brightness : 0.1f;
        g.m_280246_(iconTint, iconTint, iconTint, opacity);
        // An item icon wins over a resource icon; the resource is used only when there is no item.
        if (entry.display().iconItem().isPresent()) {
            itemIcon.draw(
                    g,
                    entry.display().iconItem().orElseThrow(),
                    x + 3,
                    y + 3,
                    !node.prerequisites());
        } else
            entry.display()
                    .iconResource()
                    .ifPresent(
                            resource -> {
                                // When prerequisites are unmet, resource icons override the 0.1
                                // value with 0.2, while item icons get the dimmed flag instead.
                                if (!node.prerequisites()) g.m_280246_(0.2f, 0.2f, 0.2f, opacity);
                                full(g, ResourceLocation.parse(resource), x + 3, y + 3);
                            });
        // Reset so later tab and frame draws are not tinted.
        g.m_280246_(1, 1, 1, 1);
    }

    private static void tabs(
            GuiGraphics g,
            List<ResearchCatalog.Category> categories,
            String selected,
            int x,
            int y,
            long milliseconds,
            Set<String> highlighted,
            ResearchBrowserLayout layout) {
        for (int index = 0; index < categories.size(); index++) {
            ResearchCatalog.Category category = categories.get(index);
            // Indexes at or past layout.rows() go in the right-hand column and use mirrored tab
            // art.
            boolean right = index >= layout.rows();
            boolean active = category.key().equals(selected);
            int tabX = x + layout.tabX(index);
            int tabY = y + layout.tabY(index);
            g.m_280246_(1, 1, 1, 1);
            // The active tab uses u 152; an inactive one draws u 176 before its icon and the u 200
            // overlay after it, so the overlay lies on top of the icon.
            tab(g, tabX, tabY, active ? 152 : 176, right);
            // Left icons sit at x-19 when active or x-11 otherwise; right icons add width+8 plus
            // 14 or 6, e.g. width 256, active right gives x+259.
            int iconX =
                    x
                            - 19
                            + (right
                                    ? layout.width() + 8 + (active ? 14 : 6)
                                    : (active ? 0 : 8));
            if (highlighted.contains(category.key())) sparkle(g, iconX - 8, tabY - 4, milliseconds);
            full(g, ResourceLocation.parse(category.icon()), iconX, tabY + 4);
            if (!active) tab(g, tabX, tabY, 200, right);
        }
    }

    private static void tab(GuiGraphics g, int x, int y, int u, boolean reversed) {
        LegacyGui.blit(
                g,
                GUI,
                x,
                y,
                24,
                24,
                u + (reversed ? 24 : 0),
                232.0f,
                reversed ? -24 : 24,
                24,
                256,
                256);
    }

    private static void full(GuiGraphics g, ResourceLocation texture, int x, int y) {
        // Draws the whole texture as one 16x16 image at 16x16 on screen.
        LegacyGui.blit(g, texture, x, y, 0.0f, 0.0f, 16, 16, 16, 16);
    }

    private static void sparkle(GuiGraphics g, int x, int y, long milliseconds) {
        g.m_280246_(1, 1, 1, 1);
        LegacyGui.blit(
                g, PARTICLES, x, y, Math.floorMod(milliseconds / 50, 16) * 16, 80, 16, 16);
    }

    private static void line(GuiGraphics g, List<ResearchBrowserLines.Point> points) {
        // Fewer than two points give no segment to draw.
        if (points.size() < 2) {
            return;
        }
        g.m_280262_();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShader(GameRenderer::m_172811_);
        BufferBuilder buffer = Tesselator.m_85913_().m_85915_();
        buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
        for (int i = 1; i < points.size(); i++) {
            ResearchBrowserLines.Point a = points.get(i - 1);
            ResearchBrowserLines.Point b = points.get(i);
            float dx = b.x() - a.x();
            float dy = b.y() - a.y();
            float length = (float) Math.hypot(dx, dy);
            // Segments of zero length are skipped so the normal never divides by zero.
            if (length == 0) continue;
            // A unit perpendicular scaled by 0.5 gives a quad one unit wide, centred on the
            // segment.
            float normalX = -dy / length * 0.5f;
            float normalY = dx / length * 0.5f;
            for (int corner = 0; corner < 4; corner++) {
                // The corners go a+n, b+n, b-n, a-n, which winds each quad in order.
                ResearchBrowserLines.Point point = corner == 0 || corner == 3 ? a : b;
                float side = corner < 2 ? 1f : -1f;
                // Each vertex is run through the current pose matrix, so the scroll shift set in
                // draw applies to the lines.
                buffer.m_252986_(
                                g.m_280168_().m_85850_().m_252922_(),
                                point.x() + normalX * side,
                                point.y() + normalY * side,
                                0)
                        .m_85950_(
                                point.red(),
                                point.green(),
                                point.blue(),
                                point.alpha())
                        .m_5752_();
            }
        }
        // All segments go up in one batch; blending is turned off afterward, which is why draw
        // turns it back on.
        BufferUploader.m_231202_(buffer.m_231175_());
        RenderSystem.disableBlend();
    }

    @FunctionalInterface
    public interface ItemIcon {
        void draw(GuiGraphics graphics, ResearchDefinition.Stack icon, int x, int y, boolean dimmed);
    }
}
