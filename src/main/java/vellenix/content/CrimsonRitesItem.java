/*
 * Item that, when a player uses it on the server, completes the "CRIMSON" research for that player
 * through KnowledgeSavedData. It passes the level's random source and the server's disableWarp
 * setting to that update. If the update returns a completion, the client is sent a
 * ResearchCompletionPacket and a learn sound plays at the player. The item stacks to one, is
 * uncommon, and is not shrunk by use.
 */
package vellenix.content;

import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import vellenix.config.TCConfig;
import vellenix.network.ResearchCompletionPacket;
import vellenix.network.TCNetwork;
import vellenix.research.KnowledgeSavedData;
import vellenix.research.ResearchCatalogs;
import vellenix.research.ResearchProgression;

/** Completes the CRIMSON research when used. */
public class CrimsonRitesItem extends Item {
    public CrimsonRitesItem() {
        super(new Properties().m_41487_(1).m_41497_(Rarity.UNCOMMON));
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // The client side skips all research work and only returns the result below.
        if (player instanceof ServerPlayer serverPlayer) {
            // The update is keyed by the player's UUID and receives a bounded random-int supplier.
            // The lambda's result decides whether anything follows: an empty Optional skips both
            // the packet and the sound.
            Optional<ResearchProgression.Completion> result = KnowledgeSavedData.get(serverPlayer.f_8924_).update(
                player.m_20148_(), level.f_46441_::m_188503_,
                knowledge -> ResearchCatalogs.progression().completeTrusted(
                    knowledge, "CRIMSON", TCConfig.SERVER.disableWarp.get()));
            result.ifPresent(completion -> {
                TCNetwork.send(serverPlayer, ResearchCompletionPacket.from(completion)); // Tell the client about the completion.
                // A null player argument means the sound is not excluded for anyone, so the user
                // hears it as well as others nearby.
                level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    TCSounds.LEARN.get(), SoundSource.PLAYERS, 0.75f, 1.0f);
            });
        }
        // The held stack is returned as it is, so using the item never uses it up.
        return InteractionResultHolder.m_19098_(player.m_21120_(hand));
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        // Replaces the tooltip with two fixed lines; the superclass tooltip is not called.
        tooltip.add(Component.m_237115_("item.ItemEldritchObject.text.2").m_130940_(ChatFormatting.DARK_PURPLE));
        tooltip.add(Component.m_237115_("item.ItemEldritchObject.text.3").m_130940_(ChatFormatting.DARK_BLUE));
    }
}
