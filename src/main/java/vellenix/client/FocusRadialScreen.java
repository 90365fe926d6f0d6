/*
 * shows a spinning ring of the foci the server reports for the wand in one hand, and sends the
 * chosen one back. the screen asks for the list once, tagged with its own request number, and the
 * static receive handler fills the foci and size maps only while that same screen is open, on the
 * same connection and not closing. each render steps an open/close scale and per-focus hover sizes
 * on a wall-clock timer, lays the foci round a circle and records the one under the mouse. picking
 * by key or click sends the change and starts the closing animation, which shuts the screen when
 * the scale reaches zero; tick shuts it early if the wand or hotbar slot changes.
 */
package vellenix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

import vellenix.content.WandFocusItem;
import vellenix.network.FocusChangePacket;
import vellenix.network.FocusListReply;
import vellenix.network.FocusListRequest;
import vellenix.network.TCNetwork;

// animated wheel of the wand's foci, opened with the change-focus key
public class FocusRadialScreen extends Screen {
    /**
     * counter shared by every instance; each screen takes the next value, so a late reply meant
     * for an earlier screen fails the check in receive
     */
    private static int nextRequest;

    private final int request = ++nextRequest;
    private boolean requested;
    private final InteractionHand hand;
    private ItemStack wand;
    /**
     * hotbar slot held when opened; for the main hand, moving to another slot closes the screen in
     * tick
     */
    private final int selectedSlot;
    /**
     * linked maps keep the server's order, which fixes each focus's place round the ring; sizes
     * holds each focus's hover scale, from 1 to 1.3
     */
    private final Map<String, ItemStack> foci = new LinkedHashMap<>();
    private final Map<String, Float> sizes = new LinkedHashMap<>();
    private String hovered;
    /**
     * open/close factor from 0 to 1, applied to the ring sizes and to the layout's start angle
     */
    private float scale;
    /**
     * wall-clock millisecond time before which the animations don't step again
     */
    private long nextFrame;
    private boolean closing;

    public FocusRadialScreen(InteractionHand hand, ItemStack wand) {
        super(Component.m_237115_("key.thaumcraft.change_focus"));
        this.hand = hand;
        this.wand = wand;
        selectedSlot = Minecraft.m_91087_().f_91074_.m_150109_().f_35977_;
    }

    @Override
    protected void m_7856_() {
        if (!requested) {
            requested = true; // init runs again on resize; ask the server only once
            TCNetwork.CHANNEL.sendToServer(new FocusListRequest(request, hand));
        }
    }

    /**
     * drops the reply unless it came over the current connection for the open screen's own request
     * number; an empty list closes the screen at once, since there is nothing to choose
     */
    public static void receive(FocusListReply packet, Connection connection) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.m_91403_() == null || mc.m_91403_().m_104910_() != connection
                || !(mc.f_91080_ instanceof FocusRadialScreen screen) || screen.request != packet.request()
                || screen.closing) return;
        if (packet.foci().isEmpty()) {
            mc.m_91152_(null);
            return;
        }
        // every focus starts at normal size 1
        packet.foci().forEach((k, v) -> {
            screen.foci.put(k, v.m_41777_());
            screen.sizes.put(k, 1F);
        });
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    @Override
    public void m_86600_() {
        // closes when the player is missing or not alive, when the main-hand slot moved, or when
        // the hand now holds a different item; the same item keeps it open and replaces wand, so
        // renders read the current attached focus
        if (f_96541_.f_91074_ == null || !f_96541_.f_91074_.m_6084_()
                || hand == InteractionHand.MAIN_HAND && f_96541_.f_91074_.m_150109_().f_35977_ != selectedSlot
                || f_96541_.f_91074_.m_21120_(hand).m_41720_() != wand.m_41720_()) {
            f_96541_.m_91152_(null);
            return;
        }
        wand = f_96541_.f_91074_.m_21120_(hand);
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (f_96541_.f_91074_ == null) return;
        long time = System.currentTimeMillis();
        if (time > nextFrame) {
            // each step moves scale by 0.05, so opening or closing takes 20 steps; steps are at
            // least 5 ms apart and at most one per frame, so low frame rates stretch the animation
            scale = Math.max(0, Math.min(1, scale + (closing ? -0.05F : 0.05F)));
            for (String focus : sizes.keySet())
                sizes.put(focus, Math.max(1, Math.min(1.3F, sizes.get(focus) + (focus.equals(hovered) ? 0.025F : -0.025F))));
            nextFrame = time + 5;
        }
        // the close only finishes once the shrink animation has reached zero
        if (closing && scale == 0) {
            f_96541_.m_91152_(null);
            return;
        }
        // radius grows with the focus count: 8 foci give 16 + 8 * 2.5 = 36
        float radius = 16 + foci.size() * 2.5F;
        PoseStack pose = graphics.m_280168_();
        pose.m_85836_();
        pose.m_252880_(f_96543_ / 2F, f_96544_ / 2F, 200);
        // the tick count modulo 720, halved, gives 0 to 359.5 degrees, one turn per 720 ticks,
        // with the partial tick added; the second ring turns the opposite way
        float angle = partialTick + f_96541_.f_91074_.f_19797_ % 720 / 2F;
        ring(graphics, "radial", radius * 2.75F * scale, angle);
        ring(graphics, "radial2", radius * 2.55F * scale, -angle);
        ItemStack tooltip = ItemStack.f_41583_;
        // while closing, hovered is kept, so the chosen focus stays enlarged as the wheel shrinks
        if (!closing) hovered = null;
        // the wand's attached focus sits at the centre and shows its tooltip when the mouse is
        // within 10 pixels of the centre on both axes
        ItemStack active = WandFocusItem.attached(wand);
        if (!active.m_41619_()) {
            ItemStack copy = active.m_41777_();
            copy.m_41751_(null);
            graphics.m_280480_(copy, -8, -8);
            if (Math.abs(mouseX - f_96543_ / 2F) <= 10 && Math.abs(mouseY - f_96544_ / 2F) <= 10)
                tooltip = active;
        }
        // at scale 1 the first focus sits at the top (-90 degrees); while opening the start angle
        // swings in from 0, so the foci rotate into place
        float current = -90 * scale;
        // with no foci the slice is infinite, but the loop below then never runs
        float slice = 360F / foci.size();
        for (var entry : foci.entrySet()) {
            // offsets from the screen centre set by the outer translate; 4 foci at radius 26 land
            // at top, right, bottom and left when fully open
            float x = (float) Math.cos(Math.toRadians(current)) * radius;
            float y = (float) Math.sin(Math.toRadians(current)) * radius;
            current += slice;
            pose.m_85836_();
            pose.m_252880_(x, y, 0);
            float size = sizes.get(entry.getKey());
            pose.m_85841_(size, size, 1);
            ItemStack copy = entry.getValue().m_41777_();
            copy.m_41751_(null);
            graphics.m_280480_(copy, -8, -8);
            pose.m_85849_();
            // a 21x21 box round the unscaled slot centre; where boxes overlap, the later focus
            // wins
            if (!closing && Math.abs(mouseX - f_96543_ / 2F - x) <= 10 && Math.abs(mouseY - f_96544_ / 2F - y) <= 10) {
                hovered = entry.getKey();
                tooltip = entry.getValue();
            }
        }
        pose.m_85849_();
        // the tooltip goes just below the centre
        if (!tooltip.m_41619_()) graphics.m_280153_(f_96547_, tooltip, f_96543_ / 2 - 4, f_96544_ / 2 + 20);
    }

    /**
     * draws a unit texture quad centred on the current origin, rotated by angle and stretched to
     * scale pixels, tinted half grey at half alpha; the colour is reset afterwards so later
     * drawing isn't tinted
     */
    private void ring(GuiGraphics graphics, String name, float scale, float angle) {
        PoseStack pose = graphics.m_280168_();
        pose.m_85836_();
        pose.m_252781_(Axis.f_252403_.m_252977_(angle));
        pose.m_85841_(scale, scale, 1);
        graphics.m_280246_(0.5F, 0.5F, 0.5F, 0.5F);
        pose.m_85837_(-0.5, -0.5, 0);
        LegacyGui.blit(graphics, ResourceLocation.parse("thaumcraft:textures/misc/" + name + ".png"), 0, 0,
                0F, 0F, 1, 1, 1, 1);
        graphics.m_280246_(1, 1, 1, 1);
        pose.m_85849_();
    }

    /**
     * one choice per screen: closing blocks a second packet; with nothing hovered the wheel just
     * closes
     */
    private void select() {
        if (closing) return;
        if (hovered != null) TCNetwork.CHANNEL.sendToServer(new FocusChangePacket(hand, hovered));
        closing = true;
    }

    @Override
    public boolean m_7920_(int key, int scan, int modifiers) {
        // pressing the change-focus key again picks the hovered focus or, with none, just closes
        if (WandKeys.CHANGE_FOCUS.m_90832_(key, scan)) {
            select();
            return true;
        }
        return super.m_7920_(key, scan, modifiers);
    }

    @Override
    public boolean m_6375_(double x, double y, int button) {
        // a left click only acts over a focus; any other click goes to the default handling
        if (button == 0 && hovered != null) {
            select();
            return true;
        }
        return super.m_6375_(x, y, button);
    }
}
