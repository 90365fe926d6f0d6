/*
 * Single-slot container menu that sends whatever the player puts in its input slot through the
 * held mirror. The slot's listener drives slotsChanged, which calls HandMirrorItem.transport on
 * the server and clears the slot on success. The closed and processing flags keep the logic from
 * running after removal or from re-entering while it changes the slot itself. Leftover input is
 * given back to the player when the menu is removed.
 */
package vellenix.content;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public class HandMirrorMenu extends AbstractContainerMenu
{
    private final Player owner;

    /**
     * Captured when the menu opens, from the hand passed by the item's use call.
     */
    private final ItemStack mirror;

    private final SimpleContainer input = new SimpleContainer(1);

    /**
     * Clearing the input fires the container listener again. This flag makes that nested call
     * return immediately.
     */
    private boolean processing;

    /**
     * Set once by removal. It makes stillValid false and blocks clicks, transfers and further
     * processing.
     */
    private boolean closed;

    public HandMirrorMenu(int id, Inventory playerInventory, FriendlyByteBuf buffer)
    {
        this(id, playerInventory, buffer.m_130066_(InteractionHand.class));
    }

    public HandMirrorMenu(int id, Inventory playerInventory, InteractionHand hand)
    {
        super((MenuType<?>)TCArcane.HAND_MIRROR_MENU.get(), id);
        owner = playerInventory.f_35978_;
        mirror = owner.m_21120_(hand);
        // Any change to the input container re-runs slotsChanged.
        input.m_19164_(ignored -> m_6199_(input));
        m_38897_(new Slot(input, 0, 80, 24));
        // Slot indexes are 0 for the input, 1-27 for the main inventory and 28-36 for the hotbar,
        // which the shift-click ranges in quickMove rely on.
        for(int row = 0; row < 3; row++)
            for(int column = 0; column < 9; column++)
                m_38897_(new Slot(playerInventory, 9 + row * 9 + column, 8 + column * 18, 84 + row * 18));
        for(int column = 0; column < 9; column++)
            m_38897_(new Slot(playerInventory, column, 8 + column * 18, 142));
    }

    @Override public boolean m_6875_(Player player)
    {
        return !closed && player.m_6084_();
    }

    @Override public void m_6199_(Container container)
    {
        if(processing || closed || this.owner.m_9236_().f_46443_)
            return;
        ItemStack stack = input.m_8020_(0);
        if(stack.m_41619_())
            return;
        processing = true;
        try
        {
            // An input matching the mirror stack closes the player's container instead of being
            // transported.
            if(ItemStack.m_41728_(stack, mirror))
                owner.m_6915_();
            else if(HandMirrorItem.transport(mirror, stack, owner))
                input.m_8016_(0);
        }
        finally
        {
            processing = false;
        }
        m_38946_();
    }

    @Override public void m_150399_(int slot, int button, ClickType type, Player player)
    {
        // SWAP clicks are refused entirely, along with every click once the menu is no longer
        // valid.
        if(m_6875_(player) && type != ClickType.SWAP)
            super.m_150399_(slot, button, type, player);
    }

    @Override public ItemStack m_7648_(Player player, int index)
    {
        if(!m_6875_(player) || index < 0 || index >= f_38839_.size())
            return ItemStack.f_41583_;
        Slot slot = f_38839_.get(index);
        ItemStack stack = slot.m_7993_();
        // Mirror items are never shift-moved, so the held mirror cannot be pushed into the input.
        if(stack.m_41619_() || stack.m_41720_() instanceof HandMirrorItem)
            return ItemStack.f_41583_;
        ItemStack original = stack.m_41777_();
        // Shift-clicking the input moves it into the player's slots, from the hotbar end first.
        // Shift-clicking any other slot moves it into the input.
        boolean moved = index == 0
                ? m_38903_(stack, 1, 37, true)
                : m_38903_(stack, 0, 1, false);
        if(!moved)
            return ItemStack.f_41583_;
        if(stack.m_41619_())
            slot.m_5852_(ItemStack.f_41583_);
        else
            slot.m_6654_();
        slot.m_142406_(player, stack);
        return original;
    }

    @Override public void m_6877_(Player player)
    {
        // Removal may run more than once, and only the first call returns items.
        if(closed)
            return;
        closed = true;
        super.m_6877_(player);
        if(!player.m_9236_().f_46443_)
        {
            // The input is handed back only on the server, so the client copy does not duplicate
            // it.
            ItemStack stack = input.m_8016_(0);
            if(!stack.m_41619_())
                player.m_36176_(stack, false);
        }
    }
}
