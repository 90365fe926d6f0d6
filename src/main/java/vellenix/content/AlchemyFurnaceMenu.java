/*
 * Builds the furnace screen's slots and shift-click rules, on the server around the block entity
 * and its data, and on the client around a blank two-slot container and five-value data that
 * syncing fills. Slots 0 and 1 are input and fuel, 2 to 28 the main inventory and 29 to 37 the
 * hotbar.
 */
package vellenix.content;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public class AlchemyFurnaceMenu extends AbstractContainerMenu {

    private final Container contents;
    private final ContainerData data;

    /**
     * Client-side constructor; one value is read from the buffer and not used.
     */
    public AlchemyFurnaceMenu(int id, Inventory inventory, FriendlyByteBuf buffer) {
        this(id, inventory, new SimpleContainer(2), new SimpleContainerData(5));
        buffer.m_130135_();
    }

    public AlchemyFurnaceMenu(int id, Inventory inventory, Container contents, ContainerData data) {
        super(TCArcane.ALCHEMY_FURNACE_MENU.get(), id);
        this.contents = contents;
        this.data = data;
        // On the client the slot accepts anything, leaving the aspect check to the server.
        this.m_38897_(new Slot(contents, 0, 80, 8) {
            @Override
            public boolean m_5857_(ItemStack stack) {
                return inventory.f_35978_.m_9236_().f_46443_
                        || !AlchemyFurnaceBlockEntity.inputAspects(stack).isEmpty();
            }
        });
        this.m_38897_(new Slot(contents, 1, 80, 48));
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                this.m_38897_(new Slot(inventory, 9 + row * 9 + col, 8 + col * 18, 84 + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) this.m_38897_(new Slot(inventory, col, 8 + col * 18, 142));
        // Registers the five data values so they sync to the client.
        this.m_38884_(data);
    }

    public int value(int index) {
        return this.data.m_6413_(index);
    }

    @Override
    public boolean m_6875_(Player player) {
        return this.contents.m_6542_(player);
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        // Shift-click is handled only on the server; the client gets an empty result.
        if (player.m_9236_().f_46443_) return ItemStack.f_41583_;
        if (index < 0 || index >= this.f_38839_.size()) return ItemStack.f_41583_;
        Slot slot = this.f_38839_.get(index);
        if (!slot.m_6657_()) return ItemStack.f_41583_;
        ItemStack stack = slot.m_7993_();
        ItemStack original = stack.m_41777_();
        boolean moved;
        // Furnace slots move back to the player. From the player, fuel tries the fuel slot then
        // input, aspect items go to input, and anything else swaps between main inventory and
        // hotbar, so a plain item in slot 10 goes to 29 to 37.
        if (index < 2) moved = this.m_38903_(stack, 2, 38, false);
        else if (AlchemyFurnaceBlockEntity.fuelTime(stack) > 0) {
            moved = this.m_38903_(stack, 1, 2, false) || this.m_38903_(stack, 0, 1, false);
        } else if (!AlchemyFurnaceBlockEntity.inputAspects(stack).isEmpty()) moved = this.m_38903_(stack, 0, 1, false);
        else if (index < 29) moved = this.m_38903_(stack, 29, 38, false);
        else moved = this.m_38903_(stack, 2, 29, false);
        // An empty result tells the caller nothing moved.
        if (!moved || stack.m_41613_() == original.m_41613_()) return ItemStack.f_41583_;
        if (stack.m_41619_()) slot.m_5852_(ItemStack.f_41583_);
        else slot.m_6654_();
        slot.m_142406_(player, stack);
        return original;
    }
}
