/*
 * Container menu for the deconstruction table. Slot 0 is the table, slots 1–27 the main inventory
 * and slots 28–36 the hotbar. Two data slots copy the server's countdown and pending aspect into
 * client-side fields, which remaining() and pending() read. Button id 1 asks the table to hand its
 * pending aspect to the clicking player.
 */
package vellenix.content;

import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import vellenix.aspect.Aspect;
import vellenix.aspect.TCAspects;

public class DeconstructionTableMenu extends AbstractContainerMenu {
    private final DeconstructionTableBlockEntity table;
    /**
     * Client-side copies, filled only through the data slots' setters.
     */
    private int time;
    private int aspectId;

    public DeconstructionTableMenu(int id, Inventory inventory, FriendlyByteBuf data) {
        this(id, inventory, MenuBlockEntities.resolve(inventory, data, DeconstructionTableBlockEntity.class, TCArcane.DECONSTRUCTION_TABLE.get(), DeconstructionTableBlockEntity::new));
    }

    public DeconstructionTableMenu(int id, Inventory inventory, DeconstructionTableBlockEntity table) {
        super(TCArcane.DECONSTRUCTION_TABLE_MENU.get(), id);
        this.table = table;
        m_38897_(new Slot(table, 0, 64, 16) {
            @Override
            public boolean m_5857_(ItemStack stack) {
                return table.m_7013_(0, stack);
            }
        });
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 9; c++) m_38897_(new Slot(inventory, 9 + r * 9 + c, 8 + c * 18, 84 + r * 18));
        }
        for (int c = 0; c < 9; c++) m_38897_(new Slot(inventory, c, 8 + c * 18, 142));
        // On the server the data slots read the live table, and on the client they return the last
        // value received.
        boolean client = inventory.f_35978_.m_9236_().f_46443_;
        m_38895_(new DataSlot() {
            @Override
            public int m_6501_() {
                return client ? time : table.remaining();
            }

            @Override
            public void m_6422_(int value) {
                time = value;
            }
        });
        m_38895_(new DataSlot() {
            @Override
            public int m_6501_() {
                // The aspect is sent as its catalog index plus one, with 0 meaning none. For
                // example, index 3 is sent as 4, and pending() decodes it back to aspects.get(3).
                return client ? aspectId : table.pending() == null ? 0 : TCAspects.catalog().all().indexOf(table.pending()) + 1;
            }

            @Override
            public void m_6422_(int value) {
                aspectId = value;
            }
        });
    }

    public DeconstructionTableBlockEntity table() {
        return table;
    }

    public int remaining() {
        return time;
    }

    public Aspect pending() {
        List<Aspect> aspects = TCAspects.catalog().all();
        // Values outside 1..size, such as one received before the catalog matches, decode to null.
        return aspectId <= 0 || aspectId > aspects.size() ? null : aspects.get(aspectId - 1);
    }

    @Override
    public boolean m_6875_(Player player) {
        return table.m_6542_(player);
    }

    @Override
    public boolean m_6366_(Player player, int id) {
        // Only id 1, clicked by a server player, triggers a claim, and the result is whether the
        // table accepted it.
        return id == 1 && player instanceof ServerPlayer serverPlayer && table.claim(serverPlayer);
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        if (!m_6875_(player) || index < 0 || index >= f_38839_.size()) return ItemStack.f_41583_;
        Slot slot = f_38839_.get(index);
        if (!slot.m_6657_()) return ItemStack.f_41583_;
        ItemStack stack = slot.m_7993_();
        ItemStack original = stack.m_41777_();
        boolean moved;
        // The table slot empties into slots 1–36. An item the table accepts goes into slot 0, and
        // other items move between the main inventory and the hotbar.
        if (index == 0) moved = m_38903_(stack, 1, 37, false);
        else if (f_38839_.get(0).m_5857_(stack)) moved = m_38903_(stack, 0, 1, false);
        else if (index < 28) moved = m_38903_(stack, 28, 37, false);
        else moved = m_38903_(stack, 1, 28, false);
        // Returning empty when nothing moved ends the caller's repeated quick-move.
        if (!moved || stack.m_41613_() == original.m_41613_()) return ItemStack.f_41583_;
        if (stack.m_41619_()) slot.m_5852_(ItemStack.f_41583_);
        else slot.m_6654_();
        slot.m_142406_(player, stack);
        return original;
    }
}
