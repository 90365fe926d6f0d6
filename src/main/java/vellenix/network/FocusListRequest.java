/*
 * Client asks which foci are available for the wand in one hand; handle answers only that player,
 * with a FocusListReply that echoes the request id.
 */
package vellenix.network;

import java.util.LinkedHashMap;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.PacketDistributor;

import vellenix.content.CastingWandItem;
import vellenix.content.FocusSelection;

public record FocusListRequest(int request, InteractionHand hand) {
    public void encode(FriendlyByteBuf b){b.m_130130_(request);b.m_130068_(hand);}
    public static FocusListRequest decode(FriendlyByteBuf b){return new FocusListRequest(b.m_130242_(),b.m_130066_(InteractionHand.class));}
    /**
     * The method returns early unless the player checks pass, the open menu is the same object as
     * f_36095_, and the hand holds a CastingWandItem that isSceptre rejects. Each available stack
     * is then copied into an ordered map.
     */
    public void handle(ServerPlayer p){if(p==null||!p.m_6084_()||p.m_5833_()||p.f_36096_!=p.f_36095_)return;if(!(p.m_21120_(hand).m_41720_() instanceof CastingWandItem w)||w.isSceptre(p.m_21120_(hand)))return;LinkedHashMap<String,ItemStack>f=new LinkedHashMap<>();FocusSelection.available(p).foci().forEach((k,v)->f.put(k,v.get().get().m_41777_()));TCNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(()->p),new FocusListReply(request,f));}}
