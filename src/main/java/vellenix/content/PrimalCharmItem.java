/*
 * Inventory tick for the charm. On the server, for a player holder only, each call rolls one
 * number from 0 to 19999. Roll 42 grants the @FOCUSPRIMAL marker through the progression catalog
 * and sends a FOCUSPRIMAL clue. Rolls 0 to 9 spawn a one-point orb of a random primal at the
 * player's position.
 */
package vellenix.content;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.Level;

import vellenix.aspect.Aspect;
import vellenix.aspect.TCAspects;
import vellenix.config.TCConfig;
import vellenix.network.CluePacket;
import vellenix.network.TCNetwork;
import vellenix.research.KnowledgeSavedData;
import vellenix.research.PlayerKnowledge;
import vellenix.research.ResearchCatalogs;

/**
 * Carried anywhere in the inventory, the charm now and then gives off a primal vis orb and, rarely,
 * hints at the primal focus research.
 */
public class PrimalCharmItem extends Item {
    public PrimalCharmItem() {
        super(new Properties().m_41487_(1).m_41497_(Rarity.RARE));
    }

    @Override
    public void m_6883_(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
        if (level.f_46443_ || !(entity instanceof ServerPlayer player)) return;
        // The hint text of old charms was transient and is no longer kept on the stack.
        if (stack.m_41782_()) stack.m_41783_().m_128473_("blurb");
        // The orb branch matches 10 of 20000 values, about once per 2000 ticks per charm. The clue
        // matches one value, and since 42 is not below 10 it never also yields an orb.
        int roll = level.f_46441_.m_188503_(20000);
        if (roll == 42) {
            KnowledgeSavedData store = KnowledgeSavedData.get(player.m_20194_());
            PlayerKnowledge knowledge = store.snapshot(player.m_20148_()).orElse(null);
            // Players with no stored knowledge are skipped, and holding either the plain or the @
            // marker stops a repeat clue.
            if (knowledge == null || knowledge.researchMarkers().contains("FOCUSPRIMAL")
                    || knowledge.researchMarkers().contains("@FOCUSPRIMAL")) return;
            store.update(player.m_20148_(), level.f_46441_::m_188503_, state -> ResearchCatalogs.progression()
                    .completeTrusted(state, "@FOCUSPRIMAL", TCConfig.SERVER.disableWarp.get()));
            TCNetwork.send(player, new CluePacket("FOCUSPRIMAL"));
        } else if (roll < 10) {
            List<Aspect> primals = TCAspects.catalog().primals();
            Aspect aspect = primals.get(level.f_46441_.m_188503_(primals.size()));
            level.m_7967_(new AspectOrbEntity(level, player.m_20185_(), player.m_20186_(), player.m_20189_(), aspect, 1));
        }
    }
}
