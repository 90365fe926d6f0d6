/*
 * Draws a timed toast announcing a finished research entry, using the entry key and icon carried
 * by a completion packet. Each render call first checks that a player exists, that the client's
 * current connection is still the one the packet arrived on, and that this connection passes its
 * own status check; if any check fails the toast hides. Elapsed time is divided by the
 * display-time setting, never less than 1.0, so a larger setting slows the whole toast down.
 */
package vellenix.client;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.toasts.Toast;
import net.minecraft.client.gui.components.toasts.ToastComponent;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

import vellenix.network.ResearchCompletionPacket;

class ResearchCompletionToast implements Toast {
    private final ResearchCompletionPacket packet;
    private final Connection source;

    ResearchCompletionToast(ResearchCompletionPacket packet, Connection source) {
        this.packet = packet;
        this.source = source;
    }

    @Override
    public Visibility m_7172_(GuiGraphics graphics, ToastComponent toasts, long millis) {
        Minecraft client = toasts.m_94929_();
        if (client.f_91074_ == null
                || client.m_91403_() == null || client.m_91403_().m_104910_() != source || !source.m_129536_()) {
            return Visibility.HIDE;
        }
        graphics.m_280218_(f_94893_, 0, 0, 0, 0, m_7828_(), m_94899_());
        Font font = client.f_91062_;
        MutableComponent name = Component.m_237115_("tc.research_name." + packet.key());
        List<FormattedCharSequence> wrapped = font.m_92923_(name, 125);
        double scale = Math.max(1.0, toasts.m_264542_());
        long time = (long) (millis / scale);
        if (wrapped.size() > 1 && time >= 1000L) {
            int first = Math.min(wrapped.size() - 1, (int) ((time - 1000L) / 1500L) * 2);
            graphics.m_280649_(font, wrapped.get(first), 30, 7, 0xFFFFFF, false);
            if (first + 1 < wrapped.size()) {
                graphics.m_280649_(font, wrapped.get(first + 1), 30, 18, 0xFFFFFF, false);
            }
        } else {
            graphics.m_280614_(font, Component.m_264568_("thaumcraft.toast.research_complete",
                    "Research completed!"), 30, 7, 0xFFFF00, false);
            if (wrapped.size() == 1) {
                graphics.m_280649_(font, wrapped.get(0), 30, 18, 0xFFFFFF, false);
            }
        }
        // A non-empty item icon takes priority. Otherwise a non-empty texture string is parsed as
        // a resource location and drawn as a 16×16 image.
        if (!packet.icon().m_41619_()) {
            graphics.m_280480_(packet.icon(), 8, 8);
        } else if (!packet.texture().isEmpty()) {
            LegacyGui.blit(graphics, ResourceLocation.parse(packet.texture()),
                    8, 8, 0.0F, 0.0F, 16, 16, 16, 16);
        }
        // The toast lasts 1000 ms plus 1500 ms per pair of lines, but never less than 5000 ms.
        // Five lines give 3 pairs and 5500 ms; one line gives the 5000 ms floor.
        long lines = (wrapped.size() + 1) / 2;
        long duration = Math.max(5000L, 1000L + lines * 1500L);
        return time < duration ? Visibility.SHOW : Visibility.HIDE;
    }
}
