/*
 * Polls two key mappings at the start of each client tick, only while no screen is open, and turns
 * their presses into packets or the focus screen. A held golem bell, an elemental shovel and a
 * casting wand are checked in that order, each preferring the main hand over the offhand. Each
 * check drains the queued presses of the keys it handles, so a press used by an earlier check
 * never reaches a later one. Sceptres are left out of the wand handling.
 */
package vellenix.client;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.lwjgl.glfw.GLFW;

import vellenix.content.CastingWandItem;
import vellenix.content.ElementalShovelItem;
import vellenix.content.GolemBellItem;
import vellenix.network.FocusChangePacket;
import vellenix.network.GolemBellResetPacket;
import vellenix.network.TCNetwork;
import vellenix.network.WandAreaPacket;

/**
 * Client key handling: the focus key opens the focus radial, removes the focus while
 * sneaking, or resets a held golem bell; the area key cycles the area of a wand or an
 * elemental shovel.
 */
@Mod.EventBusSubscriber(modid = "thaumcraft", value = Dist.CLIENT)
public class WandKeys {
    public static final KeyMapping CHANGE_FOCUS = new KeyMapping(
            "key.thaumcraft.change_focus", GLFW.GLFW_KEY_V, "key.categories.misc");
    public static final KeyMapping CHANGE_AREA = new KeyMapping(
            "key.thaumcraft.change_area", GLFW.GLFW_KEY_B, "key.categories.misc");

    private WandKeys() {}

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.START) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        if (player == null || mc.f_91080_ != null) {
            return;
        }

        // The main hand is chosen if it holds a bell, otherwise the offhand; the next line
        // confirms that the chosen hand holds one.
        InteractionHand bellHand = player.m_21205_().m_41720_() instanceof GolemBellItem
                ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND;
        if (player.m_21120_(bellHand).m_41720_() instanceof GolemBellItem) {
            // When the focus key is held and bound to the same key as f_92093_, that mapping's
            // queued presses are drained so one press does not trigger both.
            if (CHANGE_FOCUS.m_90857_() && CHANGE_FOCUS.getKey().equals(mc.f_91066_.f_92093_.getKey())) {
                while (mc.f_91066_.f_92093_.m_90859_()) {
                    // Drop the presses of a key bound to the same key as the focus key.
                }
            }
            // Each queued press sends its own reset, so two presses in one tick send two packets.
            while (CHANGE_FOCUS.m_90859_()) {
                TCNetwork.CHANNEL.sendToServer(new GolemBellResetPacket(bellHand));
            }
        }

        InteractionHand shovelHand = player.m_21205_().m_41720_() instanceof ElementalShovelItem
                ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND;
        if (player.m_21120_(shovelHand).m_41720_() instanceof ElementalShovelItem) {
            // Once drained here, these presses send no area packet for a wand held in the other
            // hand.
            while (CHANGE_AREA.m_90859_()) {
                TCNetwork.CHANNEL.sendToServer(new WandAreaPacket(shovelHand));
            }
        }

        InteractionHand hand = player.m_21205_().m_41720_() instanceof CastingWandItem
                ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND;
        ItemStack wand = player.m_21120_(hand);
        // Returns for non-wands and sceptres, leaving their focus presses queued.
        if (!(wand.m_41720_() instanceof CastingWandItem casting) || casting.isSceptre(wand)) {
            return;
        }
        while (CHANGE_AREA.m_90859_()) {
            TCNetwork.CHANNEL.sendToServer(new WandAreaPacket(hand));
        }
        if (CHANGE_FOCUS.m_90857_() && CHANGE_FOCUS.getKey().equals(mc.f_91066_.f_92093_.getKey())) {
            while (mc.f_91066_.f_92093_.m_90859_()) {
                // Drop the presses of a key bound to the same key as the focus key.
            }
        }
        while (CHANGE_FOCUS.m_90859_()) {
            // Sneaking sends a removal; otherwise the radial opens, and once it is set later ticks
            // return at the screen check.
            if (player.m_6144_()) {
                TCNetwork.CHANNEL.sendToServer(new FocusChangePacket(hand, "REMOVE"));
            } else {
                mc.m_91152_(new FocusRadialScreen(hand, wand));
            }
        }
    }
}
