/*
 * Client request to start a batch in the focal manipulator, carrying a container id, an expected
 * stack and a list of integer choices. handle forwards these to startBatch only when the sender's
 * open menu is a FocalManipulatorMenu whose id matches.
 */
package vellenix.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import vellenix.content.FocalManipulatorMenu;

public record FocalBatchPacket(int container, ItemStack expected, List<Integer> choices) {
    public void encode(FriendlyByteBuf buf) { buf.m_130130_(container); buf.m_130055_(expected); buf.m_236828_(choices, FriendlyByteBuf::m_130130_); }
    public static FocalBatchPacket decode(FriendlyByteBuf buf) { return new FocalBatchPacket(buf.m_130242_(), buf.m_130267_(), buf.m_236838_(FriendlyByteBuf.m_182695_(ArrayList::new,5), FriendlyByteBuf::m_130242_)); }
    public void handle(ServerPlayer sender) {
        // The id check drops packets aimed at a different menu, or at one the player has already
        // left.
        if (sender != null && sender.f_36096_ instanceof FocalManipulatorMenu menu && menu.f_38840_ == container) {
            menu.startBatch(sender, expected, choices);
        }
    }
}
