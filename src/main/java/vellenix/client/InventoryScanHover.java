/*
 * Drives inventory scanning with a thaumometer carried on the cursor in a container screen. Each
 * client tick picks a target and sends InventoryScanPacket with the container id on any change,
 * and every 5 ticks while aimed. The target is a slot index, -1 for the player model in the
 * survival inventory, or -2 for nothing. The server's InventoryScanStatus sets tracking only when
 * it matches the latest container and target. While tracking, camera ticks play and render shows a
 * "scanning" label for about 25 ticks. holdingScanner and hoveringSelf are shared with the aspect
 * overlay, and state resets when scanning is off, outside a world, or on logout.
 */
package vellenix.client;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.ResultSlot;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import vellenix.config.TCConfig;
import vellenix.content.TCItems;
import vellenix.content.TCSounds;
import vellenix.network.InventoryScanPacket;
import vellenix.network.InventoryScanStatus;
import vellenix.network.TCNetwork;

@Mod.EventBusSubscriber(modid = "thaumcraft", value = Dist.CLIENT)
public class InventoryScanHover {

    /**
     * Target sent on the previous tick: slot index, -1 for the player model, or -2 for nothing.
     */
    private static int previous = -2;
    /**
     * Container id that previous belongs to; -1 after a reset.
     */
    private static int menu = -1;
    /**
     * Ticks spent on the current target, reset to 0 on any change; it paces the resend and bounds
     * both the sound and the label.
     */
    private static int elapsed;
    /**
     * Set by the server reply for the current target and cleared on any change, so a stale reply
     * cannot keep it on.
     */
    private static boolean tracking;
    /**
     * Stack under the target, so a different stack in the same slot restarts the scan.
     */
    private static ItemStack stack = ItemStack.f_41583_;

    private static void clear() {
        previous = -2;
        menu = -1;
        elapsed = 0;
        tracking = false;
        stack = ItemStack.f_41583_;
    }

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        clear();
    }

    /** True when the cursor or either hand holds the thaumometer. */
    public static boolean holdingScanner() {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        return player != null && (player.f_36096_.m_142621_().m_150930_(TCItems.THAUMOMETER.get())
            || player.m_21205_().m_150930_(TCItems.THAUMOMETER.get())
            || player.m_21206_().m_150930_(TCItems.THAUMOMETER.get()));
    }

    /** Whether the cursor is over the player model area of the survival inventory. */
    public static boolean hoveringSelf(AbstractContainerScreen<?> screen, double x, double y) {
        // The model box is 52 by 70 pixels from 26,8 inside the GUI, with exclusive right and
        // bottom edges.
        return screen instanceof InventoryScreen
            && x >= screen.getGuiLeft() + 26 && x < screen.getGuiLeft() + 78
            && y >= screen.getGuiTop() + 8 && y < screen.getGuiTop() + 78;
    }

    public static void status(InventoryScanStatus packet, Connection source) {
        Minecraft minecraft = Minecraft.m_91087_();
        // Ignores replies from any connection but the current one, and replies for an older
        // container or target.
        if (minecraft.m_91403_() == null || source != minecraft.m_91403_().m_104910_())
            return;
        if (packet.menu() == menu && packet.slot() == previous)
            tracking = packet.tracking();
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END)
            return;
        // With scanning off in the server config, state is dropped and nothing is sent; render
        // checks the same flag.
        if (!TCConfig.SERVER.revival.inventoryScanning.get()) {
            clear();
            return;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null || minecraft.f_91073_ == null || minecraft.m_91403_() == null) {
            clear();
            return;
        }
        int target = -2;
        int id = minecraft.f_91074_.f_36096_.f_38840_;
        ItemStack current = ItemStack.f_41583_;
        // A target exists only while the thaumometer is carried on the cursor.
        if (minecraft.f_91080_ instanceof AbstractContainerScreen<?> screen
            && screen.m_6262_().m_142621_().m_150930_(TCItems.THAUMOMETER.get())) {
            Slot slot = screen.getSlotUnderMouse();
            // A slot is a target only if it passes all three slot checks and is not a crafting
            // result slot; its index is sent.
            if (slot != null && slot.m_6657_() && slot.m_6659_() && slot.m_8010_(minecraft.f_91074_)
                && !(slot instanceof ResultSlot)) {
                target = slot.f_40219_;
                current = slot.m_7993_();
            } else {
                // No slot qualified, so the raw cursor position is scaled to GUI coordinates
                // before testing the model box; a 1920-wide window with scaled width 480 maps raw
                // x 800 to 200.
                double x = minecraft.f_91067_.m_91589_()
                    * minecraft.m_91268_().m_85445_() / minecraft.m_91268_().m_85443_();
                double y = minecraft.f_91067_.m_91594_()
                    * minecraft.m_91268_().m_85446_() / minecraft.m_91268_().m_85444_();
                if (hoveringSelf(screen, x, y))
                    target = -1;
            }
        }
        // A change of target, container or stack restarts the scan.
        boolean changed = target != previous || id != menu || !ItemStack.m_150942_(stack, current);
        if (changed) {
            elapsed = 0;
            stack = current.m_41777_();
            tracking = false;
        }
        // Sends on a change and at elapsed 0, 5, 10 and so on while aimed; leaving all targets
        // sends -2 once and then stops.
        if (changed || (target != -2 && elapsed % 5 == 0))
            TCNetwork.CHANNEL.sendToServer(new InventoryScanPacket(id, target));
        previous = target;
        menu = id;
        if (target != -2) {
            elapsed++;
            // Camera ticks play while tracking from elapsed 3 through 25, at volume 0.2 and pitch
            // between 0.45 and 0.55.
            if (tracking && elapsed > 2 && elapsed <= 25)
                minecraft.f_91074_.m_5496_(TCSounds.CAMERA_TICKS.get(), 0.2f,
                    0.45f + minecraft.f_91074_.m_217043_().m_188501_() * 0.1f);
        }
    }

    @SubscribeEvent
    public static void tooltip(ItemTooltipEvent event) {
        // The hint appears only on the thaumometer while scanning is enabled; the help line is
        // added only when the Screen key check passes.
        if (!event.getItemStack().m_150930_(TCItems.THAUMOMETER.get())
            || !TCConfig.SERVER.revival.inventoryScanning.get())
            return;
        event.getToolTip().add(Component.m_237115_("thaumcraft.inventory_scan.hint")
            .m_130940_(ChatFormatting.GOLD));
        if (Screen.m_96638_())
            event.getToolTip().add(Component.m_237115_("thaumcraft.inventory_scan.help")
                .m_130940_(ChatFormatting.DARK_AQUA));
    }

    @SubscribeEvent
    public static void render(ScreenEvent.Render.Post event) {
        if (!TCConfig.SERVER.revival.inventoryScanning.get())
            return;
        Minecraft minecraft = Minecraft.m_91087_();
        if (!(event.getScreen() instanceof AbstractContainerScreen<?> screen)
            || minecraft.f_91074_ == null
            || !screen.m_6262_().m_142621_().m_150930_(TCItems.THAUMOMETER.get()))
            return;
        GuiGraphics graphics = event.getGuiGraphics();
        graphics.m_280168_().m_85836_();
        try {
            if (tracking && elapsed <= 25) {
                // Dots grow as elapsed * 4 / 25, capped at 3: elapsed 7 gives 1, 13 gives 2, and
                // 19 through 25 give 3.
                int dots = Math.min(3, elapsed * 4 / 25);
                graphics.m_280614_(minecraft.f_91062_,
                    Component.m_237115_("thaumcraft.inventory_scan.scanning")
                        .m_130946_(".".repeat(dots)),
                    event.getMouseX(), event.getMouseY() - 30, 0xffaa00, true);
            }
            Slot slot = screen.getSlotUnderMouse();
            // Only an occupied hovered slot has its stack drawn at the cursor.
            if (slot != null && slot.m_6657_())
                graphics.m_280153_(minecraft.f_91062_, slot.m_7993_(), event.getMouseX(), event.getMouseY());
        } finally {
            // Pops the pose even if a draw throws.
            graphics.m_280168_().m_85849_();
        }
    }
}
