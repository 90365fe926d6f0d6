/*
 * Carries a hand from client to server and, on the server, changes a setting on the item held in
 * that hand.
 */
package vellenix.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

import vellenix.content.ArchitectFocusItem;
import vellenix.content.CastingWandItem;
import vellenix.content.ElementalShovelItem;
import vellenix.content.ElementalShovelLayout;
import vellenix.content.WandFocusItem;

public record WandAreaPacket(InteractionHand hand) {

    /**
     * Writes only the hand; decode reads it back with the matching call, so the two must stay in
     * step.
     */
    public void encode(FriendlyByteBuf buffer) {
        buffer.m_130068_(hand);
    }

    public static WandAreaPacket decode(FriendlyByteBuf buffer) {
        return new WandAreaPacket(buffer.m_130066_(InteractionHand.class));
    }

    /**
     * Dispatches on the item in the requested hand: an elemental shovel cycles its layout
     * orientation; a non-sceptre wand toggles its attached architect focus.
     */
    public void handle(ServerPlayer player) {
        // A missing player, or either player check failing, ends the request with no effect.
        if (player == null || !player.m_6084_() || player.m_5833_())
            return;
        ItemStack wand = player.m_21120_(hand);
        if (wand.m_41720_() instanceof ElementalShovelItem) {
            // Reads the current orientation and stores it plus one, so repeated requests step
            // through values; any wrapping is left to ElementalShovelLayout.
            ElementalShovelLayout.orientation(wand, ElementalShovelLayout.orientation(wand) + 1);
            // The same two calls follow each stack edit here, and the return after them keeps the
            // focus branch from running for a shovel.
            player.m_150109_().m_6596_();
            player.f_36096_.m_38946_();
            return;
        }
        // Non-wand items and sceptres are ignored.
        if (!(wand.m_41720_() instanceof CastingWandItem casting) || casting.isSceptre(wand))
            return;
        ItemStack focus = WandFocusItem.attached(wand);
        if (focus.m_41720_() instanceof ArchitectFocusItem architect) {
            architect.toggle(wand, player.m_6144_());
            player.m_150109_().m_6596_();
            player.f_36096_.m_38946_();
        }
    }
}
