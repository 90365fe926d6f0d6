/*
 * Consumable that, on the server, applies `KnowledgeFragments.consume` to the player's saved
 * knowledge and reports the rewards to that player. They are sent as a `SUCCESS` scan feedback
 * packet with no target.
 */
package vellenix.content;

import java.util.List;
import java.util.Optional;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import vellenix.aspect.TCAspects;
import vellenix.network.ScanFeedbackPacket;
import vellenix.network.TCNetwork;
import vellenix.research.KnowledgeFragments;
import vellenix.research.KnowledgeSavedData;
import vellenix.research.ScanRules;

public class KnowledgeFragmentItem extends Item implements StoredAspectItem {
    public KnowledgeFragmentItem(){super(new Properties());}

    /**
     * The client side only returns the result. All knowledge changes and the item cost happen in
     * the server branch.
     */
    @Override public InteractionResultHolder<ItemStack>m_7203_(Level level,Player player,InteractionHand hand){
        ItemStack stack=player.m_21120_(hand);if(player instanceof ServerPlayer server){
            // `update` is keyed by the player's UUID and given the level's `f_46441_` as an int
            // source. It returns the rewards from the consume step.
            List<ScanRules.Reward>rewards=KnowledgeSavedData.get(server.m_20194_()).update(player.m_20148_(),level.f_46441_::m_188503_,knowledge->KnowledgeFragments.consume(knowledge,TCAspects.catalog(),level.f_46441_::m_188503_));
            // One item is removed unless the abilities flag `f_35937_` is set. The rewards are
            // sent as returned.
            if(!player.m_150110_().f_35937_)stack.m_41774_(1);TCNetwork.send(server,ScanFeedbackPacket.from(new ScanRules.Result(ScanRules.Status.SUCCESS,Optional.empty(),rewards)));
        }
        return InteractionResultHolder.m_19092_(stack,level.f_46443_);
    }
}
