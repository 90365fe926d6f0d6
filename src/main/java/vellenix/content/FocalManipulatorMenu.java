/*
 * Holds the focal manipulator's menu: one focus slot, the player's 27 inventory and 9 hotbar
 * slots, and a ContainerData array that carries the table's job. On the server the data reads the
 * block entity live; on the client it is a plain SimpleContainerData filled by sync, and the
 * getters decode it. Both sides order primals through primalOrder so that per-primal indices line
 * up. Start requests go through startBatch or m_6366_, which check the player and then forward to
 * the block entity.
 */
package vellenix.content;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.BlockPos;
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

import vellenix.aspect.Aspect;
import vellenix.aspect.AspectAmounts;
import vellenix.aspect.TCAspects;
import vellenix.config.TCConfig;

public class FocalManipulatorMenu extends AbstractContainerMenu {
    private static final List<String> LEGACY_PRIMALS = List.of(
            "aer", "ignis", "aqua", "terra", "ordo", "perditio");
    private final List<Aspect> primals;
    private final Container contents;
    private final ContainerData data;
    private final BlockPos position;
    private final FocalManipulatorBlockEntity table;

    /**
     * Primals named in LEGACY_PRIMALS come first in that order; any other primal gets 6 and sorts
     * by tag, so extra primals follow the six alphabetically.
     */
    private static List<Aspect> primalOrder() {
        return TCAspects.catalog().primals().stream().sorted(
                Comparator.comparingInt((Aspect a) -> {
                            int i = LEGACY_PRIMALS.indexOf(a.tag());
                            return i < 0 ? 6 : i;
                        })
                        .thenComparing(Aspect::tag))
                .toList();
    }

    public List<Aspect> primals() {
        return primals;
    }

    public FocalManipulatorMenu(int id, Inventory inventory, FriendlyByteBuf buffer) {
        // The client side gets an empty one-slot container, a position from the buffer, and no
        // table.
        this(id, inventory, new SimpleContainer(1), buffer.m_130135_(),
                null, primalOrder());
    }

    public FocalManipulatorMenu(int id, Inventory inventory,
                                FocalManipulatorBlockEntity table) {
        this(id, inventory, table, table.m_58899_(), table, primalOrder());
    }

    private FocalManipulatorMenu(int id, Inventory inventory, Container contents,
                                 BlockPos pos, FocalManipulatorBlockEntity table, List<Aspect> primals) {
        super(TCArcane.FOCAL_MENU.get(), id);
        this.contents = contents;
        position = pos;
        this.table = table;
        this.primals = primals;
        // Layout: size (2 halves), rank, upgrade, remaining per primal (2 halves each),
        // batch flag, queue length, 5 queue ids, stored per primal.
        final int base = 4 + 2 * primals.size();
        data = table == null
                ? new SimpleContainerData(11 + 3 * primals.size())
                : new ContainerData() {
            @Override
            public int m_6413_(int index) {
                // Stored amounts are sent whole, since their cap of 20,000 fits in 16 bits.
                if (index >= base + 7)
                    return table.stored().amount(
                            primals.get(index - base - 7));
                if (index == base)
                    return TCConfig.SERVER.revival.batchFocusUpgrades.get() ? 1 : 0;
                if (index == base + 1)
                    return table.queue().size();
                // Queue entries past the list's length read -1.
                if (index >= base + 2)
                    return index - base - 2 < table.queue().size()
                            ? table.queue().get(index - base - 2) : -1;
                if (index == 2)
                    return table.rank();
                if (index == 3)
                    return table.upgrade();
                int value = index < 2
                        ? table.size()
                        : table.remaining().amount(
                        primals.get((index - 4) / 2));
                // Because >>> binds tighter than &, even indices carry the low 16 bits and odd
                // indices the high 16; a size of 70,000 is sent as 4,464 and 1.
                return value >>>
                        ((index & 1) * 16) & 0xFFFF;
            }

            @Override
            public void m_8050_(int index, int value) {
            }

            public int m_6499_() {
                return 11 + 3 * primals.size();
            }
        };
        // Slot 0 holds the focus, admits only WandFocusItem stacks, and m_6641_ caps it at 1.
        m_38897_(new Slot(contents, 0, 88, 60) {
            @Override
            public boolean m_5857_(ItemStack stack) {
                return stack.m_41720_() instanceof WandFocusItem;
            }

            public int m_6641_() {
                return 1;
            }
        });
        // Menu slots 1-27 map to inventory 9-35, and slots 28-36 map to 0-8.
        for (int row = 0; row < 3; row++)
            for (int column = 0; column < 9; column++)
                m_38897_(new Slot(inventory, 9 + row * 9 + column,
                        16 + column * 18, 151 + row * 18));
        for (int column = 0; column < 9; column++)
            m_38897_(new Slot(inventory, column, 16 + column * 18, 209));
        m_38884_(data);
    }

    /**
     * A value is rebuilt from its halves: 4,464 | 1 << 16 gives 70,000.
     */
    private int full(int index) {
        return data.m_6413_(index) & 0xFFFF
                | data.m_6413_(index + 1) << 16;
    }

    public int size() {
        return full(0);
    }

    private int queueBase() {
        return 4 + 2 * primals.size();
    }

    public boolean batchEnabled() {
        return data.m_6413_(queueBase()) != 0;
    }

    public List<Integer> queue() {
        var result = new ArrayList<Integer>();
        // At most five ids are read, whatever length is reported.
        for (int i = 0; i < Math.min(5,
                data.m_6413_(queueBase() + 1)); i++)
            result.add(data.m_6413_(queueBase() + 2 + i));
        return List.copyOf(result);
    }

    public boolean startBatch(Player player, ItemStack expected, List<Integer> choices) {
        // A request fails without a table, as on the client, or when the player fails m_6875_ or
        // has another menu open; a refused start plays the fail sound, and m_38946_ runs either
        // way.
        if (table == null || !m_6875_(player)
                || player.f_36096_ != this)
            return false;
        boolean success = table.startBatch(player, expected, choices);
        if (!success)
            table.sound(TCSounds.CRAFT_FAIL.get(), .33f);
        m_38946_();
        return success;
    }

    public int rank() {
        return data.m_6413_(2);
    }

    public int upgrade() {
        return data.m_6413_(3);
    }

    public ItemStack focus() {
        return contents.m_8020_(0);
    }

    public AspectAmounts stored() {
        var result = new AspectAmounts();
        for (int i = 0; i < primals.size(); i++)
            result.add(primals.get(i), Math.max(0, data.m_6413_(queueBase() + 7 + i)));
        return result;
    }

    public AspectAmounts remaining() {
        var result = new AspectAmounts();
        for (int i = 0; i < primals.size(); i++) {
            int value = full(4 + i * 2);
            // Only positive remaining amounts are included.
            if (value > 0)
                result.add(primals.get(i), value);
        }
        return result;
    }

    public boolean m_6875_(Player player) {
        // This checks the block at position rather than the block entity, plus the same 64 bound.
        return player.m_6084_() && player.m_9236_().m_8055_(position)
                .m_60713_(TCArcane.FOCAL_BLOCK.get())
                && player.m_20275_(position.m_123341_() + .5, position.m_123342_() + .5,
                position.m_123343_() + .5) <= 64;
    }

    public boolean m_6366_(Player player, int id) {
        // The button id is used as the upgrade id, and negative ids are refused.
        if (table == null || !m_6875_(player) || player.f_36096_ != this || id < 0)
            return false;
        if (!table.start(player, id)) {
            table.sound(TCSounds.CRAFT_FAIL.get(), .33f);
            return false;
        }
        m_38946_();
        return true;
    }

    public ItemStack m_7648_(Player player, int index) {
        if (!m_6875_(player) || index < 0 || index >= f_38839_.size())
            return ItemStack.f_41583_;
        var slot = f_38839_.get(index);
        if (!slot.m_6657_())
            return ItemStack.f_41583_;
        var stack = slot.m_7993_();
        var before = stack.m_41777_();
        // From slot 0 a stack goes to the player slots; a focus elsewhere goes to slot 0; other
        // stacks move from the main inventory to the hotbar or back.
        boolean moved = index == 0 ? m_38903_(stack, 1, 37, false)
                : stack.m_41720_() instanceof WandFocusItem
                ? m_38903_(stack, 0, 1, false)
                : index < 28 ? m_38903_(stack, 28, 37, false)
                : m_38903_(stack, 1, 28, false);
        if (!moved)
            return ItemStack.f_41583_;
        if (stack.m_41619_())
            slot.m_5852_(ItemStack.f_41583_);
        else
            slot.m_6654_();
        // An unchanged count counts as no move; otherwise the copy from before the move is
        // returned.
        if (before.m_41613_() == stack.m_41613_())
            return ItemStack.f_41583_;
        slot.m_142406_(player, stack);
        return before;
    }
}
