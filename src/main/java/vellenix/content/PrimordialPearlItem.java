/*
 * Single-stack epic item used on an aura node. On the server it reads the user's research to pick
 * how strongly the node is rejuvenated, consumes the pearl, and sets off an explosion above the
 * node. It then scatters full flux fluid blocks around it: goo below the node's height and gas
 * elsewhere. The client only swings the hand and reports success.
 */
package vellenix.content;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

import vellenix.research.KnowledgeSavedData;

public class PrimordialPearlItem extends Item {
    public PrimordialPearlItem() {
        super(new Properties().m_41487_(1).m_41497_(Rarity.EPIC));
    }

    @Override
    public Rarity m_41460_(ItemStack stack) {
        return Rarity.EPIC;
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> lines, TooltipFlag flag) {
        // Adds two tooltip lines, from the translation keys ending in 5 and 6.
        for (int index = 5; index <= 6; ++index) {
            lines.add(Component.m_237115_("item.ItemEldritchObject.text." + index)
                    .m_130940_(ChatFormatting.DARK_PURPLE));
        }
    }

    @Override
    public InteractionResult onItemUseFirst(ItemStack stack, UseOnContext context) {
        Level level = context.m_43725_();
        BlockPos pos = context.m_8083_();
        Player player = context.m_43723_();
        // PASS lets normal use continue whenever there is no player or the block is not an aura
        // node.
        if (player == null || !(level.m_7702_(pos) instanceof AuraNodeBlockEntity node)) {
            return InteractionResult.PASS;
        }
        // The swing happens on both sides; the client returns before any state changes.
        player.m_6674_(context.m_43724_());
        if (level.f_46443_) {
            return InteractionResult.SUCCESS;
        }
        // False when the player has no knowledge snapshot or lacks the PRIMNODE marker.
        boolean researched = KnowledgeSavedData.get(level.m_7654_()).snapshot(player.m_20148_())
                .map(knowledge -> knowledge.researchMarkers().contains("PRIMNODE")).orElse(false);
        stack.m_41774_(1);
        node.rejuvenate(researched, level.f_46441_);
        // Explosion centred 1.5 blocks above the node with power 3 plus a random part: 3 to 6 when
        // researched, otherwise 3 to 8.
        level.m_255391_(null, pos.m_123341_() + 0.5D, pos.m_123342_() + 1.5D, pos.m_123343_() + 0.5D,
                3.0f + level.f_46441_.m_188501_() * (researched ? 3 : 5),
                false, Level.ExplosionInteraction.BLOCK);
        for (int i = 0; i < 33; ++i) {
            // Each axis offset is the difference of two rolls from 0 to 5, so it runs from -5 to 5
            // and clusters near 0.
            BlockPos target = pos.m_7918_(level.f_46441_.m_188503_(6) - level.f_46441_.m_188503_(6),
                    level.f_46441_.m_188503_(6) - level.f_46441_.m_188503_(6),
                    level.f_46441_.m_188503_(6) - level.f_46441_.m_188503_(6));
            // Only positions that pass all three checks get flux; the rest of the 33 attempts
            // place nothing.
            if (!level.m_151570_(target) && level.m_46805_(target) && level.m_46859_(target)) {
                FiniteFluidBlock flux = target.m_123342_() < pos.m_123342_()
                        ? TCArcane.FLUX_GOO.get() : TCArcane.FLUX_GAS.get();
                // Quanta 9 on every placed block; goo below the node's Y, gas at or above it.
                level.m_7731_(target, flux.m_49966_().m_61124_(FiniteFluidBlock.QUANTA, 9), 3);
            }
        }
        return InteractionResult.CONSUME;
    }
}
