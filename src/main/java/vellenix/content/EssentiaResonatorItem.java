/*
 * Probes any EssentiaTransport block entity on use, sending the player chat lines for its contents
 * and its suction on one side, then plays a knock sound. On a tube the side comes from the part
 * the player aims at. A buffer-kind tube lists every stored aspect sorted by tag instead of a
 * single type. When f_46443_ is set it returns SUCCESS at once without sending anything, so the
 * messages come only from the other side.
 */
package vellenix.content;

import java.util.Comparator;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

import vellenix.aspect.Aspect;
import vellenix.aspect.AspectAmounts;

/** Reports the essentia contents and suction of an essentia transport block. */
public class EssentiaResonatorItem extends Item {
    public EssentiaResonatorItem() {
        super(new Item.Properties().m_41487_(1).m_41497_(Rarity.UNCOMMON));
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        return stack.m_41782_();
    }

    @Override
    public InteractionResult onItemUseFirst(ItemStack stack, UseOnContext context) {
        Level level = context.m_43725_();
        BlockPos pos = context.m_8083_();
        Player player = context.m_43723_();
        // PASS when there is no player or the block is not a transport, leaving the use to other
        // handling.
        if (player == null
                || !(level.m_7702_(pos) instanceof EssentiaTransport transport)) {
            return InteractionResult.PASS;
        }

        if (level.f_46443_) {
            return InteractionResult.SUCCESS;
        }

        Direction direction = context.m_43719_();

        // On a tube, use the side of the part the player is aiming at
        if (transport instanceof EssentiaTubeBlockEntity tube) {
            int part = EssentiaTubeBlock.tracePart(tube, player);
            // Only part indices 0 to 5 map to a Direction; any other trace result keeps the
            // clicked face.
            if (part >= 0 && part < 6) {
                direction = Direction.m_122376_(part);
            }
        }

        if (transport instanceof EssentiaTubeBlockEntity tube
                && tube.flow().kind() == EssentiaTubeFlow.Kind.BUFFER) {
            AspectAmounts contents = tube.flow().contents();
            // Sorting by tag keeps the listing in the same order on each probe.
            for (Aspect aspect : contents.aspects().stream()
                    .sorted(Comparator.comparing(Aspect::tag))
                    .toList()) {
                player.m_5661_(Component.m_237110_("tc.resonator1",
                        new Object[]{Integer.toString(contents.amount(aspect)), aspect.displayName()}), false);
            }
        } else {
            // The amount shown comes from essentiaAmount on the same side, and no contents line is
            // sent when the type is null.
            Aspect aspect = transport.essentiaType(direction);
            if (aspect != null) {
                player.m_5661_(Component.m_237110_("tc.resonator1",
                        new Object[]{Integer.toString(transport.essentiaAmount(direction)), aspect.displayName()}), false);
            }
        }
        // The suction line is always sent, with the tc.resonator3 text standing in when no suction
        // type is set.
        Aspect suctionType = transport.suctionType(direction);
        player.m_5661_(Component.m_237110_("tc.resonator2",
                new Object[]{Integer.toString(transport.suction(direction)),
                suctionType == null ? Component.m_237115_("tc.resonator3") : Component.m_237113_(suctionType.displayName())}),
                false);
        level.m_6263_(null, pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), TCSounds.ALEMBIC_KNOCK.get(), SoundSource.BLOCKS,
                0.5f, 1.9f + level.f_46441_.m_188501_() * 0.1f);
        // CONSUME stops further use handling once the report has been sent.
        return InteractionResult.CONSUME;
    }
}
