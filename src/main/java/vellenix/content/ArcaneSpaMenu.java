/*
 * Container menu that pairs the spa's single bath-salts slot with the player's 36 inventory slots.
 * The buffer constructor builds it from opened-menu data, and the other wraps a live entity.
 * Button 1 toggles the spa's mix mode, and shift-clicks move only bath salts.
 */
package vellenix.content;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public class ArcaneSpaMenu extends AbstractContainerMenu {
    private final ArcaneSpaBlockEntity spa;

    public ArcaneSpaMenu(final int id, final Inventory inventory, final FriendlyByteBuf data) {
        this(id, inventory, MenuBlockEntities.resolve(inventory, data, ArcaneSpaBlockEntity.class, TCArcane.ARCANE_SPA.get(), ArcaneSpaBlockEntity::new));
    }

    public ArcaneSpaMenu(final int id, final Inventory inventory, final ArcaneSpaBlockEntity spa) {
        super(TCArcane.ARCANE_SPA_MENU.get(), id);
        this.spa = spa;
        // Menu slot 0 is the spa. Slots 1 to 27 are the main inventory (indices 9 to 35) and 28 to
        // 36 the hotbar (0 to 8).
        this.m_38897_(new Slot(spa, 0, 65, 31) {
            @Override
            public boolean m_5857_(final ItemStack item) {
                return item.m_41720_() instanceof BathSaltsItem;
            }
        });
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++) this.m_38897_(new Slot(inventory, 9 + row * 9 + col, 8 + col * 18, 84 + row * 18));
        for (int col = 0; col < 9; col++) this.m_38897_(new Slot(inventory, col, 8 + col * 18, 142));
    }

    public ArcaneSpaBlockEntity spa() {
        return this.spa;
    }

    @Override
    public boolean m_6875_(final Player player) {
        return this.spa.m_6542_(player);
    }

    @Override
    public boolean m_6366_(final Player player, final int button) {
        // Only button 1 counts. It is handled on the server, for the player who has this menu open
        // and is still in range.
        if (button != 1 || player.m_9236_().f_46443_ || player.f_36096_ != this || !this.m_6875_(player)) return false;
        this.spa.toggleMix();
        return true;
    }

    @Override
    @SuppressWarnings("DataFlowIssue")
    public ItemStack m_7648_(final Player player, final int index) {
        if (!this.m_6875_(player) || index < 0 || index >= this.f_38839_.size()) return ItemStack.f_41583_;
        final Slot slot = this.f_38839_.get(index);
        final ItemStack stack = slot.m_7993_();
        // Shift-click moves nothing but bath salts.
        if (stack.m_41619_() || !(stack.m_41720_() instanceof BathSaltsItem)) return ItemStack.f_41583_;
        final ItemStack original = stack.m_41777_();
        if (index == 0) {
            // From the spa slot, salts go to menu slots 1 to 36 starting at the hotbar end; from
            // any player slot they go into slot 0.
            if (!this.m_38903_(stack, 1, 37, true)) return ItemStack.f_41583_;
        } else if (!this.m_38903_(stack, 0, 1, false)) return ItemStack.f_41583_;
        // An emptied source slot is cleared, otherwise marked changed. Returning the copy taken
        // before the move tells the caller something moved.
        if (stack.m_41619_()) slot.m_5852_(ItemStack.f_41583_);
        else slot.m_6654_();
        return original;
    }
}
