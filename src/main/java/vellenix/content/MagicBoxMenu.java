/*
 * Server and client menu for a magic box laid out as a three-row chest, with shift-click moves
 * between the box and the player. The network constructor resolves the box from the opening data.
 * Both constructors add the slots in one fixed order that BOX and END depend on.
 */
package vellenix.content;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * Chest-like view of a magic box: always 27 box slots (0..26) and the 36 player slots (27..62),
 * however far the linked boxes have grown the inventory.
 */
public class MagicBoxMenu extends AbstractContainerMenu {
    /**
     * BOX is the index of the first player slot, and END is one past the last slot;
     * moveItemStackTo treats the end of a range as exclusive.
     */
    private static final int BOX = 27, END = 63;
    private final MagicBoxBlockEntity box;

    public MagicBoxMenu(int id, Inventory inventory, FriendlyByteBuf data) {
        // A position that no longer holds a box yields a detached, removed box: same layout, no access.
        this(id, inventory, MenuBlockEntities.resolve(inventory, data, MagicBoxBlockEntity.class, TCArcane.MAGIC_BOX.get(), MagicBoxBlockEntity::new));
    }

    public MagicBoxMenu(int id, Inventory inventory, MagicBoxBlockEntity box) {
        super(TCArcane.MAGIC_BOX_MENU.get(), id);
        this.box = box;
        for (int row = 0; row < 3; row++)
            for (int column = 0; column < 9; column++)
                m_38897_(new Slot(box, row * 9 + column, 8 + column * 18, 18 + row * 18));
        // Inventory indices 9..35 (the main inventory) become menu slots 27..53, and the hotbar
        // (0..8) follows as slots 54..62.
        for (int row = 0; row < 3; row++)
            for (int column = 0; column < 9; column++)
                m_38897_(new Slot(inventory, 9 + row * 9 + column, 8 + column * 18, 85 + row * 18));
        for (int column = 0; column < 9; column++)
            m_38897_(new Slot(inventory, column, 8 + column * 18, 143));
    }

    @Override
    public boolean m_6875_(Player player) {
        return box.m_6542_(player);
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        if (!m_6875_(player) || index < 0 || index >= f_38839_.size()) return ItemStack.f_41583_;
        Slot slot = f_38839_.get(index);
        if (!slot.m_6657_()) return ItemStack.f_41583_;
        ItemStack stack = slot.m_7993_();
        ItemStack original = stack.m_41777_();
        // A box item goes to the player side filling from the end, so the hotbar is tried first. A
        // player item goes into the box starting at slot 0.
        if (!(index < BOX ? m_38903_(stack, BOX, END, true) : m_38903_(stack, 0, BOX, false)))
            return ItemStack.f_41583_;
        if (stack.m_41619_()) slot.m_5852_(ItemStack.f_41583_);
        else slot.m_6654_();
        // Returning the copy taken before the move tells the caller that something moved; an empty
        // result stops the repeated shift-click moves.
        return original;
    }
}
