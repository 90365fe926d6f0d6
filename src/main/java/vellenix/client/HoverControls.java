package vellenix.client;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.lwjgl.glfw.GLFW;

import vellenix.aspect.LegacyAspect;
import vellenix.aspect.TCAspects;
import vellenix.content.HoverFlight;
import vellenix.content.HoverFuel;
import vellenix.network.HoverTogglePacket;
import vellenix.network.TCNetwork;

/**
 * Hover harness controls: the toggle key asks the server to switch hovering on or off, and the
 * fuel gauge shows the harness jar's remaining energy while the harness is worn.
 */
@Mod.EventBusSubscriber(modid = "thaumcraft", value = Dist.CLIENT)
public final class HoverControls {
    public static final KeyMapping TOGGLE = new KeyMapping(
            "key.thaumcraft.hover", GLFW.GLFW_KEY_H, "key.categories.misc");
    /** Essentia a full jar holds; the gauge is full at this amount. */
    private static final int JAR_CAPACITY = 64;

    private HoverControls() {}

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        // Keys are read once per tick, in the START phase only.
        if (event.phase != TickEvent.Phase.START) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        // No keys are read while any screen is open.
        if (player == null || mc.f_91080_ != null) {
            return;
        }
        // Every queued press is consumed; only a worn harness sends the toggle, and the server
        // checks fuel and equipment again.
        while (TOGGLE.m_90859_()) {
            if (HoverFlight.equipped(player)) {
                TCNetwork.CHANNEL.sendToServer(new HoverTogglePacket());
            }
        }
    }

    /** Jar icon and a 4x32 fuel bar in the lower left corner, above where the wand dial may sit. */
    public static void render(GuiGraphics graphics, int height) {
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        if (player == null || mc.f_91080_ != null || mc.f_91066_.f_92062_ || !HoverFlight.equipped(player)) {
            return;
        }
        ItemStack harness = player.m_6844_(EquipmentSlot.CHEST);
        ItemStack jar = HoverFuel.jar(harness);
        int x = 2;
        int bottom = height - 44;
        if (!jar.m_41619_()) {
            graphics.m_280480_(jar, x, bottom - 24);
        }
        // Example: fuel 16 gives 32 * 16 / 64 = 8 pixels. Multiplying before dividing keeps
        // integer precision. Fuel above 64 is capped at the full 32.
        int fill = 32 * Math.min(JAR_CAPACITY, HoverFuel.fuel(harness)) / JAR_CAPACITY;
        graphics.m_280509_(x + 18, bottom - 32, x + 22, bottom, 0x80000000);
        // The bar takes the energy aspect's colour, dimmed while the harness is not hovering.
        int alpha = HoverFlight.active(player) ? 0xFF000000 : 0x90000000;
        // & binds tighter than |, so the aspect colour's own alpha is dropped and replaced by the
        // alpha chosen above.
        graphics.m_280509_(x + 18, bottom - fill, x + 22, bottom,
                alpha | TCAspects.get(LegacyAspect.ENERGY).color() & 0xFFFFFF);
    }
}
