/*
 * Replaces first-person hand rendering while the local player holds the thaumometer. The tick
 * handler keeps a countdown of how long ago the off hand was in use. The render handler reads that
 * countdown and cancels the hand event for both hands, then, on the holding hand's event only,
 * draws a posed pair of player arms and the thaumometer model. The two static fields carry this
 * state between events and are reset whenever the player instance changes.
 */
package vellenix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.InteractionHand;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import vellenix.content.TCItems;

@Mod.EventBusSubscriber(value = Dist.CLIENT, modid = "thaumcraft")
public class ThaumometerHands {
    /**
     * Compared on each tick so the countdown never carries over to a new player instance.
     */
    private static LocalPlayer lastPlayer;
    /**
     * Set to 10 while the off hand is in use, then counts down by one per tick after release.
     */
    private static int offhandHoldTicks;

    private ThaumometerHands() {
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        // Acts only once per client tick, at the end phase.
        if (event.phase != TickEvent.Phase.END) return;
        final LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (player != lastPlayer) {
            lastPlayer = player;
            offhandHoldTicks = 0;
        }
        // The countdown only applies when the thaumometer is in the off hand alone; in every other
        // case it is zeroed.
        if (player == null || !player.m_21206_().m_150930_(TCItems.THAUMOMETER.get()) || player.m_21205_().m_150930_(TCItems.THAUMOMETER.get())) {
            offhandHoldTicks = 0;
            return;
        }
        if (!player.m_6117_() || player.m_7655_() != InteractionHand.OFF_HAND) {
            if (offhandHoldTicks > 0) offhandHoldTicks--;
        } else offhandHoldTicks = 10;
    }

    @SubscribeEvent
    public static void render(RenderHandEvent event) {
        final Minecraft mc = Minecraft.m_91087_();
        final LocalPlayer player = mc.f_91074_;
        if (player == null) return;
        // The main hand wins when both hands hold a thaumometer.
        final InteractionHand hand = player.m_21205_().m_150930_(TCItems.THAUMOMETER.get()) ? InteractionHand.MAIN_HAND : player.m_21206_().m_150930_(TCItems.THAUMOMETER.get()) ? InteractionHand.OFF_HAND : null;
        if (hand == null) return;
        // For the off hand: while an item is in use, draw only if that use is with the off hand.
        // Otherwise draw only within the 10-tick countdown and for the same player instance.
        if (hand == InteractionHand.OFF_HAND && (player.m_6117_() ? player.m_7655_() != hand : player != lastPlayer || offhandHoldTicks == 0)) return;

        // Cancelled before the hand check, so the other hand's default rendering is suppressed as
        // well.
        event.setCanceled(true);
        if (event.getHand() != hand) return;

        final PoseStack pose = event.getPoseStack();
        final MultiBufferSource source = event.getMultiBufferSource();
        pose.m_85836_();
        final float equip = event.getEquipProgress();
        // Swing and equip progress drive the translation and the three rotations below, so the
        // device rises, dips and twists with the swing.
        final float swingWave = event.getSwingProgress();
        final float sqrs = (float) Math.sin(Math.sqrt(swingWave) * Math.PI);
        pose.m_85837_(.56, -.52 - equip * .6, -.72);
        pose.m_252781_(Axis.f_252436_.m_252977_(45 - (float) Math.sin(swingWave * swingWave * Math.PI) * 20));
        pose.m_252781_(Axis.f_252403_.m_252977_(-80 * sqrs));
        pose.m_252781_(Axis.f_252529_.m_252977_(-80 * sqrs));
        pose.m_85841_(.4f, .4f, .4f);
        pose.m_85837_(-.5, -.5, -.5);

        pose.m_85837_(1, .75, -1);
        pose.m_252781_(Axis.f_252436_.m_252977_(-135));
        pose.m_85837_(-.56, .52 + equip * 1.5, .72);
        pose.m_252781_(Axis.f_252436_.m_252977_(90));
        pose.m_85837_(0, 0, -.72);
        pose.m_252781_(Axis.f_252436_.m_252977_(90));

        if (!player.m_20145_() && mc.m_91290_().m_114382_(player) instanceof PlayerRenderer renderer) {
            // Draws two mirrored arms: i of -1 and 1 flips the side offset and two of the three
            // rotations.
            for (int i : new int[]{-1, 1}) {
                pose.m_85836_();
                pose.m_85841_(5, 5, 5);
                pose.m_85837_(0, -.6, 1.1 * i);
                pose.m_252781_(Axis.f_252529_.m_252977_(-45 * i));
                pose.m_252781_(Axis.f_252403_.m_252977_(-31));
                pose.m_252781_(Axis.f_252436_.m_252977_(-65 * i));
                renderer.m_117770_(pose, source, event.getPackedLight(), player);
                pose.m_85849_();
            }
        }

        pose.m_252781_(Axis.f_252403_.m_252977_(90));
        pose.m_85837_(.4, -.4, 0);
        pose.m_85841_(2, 2, 2);
        // Drawn last, so it uses the pose left after the arm pushes and pops.
        ThaumometerRenderer.instance().renderModel(pose, source, event.getPackedLight(), OverlayTexture.f_118083_, true);
        pose.m_85849_();
    }
}
