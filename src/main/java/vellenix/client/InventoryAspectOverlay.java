/*
 * Shows the aspect icons of the stack under the cursor after each container screen render. Static
 * fields cache the screen, the hovered stack, the icon list and a request counter. The counter is
 * bumped whenever the hover target changes, so receive drops a late InventoryAspectsReply that
 * belongs to an older target, another connection or another screen. Slot stacks resolve locally
 * through ClientItemAspects and ClientKnowledge. Hovering the player model with the thaumometer
 * carried asks the server instead. Lookups repeat every 10 game ticks, or sooner when the aspect
 * data version changes, and logging out or opening any screen resets everything through clear.
 */
package vellenix.client;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.Connection;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import vellenix.aspect.Aspect;
import vellenix.aspect.TCAspects;
import vellenix.config.TCConfig;
import vellenix.content.TCItems;
import vellenix.network.InventoryAspectsReply;
import vellenix.network.InventoryAspectsRequest;
import vellenix.network.TCNetwork;
import vellenix.research.InventoryAspectDisplay;

/** Draws the hovered stack's aspect icons above the cursor in container screens. */
@Mod.EventBusSubscriber(modid = "thaumcraft", value = Dist.CLIENT)
public class InventoryAspectOverlay {

    private static Screen screen;
    /**
     * Last hovered stack, compared with the live slot stack on each render to detect a change of
     * target.
     */
    private static ItemStack hovered = ItemStack.f_41583_;
    private static List<InventoryAspectDisplay.Icon> icons = List.of();
    /**
     * True while the target is the player model rather than a slot; the icons then come from the
     * server.
     */
    private static boolean self;
    /**
     * Id sent with each server request; receive accepts only a reply carrying the current value,
     * so incrementing it invalidates every reply still in flight.
     */
    private static int request;
    /**
     * Game time of the next lookup; 0 forces a lookup on the next render.
     */
    private static long nextQuery;
    /**
     * Last ClientItemAspects version applied; a mismatch drops the cached icons and forces a
     * lookup.
     */
    private static int dataVersion = -1;
    /**
     * Connection the latest lookup went out on; replies from any other connection are ignored.
     */
    private static Connection connection;

    private InventoryAspectOverlay() {
    }

    /**
     * Tags starting with an underscore name the overlay's own sprites, such as the backdrop and
     * the placeholders; any other tag resolves as an aspect texture.
     */
    private static ResourceLocation texture(String tag) {
        return tag.startsWith("_")
            ? ResourceLocation.parse("thaumcraft:textures/aspects/" + tag + ".png")
            : Aspect.texture(tag);
    }

    /**
     * Incrementing request instead of zeroing it keeps an old pending reply from matching a later
     * request id.
     */
    private static void clear() {
        screen = null;
        self = false;
        hovered = ItemStack.f_41583_;
        icons = List.of();
        nextQuery = 0L;
        request++;
        connection = null;
    }

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        clear();
    }

    @SubscribeEvent
    public static void opened(ScreenEvent.Opening event) {
        clear();
    }

    /**
     * Applies a server reply only when it answers the latest request on the same connection while
     * the requesting screen is still open; anything else is dropped.
     */
    public static void receive(InventoryAspectsReply packet, Connection source) {
        if (source != connection || packet.request() != request)
            return;
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91080_ != screen)
            return;
        icons = packet.icons();
    }

    @SubscribeEvent
    public static void render(ScreenEvent.Render.Post event) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (!(event.getScreen() instanceof AbstractContainerScreen<?> container)
            || minecraft.f_91074_ == null || minecraft.m_91403_() == null
            || minecraft.f_91067_.m_91600_())
            return;
        // Icons show whenever the thaumometer is held; otherwise InventoryAspectDisplay.visible
        // decides from the displayAspects setting and a Screen key-state check.
        if (!InventoryScanHover.holdingScanner()
            && !InventoryAspectDisplay.visible(TCConfig.CLIENT.displayAspects.get(), Screen.m_96638_()))
            return;
        Slot slot = container.getSlotUnderMouse();
        ItemStack stack = slot == null ? ItemStack.f_41583_ : slot.m_7993_();
        // The player model counts as a target only when no slot stack is hovered, the thaumometer
        // is carried on the cursor and the mouse is inside the InventoryScreen model box.
        boolean onSelf = stack.m_41619_()
            && container.m_6262_().m_142621_().m_150930_(TCItems.THAUMOMETER.get())
            && InventoryScanHover.hoveringSelf(container, event.getMouseX(), event.getMouseY());
        // Nothing to show: reset once when leaving a stack or the model, so later empty frames
        // return without touching state.
        if (stack.m_41619_() && !onSelf) {
            if (!hovered.m_41619_() || self)
                clear();
            return;
        }
        // Another screen, a switch between slot and model, or a different stack empties the icons
        // and starts a new request id with an immediate lookup.
        if (screen != container || self != onSelf || !ItemStack.m_150942_(hovered, stack)) {
            self = onSelf;
            screen = container;
            hovered = stack.m_255036_(1);
            icons = List.of();
            request++;
            nextQuery = 0L;
        }
        // Lookups are paced by game time: after a query at time 100, the next one runs on the
        // first render at time 110 or later.
        long now = minecraft.f_91073_.m_46467_();
        // New aspect data invalidates the cached icons even when the target stays the same.
        if (dataVersion != ClientItemAspects.version()) {
            dataVersion = ClientItemAspects.version();
            icons = List.of();
            nextQuery = 0L;
        }
        if (now >= nextQuery) {
            // Recorded before sending so receive can match the reply to this connection.
            connection = minecraft.m_91403_().m_104910_();
            nextQuery = now + 10L;
            // The player model has no stack, so the server is asked with an empty stack and the
            // icons arrive later through receive.
            if (onSelf) {
                TCNetwork.CHANNEL.sendToServer(new InventoryAspectsRequest(request, ItemStack.f_41583_));
            } else {
                // An item with no resolved aspects yields no icons, and knowledge is passed as
                // null when no snapshot exists.
                icons = ClientItemAspects.resolve(hovered)
                    .map(value -> InventoryAspectDisplay.present(
                        value.identity(), value.amounts(), ClientKnowledge.snapshot().orElse(null)))
                    .orElse(List.of());
            }
        }
        GuiGraphics graphics = event.getGuiGraphics();
        graphics.m_280168_().m_85836_();
        // Moves the pose forward by 500 on z so the icons sit in front of what the screen already
        // drew.
        graphics.m_280168_().m_252880_(0, 0, 500);
        RenderSystem.enableBlend();
        // The finally block restores tint, pose and blend even if a draw throws.
        try {
            for (int index = 0; index < icons.size(); index++) {
                InventoryAspectDisplay.Icon icon = icons.get(index);
                // Icons run right from 9 pixels past the cursor at an 18-pixel pitch, 34 pixels
                // above it; the third icon, index 2, starts at mouseX + 45.
                int x = event.getMouseX() + 9 + index * 18;
                int y = event.getMouseY() - 34;
                graphics.m_280246_(1.0f, 1.0f, 1.0f, 1.0f);
                // A 20x20 backdrop, untinted, extends 2 pixels beyond each side of the 16x16 icon
                // cell.
                LegacyGui.blit(
                    graphics, texture("_back"), x - 2, y - 2, 0, 0, 20, 20, 20, 20);
                Aspect aspect = TCAspects.catalog().find(icon.tag()).orElse(null);
                // A tag with no catalog aspect shows a placeholder: "_empty" keeps its own sprite
                // and anything else shows "_unknown".
                if (aspect == null) {
                    LegacyGui.blit(graphics,
                        texture(icon.tag().equals("_empty") ? "_empty" : "_unknown"),
                        x, y, 0, 0, 16, 16, 16, 16);
                    continue;
                }
                int color = aspect.color();
                // Tints the icon with the aspect's packed RGB; 0x3366FF gives red 0x33/255 = 0.2,
                // green 0.4 and blue 1.0.
                graphics.m_280246_(
                    ((color >> 16) & 0xff) / 255.0f,
                    ((color >> 8) & 0xff) / 255.0f,
                    (color & 0xff) / 255.0f,
                    1.0f);
                LegacyGui.blit(
                    graphics, texture(aspect.tag()), x, y, 0, 0, 16, 16, 16, 16);
                // Resets the tint so the count text and the next backdrop are not colored.
                graphics.m_280246_(1.0f, 1.0f, 1.0f, 1.0f);
                if (icon.amount() > 0) {
                    graphics.m_280168_().m_85836_();
                    // The count is drawn at half scale, so positions are doubled; its right and
                    // bottom edges land at x*2+32 and y*2+32, which is the icon's bottom-right
                    // corner (x+16, y+16) in screen space.
                    graphics.m_280168_().m_85841_(0.5f, 0.5f, 1.0f);
                    String amount = Integer.toString(icon.amount());
                    int tx = x * 2 + 32 - minecraft.f_91062_.m_92895_(amount);
                    int ty = y * 2 + 32 - minecraft.f_91062_.f_92710_;
                    // Four black copies offset one pixel in each direction form an outline behind
                    // the white count.
                    for (int[] delta : new int[][] {{-1, 0}, {1, 0}, {0, -1}, {0, 1}})
                        graphics.m_280056_(minecraft.f_91062_, amount,
                            tx + delta[0], ty + delta[1], 0xff000000, false);
                    graphics.m_280056_(minecraft.f_91062_, amount, tx, ty, 0xffffffff, false);
                    graphics.m_280168_().m_85849_();
                }
            }
        } finally {
            graphics.m_280246_(1.0f, 1.0f, 1.0f, 1.0f);
            graphics.m_280168_().m_85849_();
            RenderSystem.disableBlend();
        }
    }
}
