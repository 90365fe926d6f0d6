/*
 * Places the mirror block and carries a link destination in the stack's tag: dimension id,
 * coordinates, a display name, and optionally a target identity. Using the item on a mirror binds
 * it there through bind(). Placing a bound stack passes the stored destination and identity to the
 * new block entity and tries to link both ends. The static read and write helpers use the same tag
 * keys that ItemMirrorBlockEntity saves, and the tooltip shows the destination.
 */
package vellenix.content;

import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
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

public class ItemMirrorItem extends BlockItem {
    public ItemMirrorItem() {
        super(TCArcane.ITEM_MIRROR.get(), new Properties().m_41497_(Rarity.UNCOMMON));
    }

    /** 0 for an unlinked stack, 1 for a linked one. */
    public static int legacyMetadata(ItemStack stack) {
        // A stack counts as linked if it holds a readable destination, or if it was marked with
        // tc4_metadata 1 as linkedStack and bind do.
        return destination(stack) == null && (!stack.m_41782_() || stack.m_41783_().m_128451_("tc4_metadata") != 1) ? 0 : 1;
    }

    /** Returns the stored destination, or null, without requiring the destination dimension to be loaded. */
    public static GlobalPos destination(ItemStack stack) {
        return stack.m_41782_() ? readDestination(stack.m_41783_()) : null;
    }

    public static GlobalPos readDestination(CompoundTag tag) {
        ResourceLocation dimension = ResourceLocation.m_135820_(tag.m_128461_("linkDimension"));
        // Returns null when the parsed dimension id is null, or when any coordinate is missing or
        // is not an int tag (type 3).
        if (dimension == null || !(tag.m_128425_("linkX", 3) && tag.m_128425_("linkY", 3) && tag.m_128425_("linkZ", 3)))
            return null;
        return GlobalPos.m_122643_(ResourceKey.m_135785_(Registries.f_256858_, dimension),
                new BlockPos(tag.m_128451_("linkX"), tag.m_128451_("linkY"), tag.m_128451_("linkZ")));
    }

    public static void writeDestination(CompoundTag tag, GlobalPos target, String name) {
        tag.m_128359_("linkDimension", target.m_122640_().m_135782_().toString());
        // The name is stored as given. An empty name makes the tooltip fall back to the dimension
        // id.
        tag.m_128359_("dimname", name);
        tag.m_128405_("linkX", target.m_122646_().m_123341_());
        tag.m_128405_("linkY", target.m_122646_().m_123342_());
        tag.m_128405_("linkZ", target.m_122646_().m_123343_());
    }

    public static ItemStack linkedStack(GlobalPos target, String name) {
        ItemStack stack = new ItemStack(TCItems.ITEM_MIRROR.get());
        writeDestination(stack.m_41784_(), target, name);
        stack.m_41784_().m_128405_("tc4_metadata", 1);
        return stack;
    }

    /** Writes the endpoint's position, dimension name and identity to the stack. */
    public static void bindDestination(ItemStack stack, ItemMirrorBlockEntity target) {
        // The display name is the dimension id string, so a bound stack always carries a non-empty
        // name.
        writeDestination(stack.m_41784_(), target.location(), target.location().m_122640_().m_135782_().toString());
        stack.m_41784_().m_128362_("MirrorTargetIdentity", target.identity());
        // Pins an existing link to both endpoints' identities.
        target.prepareMovement();
    }

    /** Binds the stack to the given mirror on the server and plays the jar sound. */
    public static InteractionResult bind(ItemStack stack, Player player, ItemMirrorBlockEntity mirror) {
        // On the client, success is reported without changing anything. All binding happens on the
        // server.
        if (player.m_9236_().f_46443_) return InteractionResult.SUCCESS;
        if (stack.m_41720_() instanceof HandMirrorItem) {
            // A hand mirror is rebound in place, the whole stack, even when the mirror already has
            // a valid link.
            bindDestination(stack, mirror);
            player.m_5661_(Component.m_237115_("tc.handmirrorlinked"), false);
        } else if (mirror.valid(true)) {
            player.m_5661_(Component
                    .m_237115_("thaumcraft.mirror.already_linked").m_130944_(ChatFormatting.DARK_PURPLE, ChatFormatting.ITALIC), false);
        } else {
            // A single-item copy is bound. The source stack shrinks by one unless the m_150110_()
            // flag f_35937_ is set.
            ItemStack prepared = stack.m_255036_(1);
            bindDestination(prepared, mirror);
            prepared.m_41784_().m_128405_("tc4_metadata", 1);
            if (!player.m_150110_().f_35937_) stack.m_41774_(1);
            // If the inventory cannot take the bound item, it is dropped instead of lost.
            if (!player.m_150109_().m_36054_(prepared)) player.m_36176_(prepared, false);
        }
        player.m_9236_().m_5594_(null, mirror.location().m_122646_(), TCSounds.JAR.get(), SoundSource.BLOCKS, 1f, 2f);
        player.f_36096_.m_38946_();
        return InteractionResult.CONSUME;
    }

    @Override
    public InteractionResult onItemUseFirst(ItemStack stack, UseOnContext context) {
        Level level = context.m_43725_();
        Player player = context.m_43723_();
        BlockPos pos = context.m_8083_();
        // Any block other than a mirror passes, so normal use goes on.
        if (player == null || !(level.m_7702_(pos) instanceof ItemMirrorBlockEntity mirror)) return InteractionResult.PASS;
        // Both permission checks must pass. Otherwise the use fails without binding.
        return level.m_7966_(player, pos) && player.m_36204_(pos, context.m_43719_(), stack)
                ? bind(stack, player, mirror) : InteractionResult.FAIL;
    }

    @Override
    public InteractionResult m_40576_(BlockPlaceContext context) {
        ItemStack stack = context.m_43722_();
        GlobalPos target = destination(stack);
        // Read the link data before placement may shrink the stack.
        UUID identity = stack.m_41782_() && stack.m_41783_().m_128403_("MirrorTargetIdentity")
                ? stack.m_41783_().m_128342_("MirrorTargetIdentity") : null;
        BlockPos pos = context.m_8083_();
        InteractionResult result = super.m_40576_(context);
        // Only a successful placement takes over the stored link.
        if (result.m_19077_() && target != null && !context.m_43725_().f_46443_
                && context.m_43725_().m_7702_(pos) instanceof ItemMirrorBlockEntity mirror) {
            // With a stored identity, remember() pins it, and restoreLink() then pins both ends'
            // identities. Without one, the new link stays position-based.
            mirror.remember(target, identity);
            mirror.restoreLink();
        }
        return result;
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> lines, TooltipFlag flags) {
        appendDestination(stack, lines, Component.m_237115_("thaumcraft.mirror.linked_to"));
    }

    /** Adds the stored destination to a tooltip after the given prefix. */
    static void appendDestination(ItemStack stack, List<Component> lines, MutableComponent prefix) {
        GlobalPos target = destination(stack);
        if (target == null) return;
        BlockPos pos = target.m_122646_();
        // m_41783_ is non-null here because destination() returned a value, and that only happens
        // when the stack has a tag.
        String name = stack.m_41783_().m_128461_("dimname");
        if (name.isEmpty()) name = target.m_122640_().m_135782_().toString();
        lines.add(prefix.m_130946_(" ").m_7220_(Component.m_237110_("thaumcraft.mirror.destination",
                pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), name)));
    }
}
