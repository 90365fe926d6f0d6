/*
 * Provides the container menu for editing the fuel jar stored inside a held harness stack. The
 * menu has one fuel slot, then the 27 main-inventory slots at menu indices 1 to 27, then the 9
 * hotbar slots at 28 to 36. On the server the fuel slot is filled from the harness, and every
 * change is written back through persist. While the menu is open, validity requires the same
 * harness stack object to stay in the same hand. If that hand is the main hand, the hotbar slot
 * holding the harness is locked against clicks, swaps and quick moves.
 */
package vellenix.content;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public class HoverHarnessMenu extends AbstractContainerMenu {
    private final Player owner;
    private final InteractionHand hand;
    private final ItemStack harness;
    private final int selected;
    private final SimpleContainer contents = new SimpleContainer(1);

    public HoverHarnessMenu(int id, Inventory inventory, FriendlyByteBuf buffer) {
        // Client-side constructor: reads the hand that the item wrote into the open-screen buffer.
        this(id, inventory, buffer.m_130066_(InteractionHand.class));
    }

    public HoverHarnessMenu(int id, Inventory inventory, InteractionHand hand) {
        super(TCArcane.HOVER_HARNESS_MENU.get(), id);
        owner = inventory.f_35978_;
        this.hand = hand;
        // Captures the selected hotbar index at open time; lockedHotbarSlot and the click checks
        // rely on it staying fixed.
        selected = inventory.f_35977_;
        harness = owner.m_21120_(hand);
        // Only the server loads the jar; the client's slot is filled by normal menu
        // synchronisation.
        if (!owner.m_9236_().f_46443_) {
            contents.m_6836_(0, HoverFuel.jar(harness));
        }
        // Any change to the one-slot container triggers persist, so slot edits reach the harness
        // immediately.
        contents.m_19164_(ignored -> persist());
        // Fuel slot at menu index 0: it accepts only stacks that HoverFuel.accepts and holds at
        // most one item.
        m_38897_(new Slot(contents, 0, 80, 32) {
            @Override
            public boolean m_5857_(ItemStack stack) {
                return HoverFuel.accepts(stack);
            }

            @Override
            public int m_6641_() {
                return 1;
            }
        });
        for (int row = 0; row < 3; ++row) {
            for (int column = 0; column < 9; ++column) {
                // Player inventory indices 9 to 35 map to menu slots 1 to 27.
                m_38897_(new Slot(inventory, 9 + row * 9 + column, 8 + column * 18, 84 + row * 18));
            }
        }
        for (int column = 0; column < 9; ++column) {
            int visible = column;
            // The hotbar slot holding the harness cannot be moved while the menu is open
            boolean locked = hand == InteractionHand.MAIN_HAND && visible == selected;
            m_38897_(new Slot(inventory, visible, 8 + column * 18, 142) {
                @Override
                public boolean m_8010_(Player player) {
                    return !locked;
                }

                @Override
                public boolean m_5857_(ItemStack stack) {
                    return !locked;
                }
            });
        }
    }

    public int lockedHotbarSlot() {
        // Returns -1 when the harness is in the off hand, because then no hotbar slot needs
        // locking.
        return hand == InteractionHand.MAIN_HAND ? selected : -1;
    }

    private void persist() {
        // Writes back only on the server and only while the menu is still valid, so a stale menu
        // cannot overwrite another stack's jar.
        if (!owner.m_9236_().f_46443_ && m_6875_(owner)) {
            HoverFuel.setJar(harness, contents.m_8020_(0));
            owner.m_150109_().m_6596_();
        }
    }

    @Override
    public boolean m_6875_(Player player) {
        // The == check is an identity test, so moving or replacing the held harness stack makes
        // the menu invalid.
        return player == owner && player.m_6084_() &&
                player.m_21120_(hand) == harness &&
                harness.m_41720_() instanceof HoverHarnessItem;
    }

    @Override
    public void m_150399_(int slot, int button, ClickType type, Player player) {
        // Ignores SWAP clicks entirely and any click on menu slot 28 + selected when it is locked;
        // accepted clicks are persisted afterwards.
        if (m_6875_(player) && type != ClickType.SWAP && (lockedHotbarSlot() < 0 || slot != 28 + selected)) {
            super.m_150399_(slot, button, type, player);
            persist();
        }
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        if (!m_6875_(player) || index < 0 || index >= f_38839_.size() ||
                (lockedHotbarSlot() >= 0 && index == 28 + selected)) {
            return ItemStack.f_41583_;
        }
        Slot slot = f_38839_.get(index);
        ItemStack stack = slot.m_7993_();
        if (stack.m_41619_() || !HoverFuel.accepts(stack)) {
            return ItemStack.f_41583_;
        }
        ItemStack copy = stack.m_41777_();
        // The fuel slot moves into slots 1 to 36, filled from the end; any other slot moves only
        // into slot 0. Stacks that are not fuel return empty and do not move.
        boolean moved = index == 0 ? m_38903_(stack, 1, 37, true) : m_38903_(stack, 0, 1, false);
        if (!moved) {
            return ItemStack.f_41583_;
        }
        if (stack.m_41619_()) {
            slot.m_5852_(ItemStack.f_41583_);
        } else {
            slot.m_6654_();
        }
        slot.m_142406_(player, stack);
        persist();
        // Returns a copy of the original stack, as the container framework expects after a
        // successful quick move.
        return copy;
    }
}
