/*
 * Defines the alembic block that sits above the furnace, placed facing the placer and rendered by
 * its block entity. A right-click on the server removes a label, empties or describes the
 * contents, applies a label item, or pours the contents into a held essentia jar, with a sound for
 * each outcome.
 */
package vellenix.content;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import vellenix.aspect.Aspect;
import vellenix.aspect.AspectAmounts;
import vellenix.aspect.TCAspects;

public class AlembicBlock extends BaseEntityBlock {

    public AlembicBlock() {
        super(BlockBehaviour.Properties.m_284310_().m_60913_(3.0F, 10.2F).m_60999_().m_60918_(SoundType.f_56743_)
                .m_60955_());
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new AlembicBlockEntity(pos, state);
    }

    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        if (placer != null && level.m_7702_(pos) instanceof AlembicBlockEntity alembic) {
            // Faces opposite the placer's horizontal direction, so it looks back toward the
            // player.
            alembic.face(placer.m_6350_().m_122424_());
        }
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand,
                                     BlockHitResult hit) {
        BlockEntity blockEntity = level.m_7702_(pos);
        if (!(blockEntity instanceof AlembicBlockEntity alembic)) return InteractionResult.PASS;
        ItemStack held = player.m_21120_(hand);
        // Fails if the player may not modify the block or use the held item on the clicked face.
        if (!level.m_7966_(player, pos) || !player.m_36204_(pos, hit.m_82434_(), held))
            return InteractionResult.FAIL;
        // The client reports success at once; all changes below happen on the server.
        if (level.f_46443_) return InteractionResult.SUCCESS;
        // Sneaking with a filter set removes it and drops a label item a third of a block out from
        // the clicked face.
        if (player.m_6144_() && alembic.filter() != null) {
            alembic.removeLabel();
            Direction side = hit.m_82434_();
            level.m_7967_(new ItemEntity(level, pos.m_123341_() + 0.5 + side.m_122429_() / 3.0, pos.m_123342_() + 0.5,
                    pos.m_123343_() + 0.5 + side.m_122431_() / 3.0, new ItemStack(TCItems.JAR_LABEL.get())));
            sound(level, pos, TCSounds.PAGE.get(), 1.0F, 1.1F);
            return InteractionResult.CONSUME;
        }
        if (held.m_41619_()) {
            if (player.m_6144_()) {
                alembic.empty();
                sound(level, pos, SoundEvents.f_11918_, 0.5F, 1.0F + (level.f_46441_.m_188501_()
                        - level.f_46441_.m_188501_()) * 0.3F);
            } else {
                // Five tiers by amount: empty, below 12.8, below 25.6, below 32, then 32 and up;
                // an alembic holding 20 gives message 3.
                int message = alembic.aspect() == null || alembic.amount() == 0 ? 1 : alembic.amount() < 12.8 ? 2
                        : alembic.amount() < 25.6 ? 3 : alembic.amount() < 32 ? 4 : 5;
                player.m_5661_(Component.m_237115_("tile.alembic.msg." + message)
                        .m_130940_(ChatFormatting.DARK_AQUA), false);
            }
            // The knock plays for both emptying and inspecting.
            sound(level, pos, TCSounds.ALEMBIC_KNOCK.get(), 0.2F, 1.0F);
        } else if (held.m_150930_(TCItems.JAR_LABEL.get()) && alembic.filter() == null) {
            AspectAmounts named = TCItems.JAR_LABEL.get().storedAspects(held);
            // A non-empty alembic is labelled with its current aspect, ignoring the label's own;
            // an empty one takes the label's first aspect, and a blank label on an empty alembic
            // is not used up.
            Aspect selected = alembic.amount() > 0 ? alembic.aspect()
                    : named.isEmpty() ? null : named.aspects().get(0);
            if (selected != null) {
                alembic.label(selected);
                held.m_41774_(1);
                sound(level, pos, TCSounds.PAGE.get(), 1.0F, 0.9F);
            }
        } else if (held.m_41720_() instanceof EssentiaJarItem && alembic.amount() > 0
                && fillJar(held, alembic, player)) {
            sound(level, pos, SoundEvents.f_11918_, 0.5F, 1.0F + (level.f_46441_.m_188501_()
                    - level.f_46441_.m_188501_()) * 0.3F);
        }
        return InteractionResult.CONSUME;
    }

    /**
     * Returns whether anything moved. Empty and void jars take the whole alembic; a partly filled
     * ordinary jar takes up to 64 minus its total, so a jar holding 50 takes at most 14. A filled
     * jar refuses if it holds other essentia but none of this aspect, or if its AspectFilter tag
     * names another aspect.
     */
    private static boolean fillJar(ItemStack held, AlembicBlockEntity alembic, Player player) {
        EssentiaJarItem type = (EssentiaJarItem) held.m_41720_();
        boolean empty = held.m_150930_(TCItems.ESSENTIA_JAR.get()) || held.m_150930_(TCItems.VOID_JAR.get());
        boolean voidJar = held.m_150930_(TCItems.VOID_JAR.get()) || held.m_150930_(TCItems.FILLED_VOID_JAR.get());
        AspectAmounts stored = type.storedAspects(held);
        Aspect selected = alembic.aspect();
        Aspect filter = held.m_41782_()
                ? TCAspects.catalog().find(held.m_41783_().m_128461_("AspectFilter")).orElse(null) : null;
        if (!empty && (stored.total() != 0 && stored.amount(selected) <= 0
                || filter != null && !filter.equals(selected))) return false;
        int taken = empty || voidJar ? alembic.amount() : (int) Math.min(Math.max(0L, 64L - stored.total()),
                alembic.amount());
        if (taken <= 0 || !alembic.takeFromContainer(selected, taken)) return false;
        // An empty jar becomes a new filled stack of the matching kind; a filled jar is updated in
        // place.
        ItemStack result = empty ? new ItemStack(voidJar ? TCItems.FILLED_VOID_JAR.get()
                : TCItems.FILLED_ESSENTIA_JAR.get()) : held;
        AspectAmounts contents = empty ? new AspectAmounts() : stored.copy();
        // The amount added is capped at 64 for the aspect, so a void jar keeps no more than that
        // of what it took.
        contents.add(selected, Math.min(taken, Math.max(0, 64 - contents.amount(selected))));
        type.setStoredAspects(result, contents);
        // One empty jar is used up and the filled jar goes to the inventory, or is dropped at the
        // player when there is no room.
        if (empty) {
            held.m_41774_(1);
            if (!player.m_150109_().m_36054_(result)) player.m_36176_(result, false);
        }
        // Resyncs the player's open menu so the changed held stack shows.
        player.f_36096_.m_38946_();
        return true;
    }

    private static void sound(Level level, BlockPos pos, SoundEvent sound, float volume, float pitch) {
        // A null player makes the sound audible to everyone nearby, including the one who clicked.
        level.m_5594_(null, pos, sound, SoundSource.BLOCKS, volume, pitch);
    }
}
