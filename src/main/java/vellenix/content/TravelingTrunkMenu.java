/*
 * Backs the trunk container. Both constructors end in the main one, which opens the lid on the
 * server and lays out rows×9 trunk slots, then 27 main and 9 hotbar player slots. The client path
 * first reads the trunk id and upgrade from the buffer. m_7648_ relies on trunk slots coming
 * first, and m_6877_ closes the lid on the server.
 */
package vellenix.content;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * The trunk's inventory, three rows or four with the storage upgrade, above the player inventory.
 * The lid stays open while the menu is; button 1 toggles stay/follow.
 */
public class TravelingTrunkMenu extends AbstractContainerMenu {
    private final TravelingTrunkEntity trunk;
    /**
     * Fixed at construction, so an upgrade applied while the menu is open does not change the slot
     * count.
     */
    private final int rows;

    public TravelingTrunkMenu(int id, Inventory inventory, FriendlyByteBuf buffer) {
        this(TCArcane.TRUNK_MENU.get(), id, inventory, openingTrunk(inventory, buffer));
    }

    public TravelingTrunkMenu(MenuType<?> type, int id, Inventory inventory, TravelingTrunkEntity trunk) {
        super(type, id);
        this.trunk = trunk;
        this.rows = trunk.rows();
        if (!inventory.f_35978_.m_9236_().f_46443_) trunk.open(true);
        // Trunk slot row*9+column sits at x 8 + 18·column, y 26 + 18·row. A fourth row ends at y
        // 80, above the player rows at 118.
        for (int row = 0; row < rows; row++)
            for (int column = 0; column < 9; column++)
                m_38897_(new Slot(trunk.inventory, row * 9 + column, 8 + column * 18, 26 + row * 18));
        for (int row = 0; row < 3; row++)
            for (int column = 0; column < 9; column++)
                m_38897_(new Slot(inventory, 9 + row * 9 + column, 8 + column * 18, 118 + row * 18));
        for (int column = 0; column < 9; column++)
            m_38897_(new Slot(inventory, column, 8 + column * 18, 176));
    }

    /**
     * The client finds the trunk by the entity id in the buffer; if it is not tracked, a stand-in
     * with the sent upgrade keeps the row count right.
     */
    private static TravelingTrunkEntity openingTrunk(Inventory inventory, FriendlyByteBuf buffer) {
        // Reads an int then a byte, the order the sender must write them in; both are consumed
        // even when the entity is found.
        var tracked = inventory.f_35978_.m_9236_().m_6815_(buffer.readInt());
        int upgrade = buffer.readByte();
        if (tracked instanceof TravelingTrunkEntity trunk) return trunk;
        TravelingTrunkEntity standIn = new TravelingTrunkEntity(TCEntities.TRAVELING_TRUNK.get(), inventory.f_35978_.m_9236_());
        standIn.upgrade(upgrade);
        return standIn;
    }

    public TravelingTrunkEntity trunk() {
        return trunk;
    }

    public int rows() {
        return rows;
    }

    @Override
    public boolean m_6366_(Player player, int id) {
        // Only button 1 does anything, and each press flips the stay flag.
        if (id != 1) return false;
        trunk.stay(!trunk.stay());
        return true;
    }

    @Override
    public boolean m_6875_(Player player) {
        return trunk.m_6084_() && trunk.mayOpen(player) && player.m_20280_(trunk) <= 64.0D;
    }

    @Override
    public void m_6877_(Player player) {
        super.m_6877_(player);
        if (!player.m_9236_().f_46443_) trunk.open(false);
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        int size = rows * 9;
        if (index < 0 || index >= f_38839_.size()) return ItemStack.f_41583_;
        Slot slot = f_38839_.get(index);
        if (!slot.m_6657_()) return ItemStack.f_41583_;
        ItemStack stack = slot.m_7993_();
        ItemStack original = stack.m_41777_();
        // Trunk slots (below rows*9) move into player slots starting from the end; other slots
        // move into the trunk from the start. With 3 rows, index 30 goes into 0..26. Returns the
        // copy taken before the move, or empty if nothing moved.
        if (!(index < size ? m_38903_(stack, size, f_38839_.size(), true) : m_38903_(stack, 0, size, false)))
            return ItemStack.f_41583_;
        if (stack.m_41619_()) slot.m_5852_(ItemStack.f_41583_);
        else slot.m_6654_();
        return original;
    }
}
