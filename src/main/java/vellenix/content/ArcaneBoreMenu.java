/*
 * Builds the Bore's screen: a focus slot, a pickaxe slot, then the player's 27 main slots and 9
 * hotbar slots. Shift-clicks move items between the bore and player slots.
 */
package vellenix.content;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.PickaxeItem;

/** Bore inventory menu: a focus slot, a pickaxe slot and the player inventory. */
public class ArcaneBoreMenu extends AbstractContainerMenu {
    private final ArcaneBoreBlockEntity bore;

    /**
     * Used where the menu is opened from a network buffer; MenuBlockEntities.resolve supplies the
     * bore from it.
     */
    public ArcaneBoreMenu(int id, Inventory inventory, FriendlyByteBuf buffer) {
        this(id, inventory, MenuBlockEntities.resolve(inventory, buffer, ArcaneBoreBlockEntity.class,
                TCArcane.ARCANE_BORE.get(), ArcaneBoreBlockEntity::new));
    }

    public ArcaneBoreMenu(int id, Inventory inventory, ArcaneBoreBlockEntity bore) {
        super(TCArcane.ARCANE_BORE_MENU.get(), id);
        this.bore = bore;
        // These filters apply only to placement through the menu; the bore's own container accepts
        // any item.
        m_38897_(new Slot(bore, 0, 26, 18) {
            @Override public boolean m_5857_(ItemStack stack) {
                return stack.m_41720_() instanceof ExcavationFocusItem;
            }
        });
        m_38897_(new Slot(bore, 1, 74, 18) {
            @Override public boolean m_5857_(ItemStack stack) {
                return stack.m_41720_() instanceof PickaxeItem;
            }
        });
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                // Player slots 9 to 35 form the three rows and become menu indices 2 to 28; the
                // hotbar, player slots 0 to 8, becomes 29 to 37.
                m_38897_(new Slot(inventory, column + row * 9 + 9, 8 + column * 18, 59 + row * 18));
            }
        }
        for (int column = 0; column < 9; column++) m_38897_(new Slot(inventory, column, 8 + column * 18, 117));
    }

    public ArcaneBoreBlockEntity bore() { return bore; }
    @Override public boolean m_6875_(Player player) { return bore.m_6542_(player); }

    /**
     * Items in bore slots move into player slots, filled from the end of the range. A focus from
     * the player goes to slot 0 and a pickaxe to slot 1; other items are refused. Returning empty
     * when nothing moved stops the repeated shift-click.
     */
    @Override public ItemStack m_7648_(Player player, int index) {
        if (!m_6875_(player) || index < 0 || index >= f_38839_.size()) return ItemStack.f_41583_;
        Slot source = f_38839_.get(index);
        if (!source.m_6657_()) return ItemStack.f_41583_;
        ItemStack stack = source.m_7993_();
        ItemStack original = stack.m_41777_();
        if (index < 2) {
            if (!m_38903_(stack, 2, 38, true)) return ItemStack.f_41583_;
        } else if (stack.m_41720_() instanceof ExcavationFocusItem) {
            if (!m_38903_(stack, 0, 1, false)) return ItemStack.f_41583_;
        } else if (stack.m_41720_() instanceof PickaxeItem) {
            if (!m_38903_(stack, 1, 2, false)) return ItemStack.f_41583_;
        } else return ItemStack.f_41583_;
        if (stack.m_41619_()) source.m_5852_(ItemStack.f_41583_);
        else source.m_6654_();
        return stack.m_41613_() == original.m_41613_() ? ItemStack.f_41583_ : original;
    }
}
