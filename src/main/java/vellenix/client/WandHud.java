/*
 * Draws a radial vis dial for the casting wand in the main hand, or in the offhand when the main
 * hand holds none. Each frame it reads the wand's vis for every primal aspect, compares each value
 * with a snapshot kept per hand slot to show whether it rose or fell, and marks the aspects the
 * attached focus costs. The snapshot map is cleared whenever the client's connection object
 * changes, and snapshots are refreshed on one shared one-second timer. Sneaking adds the numeric
 * vis and cost text, and an attached focus is drawn at the centre together with its cooldown.
 */
package vellenix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import vellenix.aspect.Aspect;
import vellenix.aspect.TCAspects;
import vellenix.config.TCConfig;
import vellenix.content.CastingWandItem;
import vellenix.content.TCItems;
import vellenix.content.WandCooldowns;
import vellenix.content.WandFocusItem;

/**
 * Draws the wand's vis dial in the corner while a casting wand is held. Holding a
 * sanity checker or hiding the GUI hides it.
 */
public class WandHud {
    private static final ResourceLocation HUD =
            ResourceLocation.parse("thaumcraft:textures/gui/hud.png");
    /** Vis levels per hand slot, refreshed at most once a second, to mark what changed. */
    private static final Map<Integer, int[]> PREVIOUS = new HashMap<>();
    /**
     * A single deadline shared by every slot, so a refresh in one slot also delays the refresh of
     * the others.
     */
    private static long nextSync;
    /**
     * The last connection seen, compared by identity so that a new world or server starts with
     * empty snapshots.
     */
    private static Object connection;

    private WandHud() {}

    public static void render(GuiGraphics graphics, int height) {
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        if (connection != mc.m_91403_()) {
            connection = mc.m_91403_();
            PREVIOUS.clear();
            nextSync = 0;
        }
        // The dial stays visible while the focus radial is open but hides behind any other screen
        // or when f_92062_ is set.
        if (player == null || (mc.f_91080_ != null && !(mc.f_91080_ instanceof FocusRadialScreen))
                || mc.f_91066_.f_92062_) {
            return;
        }
        if (player.m_21205_().m_150930_(TCItems.SANITY_CHECKER.get())
                || player.m_21206_().m_150930_(TCItems.SANITY_CHECKER.get())) {
            return;
        }
        ItemStack wandStack = player.m_21205_();
        // The main hand is keyed by its selected hotbar index and the offhand by 40, so each hand
        // keeps its own snapshot.
        int slot = player.m_150109_().f_35977_;
        if (!(wandStack.m_41720_() instanceof CastingWandItem)) {
            wandStack = player.m_21206_();
            slot = 40;
        }
        if (!(wandStack.m_41720_() instanceof CastingWandItem wand)) {
            return;
        }

        List<Aspect> primals = TCAspects.catalog().primals();
        int[] vis = new int[primals.size()];
        for (int i = 0; i < vis.length; i++) {
            vis[i] = wand.vis(wandStack, primals.get(i));
        }
        long now = System.currentTimeMillis();
        // A slot with no snapshot gets one at once, so nothing appears changed on its first frame;
        // after that the change marks compare against values up to a second old.
        if (!PREVIOUS.containsKey(slot)) {
            PREVIOUS.put(slot, vis.clone());
        } else if (now >= nextSync) {
            PREVIOUS.put(slot, vis.clone());
            nextSync = now + 1000;
        }
        int[] last = PREVIOUS.get(slot);

        ItemStack focus = WandFocusItem.attached(wandStack);
        Map<Aspect, Integer> cost = focus.m_41619_()
                ? Map.of() : ((WandFocusItem) focus.m_41720_()).costs(focus);
        boolean bottom = TCConfig.CLIENT.wandDialBottom.get();

        PoseStack pose = graphics.m_280168_();
        pose.m_85836_();
        pose.m_252880_(0, bottom ? height - 32 : 0, 0);
        pose.m_85836_();
        // The 64x64 background is drawn at half scale to 32x32, which puts its centre at the 16,16
        // reached by the next translate.
        pose.m_85841_(0.5F, 0.5F, 1);
        LegacyGui.blit(graphics, HUD, 0, 0, 0, 0, 64, 64);
        pose.m_85849_();
        pose.m_252880_(16, 16, 0);

        for (int i = 0; i < primals.size(); i++) {
            Aspect aspect = primals.get(i);
            int amount = vis[i];
            pose.m_85836_();
            if (!bottom) {
                pose.m_252781_(Axis.f_252403_.m_252977_(90));
            }
            // Aspects sit 24 degrees apart starting at -15, so six primals span -15 to 105
            // degrees; a dial at the top first gets an extra 90-degree turn.
            pose.m_252781_(Axis.f_252403_.m_252977_(-15 + i * 24));
            pose.m_252880_(0, -32, 0);
            pose.m_85841_(0.5F, 0.5F, 1);
            // Scales vis to a bar of at most 30 pixels, rounded down: 2500 of a 5000 capacity
            // gives 15.
            int fill = (int) (30F * amount / wand.capacity(wandStack));
            int color = aspect.color();
            // Unpacks 0xRRGGBB into the shader colour at 0.8 alpha so the fill takes the aspect's
            // colour.
            graphics.m_280246_((color >> 16 & 0xFF) / 255F, (color >> 8 & 0xFF) / 255F,
                    (color & 0xFF) / 255F, 0.8F);
            // The bar's top is placed at 35 - fill, so it always ends at y 35 and grows upward.
            LegacyGui.blit(graphics, HUD, -4, 35 - fill, 104, 0, 8, fill);
            graphics.m_280246_(1, 1, 1, 1);
            LegacyGui.blit(graphics, HUD, -8, -3, 72, 0, 16, 42);
            int stack = 0;
            // The cost mark takes the 8-pixel spot above the tube and pushes the change mark 8
            // pixels higher.
            if (cost.getOrDefault(aspect, 0) > 0) {
                LegacyGui.blit(graphics, HUD, -4, -8, 136, 0, 8, 8);
                stack = 8;
            }
            if (last[i] != amount) {
                // Sprite 128 marks a drop since the snapshot and sprite 120 marks a rise.
                LegacyGui.blit(graphics, HUD, -4, -8 - stack,
                        last[i] > amount ? 128 : 120, 0, 8, 8);
            }
            if (player.m_6144_()) {
                pose.m_85836_();
                pose.m_252781_(Axis.f_252403_.m_252977_(-90));
                // Integer division by 100, so 2550 vis shows as 25.
                graphics.m_280056_(mc.f_91062_, Integer.toString(amount / 100),
                        -32, -4, 0xFFFFFF, true);
                if (cost.getOrDefault(aspect, 0) > 0) {
                    // Cost times the wand's consumption modifier, divided by 100, to at most two
                    // decimals: a cost of 500 with modifier 0.9 shows 4.5.
                    graphics.m_280056_(mc.f_91062_, new DecimalFormat("#######.##").format(
                            cost.get(aspect) * wand.consumptionModifier(wandStack, player, aspect,
                                    false) / 100.0F), 8, -4, 0xFFFFFF, true);
                }
                pose.m_85849_();
            }
            pose.m_85849_();
        }

        if (!focus.m_41619_()) {
            graphics.m_280480_(focus, -8, -8);
            float time = WandCooldowns.secondsRemaining(player);
            if (time > 0) {
                pose.m_85836_();
                // Lifted to z 200 so the cooldown text draws over the focus item.
                pose.m_252880_(0, 0, 200);
                pose.m_85841_(0.5F, 0.5F, 1);
                String text = new DecimalFormat("0.0").format(time) + "s";
                graphics.m_280056_(mc.f_91062_, text, -mc.f_91062_.m_92895_(text) / 2, -4, 0xFFFFFF, true);
                pose.m_85849_();
            }
        }

        // Resets the shader colour so HUD drawing after this method is not tinted.
        graphics.m_280246_(1, 1, 1, 1);
        pose.m_85849_();
    }
}
