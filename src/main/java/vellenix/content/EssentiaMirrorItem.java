/*
 * Block item for the essentia mirror, which stores a link in its NBT through ItemMirrorItem's
 * helpers plus a tc4_metadata marker. Using an unlinked stack on a free mirror spends one item and
 * gives back a copy linked to that mirror. Placing a linked stack then points the new mirror at
 * the stored target on the server, and tooltips show the destination.
 */
package vellenix.content;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

/**
 * The essentia mirror block item: the item mirror's link format, with legacy metadata 6 unlinked
 * and 7 linked.
 */
public class EssentiaMirrorItem extends BlockItem {
    public EssentiaMirrorItem() {
        super(TCArcane.ESSENTIA_MIRROR.get(), new Properties().m_41497_(Rarity.UNCOMMON));
    }

    /** 6 for an unlinked stack, 7 for a linked one or one explicitly marked 7. */
    public static int legacyMetadata(ItemStack stack) {
        // getInt reads 0 for a missing key. So no destination and no tag gives 6, no destination
        // but a stored 7 gives 7, and any readable destination gives 7.
        return destination(stack) == null && (!stack.m_41782_() || stack.m_41783_().m_128451_("tc4_metadata") != 7) ? 6 : 7;
    }

    /** The stored destination, or null when any part of it is missing. */
    public static GlobalPos destination(ItemStack stack) {
        return stack.m_41782_() ? ItemMirrorItem.readDestination(stack.m_41783_()) : null;
    }

    public static ItemStack linkedStack(GlobalPos target, String name) {
        ItemStack stack = new ItemStack(TCItems.ESSENTIA_MIRROR.get());
        ItemMirrorItem.writeDestination(stack.m_41784_(), target, name);
        // The marker keeps the stack reading as 7 even if its destination later fails to read.
        stack.m_41784_().m_128405_("tc4_metadata", 7);
        return stack;
    }

    /** Using an unlinked mirror item on a free essentia mirror splits off one item linked to it. */
    @Override
    public InteractionResult onItemUseFirst(ItemStack stack, UseOnContext context) {
        Level level = context.m_43725_();
        Player player = context.m_43723_();
        BlockPos pos = context.m_8083_();
        // PASS lets normal use, such as placing the block, go ahead when there is no player or the
        // target is not a mirror.
        if (player == null || !(level.m_7702_(pos) instanceof EssentiaMirrorBlockEntity mirror)) return InteractionResult.PASS;
        if (!level.m_7966_(player, pos) || !player.m_36204_(pos, context.m_43719_(), stack)) return InteractionResult.FAIL;
        // The client reports success so the hand swings; the server does the linking.
        if (level.f_46443_) return InteractionResult.SUCCESS;
        if (mirror.valid(true)) {
            player.m_5661_(Component.m_237115_("thaumcraft.mirror.already_linked")
                    .m_130944_(ChatFormatting.DARK_PURPLE, ChatFormatting.ITALIC), false);
        } else {
            // Links to this mirror's own dimension and position, named by the dimension id.
            ItemStack prepared = linkedStack(GlobalPos.m_122643_(level.m_46472_(), pos), level.m_46472_().m_135782_().toString());
            // Creative players keep their item.
            if (!player.m_150110_().f_35937_) stack.m_41774_(1);
            // If the inventory is full, the linked item drops at the player instead.
            if (!player.m_150109_().m_36054_(prepared)) player.m_36176_(prepared, false);
        }
        level.m_5594_(null, pos, TCSounds.JAR.get(), SoundSource.BLOCKS, 1f, 2f);
        // Pushes the inventory change to the client straight away.
        player.f_36096_.m_38946_();
        return InteractionResult.CONSUME;
    }

    @Override
    public InteractionResult m_40576_(BlockPlaceContext context) {
        // Read before super places the block, since placing shrinks the stack, and a stack emptied
        // from one item no longer reports a tag.
        GlobalPos target = destination(context.m_43722_());
        BlockPos pos = context.m_8083_();
        InteractionResult result = super.m_40576_(context);
        if (result.m_19077_() && target != null && !context.m_43725_().f_46443_
                && context.m_43725_().m_7702_(pos) instanceof EssentiaMirrorBlockEntity mirror) {
            // The target is stored first so restoreLink has it to act on.
            mirror.remember(target);
            mirror.restoreLink();
        }
        return result;
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> lines, TooltipFlag flags) {
        ItemMirrorItem.appendDestination(stack, lines, Component.m_237115_("thaumcraft.mirror.linked_to"));
    }
}
