/*
 * Lets a held mirror item link to an ItemMirrorBlockEntity and send item stacks to it. Using the
 * item on a mirror block stores the link through ItemMirrorItem. Using it in the air opens a
 * HandMirrorMenu, but only when resolve finds the target, and that menu later calls transport for
 * each inserted stack. resolve is the single place that turns the stored link into a live block
 * entity, and it erases links whose target is gone.
 */
package vellenix.content;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkHooks;

import thaumcraft.api.transport.MirrorEndpoints;

public class HandMirrorItem extends Item
{
    public HandMirrorItem()
    {
        super(new Properties().m_41487_(1).m_41497_(Rarity.UNCOMMON));
    }

    @Override public boolean m_5812_(ItemStack stack) { return stack.m_41782_(); }

    @Override public InteractionResult onItemUseFirst(ItemStack stack, UseOnContext ctx)
    {
        Level level = ctx.m_43725_();
        Player player = ctx.m_43723_();
        BlockPos pos = ctx.m_8083_();
        // PASS lets other handlers act when the clicked block is not a mirror, while FAIL stops
        // use when the player lacks build or use permission there.
        if(player == null || !(level.m_7702_(pos) instanceof ItemMirrorBlockEntity mirror))
            return InteractionResult.PASS;
        if(!level.m_7966_(player, pos) || !player.m_36204_(pos, ctx.m_43719_(), stack))
            return InteractionResult.FAIL;
        // Linking happens only on the server. Broadcasting the open container afterwards pushes
        // the changed stack to the client.
        if(!level.f_46443_)
        {
            ItemMirrorItem.bindDestination(stack, mirror);
            level.m_5594_(null, pos, TCSounds.JAR.get(), SoundSource.BLOCKS, 1.0F, 2.0F);
            message(player, "tc.handmirrorlinked");
            player.f_36096_.m_38946_();
        }
        return InteractionResult.m_19078_(level.f_46443_);
    }

    private static void message(Player player, String key)
    {
        player.m_5661_(Component.m_237115_(key).m_130944_(ChatFormatting.DARK_PURPLE, ChatFormatting.ITALIC), false);
    }

    private static ItemMirrorBlockEntity resolve(ItemStack stack, Player player)
    {
        GlobalPos dest = ItemMirrorItem.destination(stack);
        if(dest == null || !(player.m_9236_() instanceof ServerLevel level))
            return null;
        // Stacks carrying an identity are looked up through MirrorEndpoints. Others fall back to
        // the stored dimension and position.
        if(stack.m_41783_().m_128403_("MirrorTargetIdentity"))
        {
            MirrorEndpoints endpoints = MirrorEndpoints.get(level.m_7654_());
            var id = stack.m_41783_().m_128342_("MirrorTargetIdentity");
            ItemMirrorBlockEntity target = endpoints.resolve(level.m_7654_(), id);
            if(target != null)
                return target;
            // An unresolved identity only erases the link when the endpoint registry reports it
            // destroyed. Otherwise null is returned and the link is kept.
            if(!endpoints.destroyed(id))
                return null;
        }
        else
        {
            ServerLevel target = level.m_7654_().m_129880_(dest.m_122640_());
            // A missing dimension returns null without clearing the link.
            if(target == null)
                return null;
            if(target.m_7702_(dest.m_122646_()) instanceof ItemMirrorBlockEntity mirror)
                return mirror;
        }
        // Reached when the target is recorded as destroyed, or when the stored position no longer
        // holds a mirror. The stack's tag is removed, the player is notified and the inventory is
        // marked changed.
        stack.m_41751_(null);
        level.m_5594_(null, player.m_20183_(), TCSounds.ZAP.get(), SoundSource.PLAYERS, 1.0F, 0.8F);
        message(player, "tc.handmirrorerror");
        player.m_150109_().m_6596_();
        return null;
    }

    public static boolean transport(ItemStack mirror, ItemStack items, Player player)
    {
        if(!(mirror.m_41720_() instanceof HandMirrorItem) || items.m_41619_())
            return false;
        ItemMirrorBlockEntity target = resolve(mirror, player);
        // The menu removes the input only when this returns true, so a refused spawnItem leaves
        // the stack in the slot.
        if(target == null || !target.spawnItem(items))
            return false;
        target.transferEvent();
        player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_11852_, SoundSource.PLAYERS, 0.1F, 1.0F);
        return true;
    }

    @Override public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand)
    {
        ItemStack stack = player.m_21120_(hand);
        // Because resolve runs first, a stale link is cleared with an error message instead of
        // opening the screen. The hand is written to the buffer so the client-side menu
        // constructor can read it back.
        if(player instanceof ServerPlayer serverPlayer && resolve(stack, player) != null)
            NetworkHooks.openScreen(serverPlayer,
                    new SimpleMenuProvider((id, inventory, ignored) -> new HandMirrorMenu(id, inventory, hand),
                            Component.m_237115_("item.thaumcraft.hand_mirror")),
                    buffer -> buffer.m_130068_(hand));
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }

    @Override public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flags)
    {
        ItemMirrorItem.appendDestination(stack, tooltip, Component.m_237115_("tc.handmirrorlinkedto"));
    }
}
