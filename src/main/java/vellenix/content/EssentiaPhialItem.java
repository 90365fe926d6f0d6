/*
 * One item class serves as both the empty and the filled phial, chosen by the filled flag. A
 * filled phial stores 8 units of a single aspect. Using a phial on a block finds a vessel there,
 * checks permissions and whether the transfer fits, then moves 8 units into or out of the vessel
 * on the server. One phial is used up, and the opposite kind is given back or dropped.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

import vellenix.aspect.Aspect;
import vellenix.aspect.AspectAmounts;

import thaumcraft.api.aspects.AspectSourceHelper;

public class EssentiaPhialItem extends Item implements StoredAspectItem {
    private final boolean filled;
    public EssentiaPhialItem(boolean filled) { super(new Item.Properties()); this.filled = filled; }
    public static ItemStack filled(Aspect aspect) {
        ItemStack result = new ItemStack((ItemLike) TCItems.ESSENTIA_PHIAL.get());
        TCItems.ESSENTIA_PHIAL.get().setStoredAspects(result, new AspectAmounts().add(aspect, 8));
        return result;
    }

    /**
     * White when nothing is stored; otherwise the colour of the first stored aspect.
     */
    public int tint(ItemStack stack) {
        AspectAmounts stored = storedAspects(stack);
        return stored.isEmpty() ? 0xFFFFFF : stored.aspects().get(0).color();
    }

    @Override
    public InteractionResult onItemUseFirst(ItemStack stack, UseOnContext context) {
        Level level = context.m_43725_(); BlockPos pos = context.m_8083_(); Player player = context.m_43723_();
        AspectAmounts stored = storedAspects(stack);
        // An aspect is passed to the vessel lookup only for a filled phial holding exactly one
        // aspect.
        EssentiaVessel vessel = AspectSourceHelper.phialVessel(level.m_7702_(pos), filled && stored.size() == 1 ? stored.aspects().get(0) : null);
        if (player == null || vessel == null) return InteractionResult.PASS;
        // FAIL when the player may not modify the block or use the item on the clicked face.
        if (!level.m_7966_(player, pos) || !player.m_36204_(pos, context.m_43719_(), stack)) return InteractionResult.FAIL;
        Aspect selected = filled ? (stored.size() == 1 ? stored.aspects().get(0) : null) : vessel.aspect();
        // Filling needs room for all 8 units: with a capacity of 64, an amount of 56 passes and 57
        // fails. The vessel must also be empty or already hold the same aspect. Emptying needs the
        // vessel to hold 8 of its own aspect.
        boolean possible = selected != null && (filled
            ? vessel.acceptsPhials() && vessel.amount() <= vessel.capacity() - 8 && vessel.accepts(selected) && (vessel.amount() == 0 || selected.equals(vessel.aspect()))
            : vessel.contains(selected, 8));
        if (!possible) return InteractionResult.PASS;
        // The client reports success without changing anything; only the server moves essentia.
        if (level.f_46443_) return InteractionResult.SUCCESS;
        // A non-zero result from addToContainer, or a failed take, aborts before any phial is used
        // up.
        if (filled ? vessel.addToContainer(selected, 8) != 0 : !vessel.takeFromContainer(selected, 8)) return InteractionResult.PASS;
        stack.m_41774_(1);
        ItemStack returned = filled ? new ItemStack((ItemLike) TCItems.EMPTY_PHIAL.get()) : filled(selected);
        // If the inventory has no room, the returned phial drops at the block's centre.
        if (!player.m_150109_().m_36054_(returned)) level.m_7967_(new ItemEntity(level, pos.m_123341_()+0.5, pos.m_123342_()+0.5, pos.m_123343_()+0.5, returned));
        level.m_6269_(null, player, SoundEvents.f_11918_, SoundSource.PLAYERS, 0.25f, 1f);
        player.f_36096_.m_38946_();
        return InteractionResult.CONSUME;
    }
}
