/*
 * Shows scan results on the HUD as a bottom-right stack of text notices, plus aspect icons that
 * fly toward the top-right corner, where a book icon fades in. Packet handlers first check that
 * the packet came over the current connected channel. They then queue notices and flights on one
 * shared timeline, stamped with a millisecond clock taken from System.nanoTime. render reads that
 * timeline on every frame through an overlay registered above all others, which is skipped while
 * the research table screen is open. Logout clears the timeline and the sound throttle.
 */
package vellenix.client;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.locale.Language;
import net.minecraft.network.Connection;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.RandomSource;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import vellenix.aspect.Aspect;
import vellenix.aspect.TCAspects;
import vellenix.config.TCConfig;
import vellenix.content.TCSounds;
import vellenix.network.CluePacket;
import vellenix.network.ScanFeedbackPacket;
import vellenix.research.ScanRules;

@Mod.EventBusSubscriber(modid = "thaumcraft", value = Dist.CLIENT)
public class ClientScanFeedback {
    private static final NotificationTimeline TIMELINE = new NotificationTimeline();
    /**
     * Millisecond timestamp that limits the pool pickup sound to once per 100 ms, shared across
     * all rewards and packets.
     */
    private static long nextPoolSound;
    private static final ResourceLocation BOOK =
            ResourceLocation.parse("thaumcraft:textures/items/thaumonomicon.png");
    private static final ResourceLocation PARTICLES =
            ResourceLocation.parse("thaumcraft:textures/misc/particles.png");

    private ClientScanFeedback() { }

    public static void register(RegisterGuiOverlaysEvent event) {
        event.registerAboveAll("notifications", (gui, graphics, partial, width, height) -> {
            // The research table screen is the one screen where this overlay is not drawn.
            if (!(Minecraft.getInstance().screen instanceof ResearchTableScreen))
                render(graphics, width, height);
        });
    }

    @SubscribeEvent public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        TIMELINE.clear();
        nextPoolSound = 0;
    }

    public static void receiveClue(CluePacket packet, Connection source) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.getConnection() == null
                || mc.getConnection().getConnection() != source || !source.isConnected()) return;
        // The prefix is the Minecraft formatting code for green text.
        add("\u00a7a" + I18n.get("tc.addclue"), null, 0xFFFFFF);
        mc.player.playSound(TCSounds.LEARN.get(), 0.2F, 1 + mc.player.getRandom().nextFloat() * 0.1F);
    }

    public static void receive(ScanFeedbackPacket packet, Connection source) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.getConnection() == null
                || mc.getConnection().getConnection() != source || !source.isConnected()) return;
        // Status notices are queued before any reward notices, so they sit first in the timeline.
        if (packet.status() == ScanRules.Status.NO_ASPECTS)
            add(I18n.get("tc.unknownobject"), null, 0xFFFFFF);
        else if (packet.status() == ScanRules.Status.MISSING_PARENT)
            add(I18n.get("tc.discoveryerror", I18n.get("tc.aspect.help." + packet.missingParent())), null, 0xFFFFFF);
        for (ScanFeedbackPacket.Reward reward : packet.rewards()) {
            var aspect = TCAspects.catalog().require(reward.aspect());
            if (reward.discovery()) {
                // The "%n" placeholder is filled by string replacement with the aspect's display
                // name.
                add("\u00a76" + Language.getInstance().getOrDefault("tc.addaspectdiscovery")
                        .replace("%n", aspect.displayName()), aspect.tag(), aspect.color());
                mc.player.playSound(SoundEvents.EXPERIENCE_ORB_PICKUP, 0.2F,
                        0.5F + mc.player.getRandom().nextFloat() * 0.2F);
            }
            // A reward with no points still shows its discovery notice but gets no pool notice,
            // flights or pool sound.
            if (reward.gained() <= 0) continue;
            add(Language.getInstance().getOrDefault("tc.addaspectpool")
                    .replace("%s", Short.toString(reward.gained()))
                    .replace("%n", aspect.displayName()), aspect.tag(), aspect.color());
            long now = now();
            // One flight is queued per point gained, each starting up to 999 ms later and launched
            // from screen fractions in [0.4, 0.6); for example, 3 points give three staggered
            // icons.
            for (int i = 0; i < reward.gained(); i++) {
                RandomSource random = mc.player.getRandom();
                long starts = now + random.nextInt(1000);
                TIMELINE.fly(aspect.tag(), 0.4F + random.nextFloat() * 0.2F,
                        0.4F + random.nextFloat() * 0.2F, starts);
            }
            // If two rewards are handled within 100 ms, only the first plays the sound, because it
            // sets nextPoolSound to now + 100.
            if (now > nextPoolSound) {
                mc.player.playSound(SoundEvents.EXPERIENCE_ORB_PICKUP, 0.1F,
                        0.9F + mc.player.getRandom().nextFloat() * 0.2F);
                nextPoolSound = now + 100;
            }
        }
    }

    private static void add(String text, String aspect, int color) {
        TIMELINE.add(text, aspect, color, now(), TCConfig.CLIENT.notificationDelay.get());
    }
    public static void notice(String text) { add(text, null, 0xFFFFFF); }

    /**
     * Uses a monotonic millisecond clock, so timings are unaffected by changes to the wall clock.
     */
    private static long now() { return System.nanoTime() / 1_000_000; }

    public static void render(GuiGraphics graphics, int width, int height) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.options.hideGui) return;
        long now = now();
        int delay = TCConfig.CLIENT.notificationDelay.get();
        List<NotificationTimeline.Notice> notices = TIMELINE.notices(now, delay);
        // dist is a vertical shift that starts at -8. It is lowered by a fading notice and carries
        // over to the rows drawn after it.
        float dist = -8;
        // Row i is drawn 8 pixels above row i - 1 from the bottom edge, and at most
        // notificationMax rows are shown.
        for (int i = 0; i < notices.size() && i < TCConfig.CLIENT.notificationMax.get(); i++) {
            NotificationTimeline.Notice notice = notices.get(i);
            int halfTextWidth = mc.font.width(notice.text()) / 2;
            int alpha = 255;
            // Only the last notice can fade in, over delay/4 ms; with delay 2000 and creation 250
            // ms ahead, alpha = 255 - 250/500*240 = 135.
            if (i == notices.size() - 1 && notice.created() > now)
                alpha = 255 - (int)((float)(notice.created() - now) / (delay / 4) * 240);
            // Fades out during the final delay ms; with delay 2000 and expiry 500 ms away, alpha =
            // 255 - 1500/2000*240 = 75 and dist = -8*75/255, about -2.35.
            if (notice.expires() < now + delay) {
                alpha = (int)(255 - (float)(now + delay - notice.expires()) / delay * 240);
                dist = -8 * (alpha / 255f);
            }
            graphics.pose().pushPose();
            graphics.pose().translate(width - halfTextWidth - 10, height - i * 8 + dist, 0);
            graphics.pose().scale(0.5F, 0.5F, 0.5F);
            // Text is drawn at half scale, with half the computed alpha packed into the colour's
            // top byte.
            graphics.drawString(mc.font, notice.text(), -4, -8,
                    ((alpha / 2) << 24) | 0xFFFFFF, true);
            graphics.pose().popPose();
            if (notice.aspect() != null)
                icon(graphics, aspectTexture(notice.aspect()), width - 9, height - i * 8 + dist - 6,
                        8, notice.color(), alpha / 511F);
            // The sparkle uses p, which runs from 1 down toward 0 as creation nears. The cubic
            // term slides the sparkle leftward by up to three half-widths of the text while it
            // shrinks.
            if (i == notices.size() - 1 && notice.created() > now) {
                float p = (float)(notice.created() - now) / (delay / 4);
                int sparkleAlpha = 255 - (int)(p * 240);
                graphics.pose().pushPose();
                graphics.pose().translate(width - 5 - 8 * p - Math.pow(1 - p, 3) * halfTextWidth * 3,
                        height - i * 8 + dist - 2 - 8 * p, 0);
                graphics.pose().scale(p, p, p);
                RenderSystem.enableBlend();
                graphics.setColor(1, 1, 1, 0.5F - (sparkleAlpha / 511F));
                LegacyGui.blit(graphics, PARTICLES, 0, 0,
                        16 * ((mc.player.tickCount + i * 3) % 16), 80, 16, 16);
                graphics.setColor(1, 1, 1, 1);
                graphics.pose().popPose();
            }
        }
        // The book's opacity follows the most visible active flight.
        float book = 0;
        for (NotificationTimeline.Flight flight : TIMELINE.flights(now)) {
            if (flight.created() > now) continue;
            // t is the fraction of the flight's lifetime that has passed.
            double t = (double)(now - flight.created()) / (flight.expires() - flight.created());
            // The icon fades in over the first 30%, holds full opacity until 66%, then fades out;
            // t = 0.15 and t = 0.83 both give 0.5.
            float a = t < 0.3F ? (float)(t / 0.3F) :
                    t > 0.66F ? (float)(1 - (t - 0.66F) / 0.34F) : 1;
            book = Math.max(book, a);
            // The x and y expressions trace a quadratic Bézier path. It runs from the launch
            // point, past a control point a quarter of the width to the right, to (width, -8),
            // which the path reaches at t = 1 just above the top-right corner.
            double x = Math.pow(1 - t, 2) * (int)(width * flight.x()) +
                    2 * (1 - t) * t * (int)(width * (0.25f + flight.x())) + t * t * width;
            double y = Math.pow(1 - t, 2) * (int)(height * flight.y()) +
                    2 * (1 - t) * t * (int)(height * flight.y()) - t * t * 8;
            // Icon size shrinks and grows with a, up to 19.2 pixels.
            icon(graphics, aspectTexture(flight.aspect()), x, y, 19.2F * a,
                    TCAspects.catalog().require(flight.aspect()).color(), a * 0.66F);
        }
        if (book > 0) icon(graphics, BOOK, width - 16, 0, 16, 0xFFFFFF, book);
        // Colour and blend are reset so overlays drawn later are unaffected.
        graphics.setColor(1, 1, 1, 1);
        RenderSystem.disableBlend();
    }

    private static ResourceLocation aspectTexture(String aspect) {
        return Aspect.texture(aspect);
    }

    /**
     * Scales the 16-by-16 texture to size and tints it with the packed RGB colour; 0xFF8000 gives
     * red 1, green about 0.5 and blue 0.
     */
    private static void icon(GuiGraphics graphics, ResourceLocation texture, double x, double y,
            float size, int color, float alpha) {
        graphics.pose().pushPose();
        graphics.pose().translate(x, y, 0);
        graphics.pose().scale(size / 16, size / 16, 1);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        graphics.setColor((color >> 16 & 255) / 255f, (color >> 8 & 255) / 255f,
                (color & 255) / 255f, alpha);
        LegacyGui.blit(graphics, texture, 0, 0, 0.0F, 0.0F, 16, 16, 16, 16);
        graphics.setColor(1, 1, 1, 1);
        graphics.pose().popPose();
    }
}
