/*
 * Draws the hover tooltip for a research browser node. It builds a title, a description, an
 * optional forbidden-knowledge line, a row of aspect cost icons and a hint message, then measures
 * all of them to pick one box width and height. The box is clamped inside the screen and
 * everything is painted in one pushed pose. Description, warp and hint text go through small,
 * which scales by the client small-font setting, so every width and height calculation multiplies
 * or divides by that same scale to match what is drawn.
 */
package vellenix.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraftforge.common.MinecraftForge;

import vellenix.aspect.TCAspects;
import vellenix.config.TCConfig;
import vellenix.research.ResearchBookHint;
import vellenix.research.ResearchBrowser;
import vellenix.research.ResearchDefinition;

import thaumcraft.api.research.ResearchTooltipEvent;

public class ResearchNodeTooltip {
    private ResearchNodeTooltip() {
    }

    public static void draw(GuiGraphics g, Font font, ResearchBrowser.Node node, ResearchBookHint hint, int mouseX, int mouseY, int width, int height, long time, boolean obfuscate) {
        var locked = node.state() == ResearchBrowser.State.LOCKED;
        var titleComponent = Component.m_237115_("tc.research_name." + node.original().key());
        if (locked && obfuscate && !node.research().mirror())
            titleComponent.m_130940_(ChatFormatting.OBFUSCATED);
        if (node.forcedHidden())
            titleComponent.m_7220_(Component.m_237115_("thaumcraft.research.hidden_suffix").m_130938_(style -> style.m_178524_(false)));
        // Locked nodes that are not mirrors show the generic missing-research text instead of
        // their own description.
        var mutableText = Component.m_237115_(locked && !node.research().mirror() ? "tc.researchmissing" : "tc.research_text." + node.original().key());
        var event = new ResearchTooltipEvent(node.original().key(), locked, mutableText);
        MinecraftForge.EVENT_BUS.post(event);
        // The posted event decides the description: whatever it holds after posting is drawn, not
        // the component built above.
        mutableText = event.description().m_6881_();
        var player = Minecraft.m_91087_().f_91074_;
        if (player != null && player.m_150110_().f_35937_ && node.state() != ResearchBrowser.State.COMPLETE && !node.research().mirror())
            mutableText.m_130946_("\n").m_7220_(Component.m_237115_("thaumcraft.research.creative_complete"));
        var textScale = TCConfig.CLIENT.smallBookFont.get() ? 0.5f : 1f;
        // Description width is scaled because it is drawn small; a 200 px line with the small font
        // counts as 100 px.
        var maxWidth = Math.max(font.m_92852_(titleComponent), (int) Math.ceil(font.m_92852_(mutableText) * textScale));
        if ((!locked || node.research().mirror()) && !hint.message().isEmpty())
            maxWidth = Math.max(maxWidth, (int) Math.ceil(font.m_92852_(Component.m_237115_(hint.message())) * textScale));
        if (!locked && node.research().warp() > 0)
            maxWidth = Math.max(maxWidth, (int) Math.ceil(font.m_92852_(forbidden(node.research().warp())) * textScale));
        // Each cost icon takes 16 px, so five costs need at least 80 px.
        maxWidth = Math.max(maxWidth, hint.costs().size() * 16);
        // The width stays at least 32 and at most the screen width minus 12, but that upper bound
        // never drops below 32; on a 40 px wide screen the box is 32 px.
        maxWidth = Math.max(32, Math.min(maxWidth, Math.max(32, width - 12)));
        var titleLines = font.m_92923_(titleComponent, maxWidth);
        var blocks = new ArrayList<Text>();
        // Wrapping width is divided by the scale so lines fit maxWidth after shrinking: maxWidth
        // 100 at scale 0.5 wraps at 200.
        blocks.add(new Text(font.m_92923_(mutableText, (int) (maxWidth / textScale)), locked ? 0xFF705050 : 0xFF9090FF));
        if (!locked && node.research().warp() > 0)
            blocks.add(new Text(font.m_92923_(forbidden(node.research().warp()), (int) (maxWidth / textScale)), 0xFFFFFF));
        // Must use the same condition as the width check above, or the hint could be drawn wider
        // than the box.
        boolean hasHint = (!locked || node.research().mirror()) && !hint.message().isEmpty();
        var hintLines = hasHint ? font.m_92923_(Component.m_237115_(hint.message()), (int) (maxWidth / textScale)) : List.<FormattedCharSequence>of();
        // Title, text blocks, then the cost row and hint (or a small trailing gap when there is no hint)
        int h = titleLines.size() * font.f_92710_ + 5 + blocks.stream().mapToInt(block -> (int) Math.ceil(block.lines().size() * font.f_92710_ * textScale) + 4).sum() + (hasHint ? (hint.costs().isEmpty() ? 0 : 23) + (int) Math.ceil(hintLines.size() * font.f_92710_ * textScale) : hint.costs().isEmpty() ? -4 : 16) + 3;
        // The box starts 6 px right of and 4 px above the cursor, pushed back so a 4 px margin
        // remains at every screen edge.
        var baseX = Math.max(4, Math.min(mouseX + 6, width - maxWidth - 4));
        var baseY = Math.max(4, Math.min(mouseY - 4, height - h - 4));
        g.m_280168_().m_85836_();
        try {
            // Raising z to 400 keeps the tooltip in front of whatever the browser has already
            // drawn.
            g.m_280168_().m_252880_(0, 0, 400);
            g.m_280509_(baseX - 3, baseY - 3, baseX + maxWidth + 3, baseY + h, 0xC0000000);
            var titleColor = node.research().has(ResearchDefinition.Flag.SPECIAL) ? locked ? 0xFF808040 : 0xFFFFFF80 : locked ? 0xFF808080 : 0xFFFFFFFF;
            for (int i = 0; i < titleLines.size(); i++)
                g.m_280648_(font, titleLines.get(i), baseX, baseY + i * font.f_92710_, titleColor);
            var y = baseY + titleLines.size() * font.f_92710_ + 5;
            for (var block : blocks) {
                small(g, font, block.lines(), baseX, y, block.color());
                // This step must match the block term of the height sum, or the cost row and hint
                // drift outside the background.
                y += (int) Math.ceil(block.lines().size() * font.f_92710_ * textScale) + 4;
            }
            for (int i = 0; i < hint.costs().size(); i++) {
                var cost = hint.costs().get(i);
                var x = baseX + i * 16;
                if (!cost.known()) {
                    g.m_280262_();
                    // Unknown aspects get a half-grey, half-transparent placeholder icon.
                    g.m_280246_(0.5f, 0.5f, 0.5f, 0.5f);
                    LegacyGui.blit(g, ResourceLocation.parse("thaumcraft:textures/aspects/_unknown.png"), x, y, 16, 16, 0f, 0f, 16, 16, 16, 16);
                } else {
                    var aspect = TCAspects.catalog().require(cost.aspect());
                    var color = aspect.color();
                    // Aspects the player cannot afford pulse over a 600 ms cycle
                    var alpha = cost.enough() ? 1f : (float) (Math.sin(Math.floorMod(time, 600) / 600d * Math.PI * 2) * 0.25 + 0.75);
                    g.m_280262_();
                    g.m_280246_((color >> 16 & 0xFF) / 255f, (color >> 8 & 0xFF) / 255f, (color & 0xFF) / 255f, alpha);
                    LegacyGui.blit(g, aspect.texture(), x, y, 16, 16, 0f, 0f, 16, 16, 16, 16);
                    g.m_280246_(1, 1, 1, 1);
                    // The amount text fades with the icon: alpha 0.5 gives 127 in the top byte.
                    g.m_280488_(font, Integer.toString(cost.amount()), x + 8, y + 10, ((int) (alpha * 255) << 24) | 0xFFFFFF);
                }
                // Resetting the colour here keeps the tint from leaking into the next icon or the
                // hint text.
                g.m_280246_(1, 1, 1, 1);
            }
            var hintColor = hint.message().equals("tc.research.hasnote") ? 0xFFA500 : hint.requestable() ? 0x87CEEB : 0xDC143C;
            // The hint sits 23 px below the top of the cost row, or directly at y when there are
            // no costs, matching the height formula.
            small(g, font, hintLines, baseX, y + (hint.costs().isEmpty() ? 0 : 23), hintColor);
        } finally {
            // Restores colour and pops the pose even if drawing throws, so later rendering is not
            // left tinted or translated.
            g.m_280246_(1, 1, 1, 1);
            g.m_280168_().m_85849_();
        }
    }

    private static Component forbidden(int warp) {
        // Warp is capped at 5, so warp 8 uses the level 5 label.
        var label = Component.m_237115_("tc.forbidden.level." + Math.min(5, warp)).getString().strip();
        return Component.m_237110_("tc.forbidden", Component.m_237113_(ChatFormatting.m_126649_(label)).m_130940_(ChatFormatting.DARK_PURPLE)).m_130940_(ChatFormatting.DARK_PURPLE);
    }

    /**
     * Translating before scaling anchors the shrunk lines at x,y; line spacing is then scaled too.
     */
    private static void small(GuiGraphics g, Font font, List<FormattedCharSequence> lines, int x, int y, int color) {
        g.m_280168_().m_85836_();
        try {
            g.m_280168_().m_252880_(x, y, 0);
            float scale = TCConfig.CLIENT.smallBookFont.get() ? 0.5f : 1f;
            g.m_280168_().m_85841_(scale, scale, 1f);
            for (int i = 0; i < lines.size(); i++) g.m_280648_(font, lines.get(i), 0, i * font.f_92710_, color);
        } finally {
            g.m_280168_().m_85849_();
        }
    }

    /**
     * Pairs a block of wrapped lines with the colour it is drawn in.
     */
    private record Text(List<FormattedCharSequence> lines, int color) {
    }
}
