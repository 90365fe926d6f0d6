/*
 * Builds the pouch menu: 18 focus-only slots backed by a local container, then the 27
 * main-inventory slots, then the 9 hotbar slots. A listener on the container writes the pouch's
 * tag back after each change, and click and quick-move handling save again after acting. When the
 * pouch is in the main hand, its hotbar slot is locked against pickup, placement, clicks and
 * number-key swaps, so the open pouch can't be moved. The menu stays valid only while the same
 * held stack, compared by identity, is still the pouch in that hand.
 */
package vellenix.content;

import java.util.stream.IntStream;

import net.minecraft.core.NonNullList;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public class FocusPouchMenu extends AbstractContainerMenu {
    private final ItemStack pouch;
    private final InteractionHand hand;
    private final int selected;
    private final Player player;
    private final SimpleContainer contents = new SimpleContainer(18);

    /**
     * Client-side constructor; it reads the hand the server wrote when opening the screen.
     */
    public FocusPouchMenu(int id, Inventory inventory, FriendlyByteBuf buffer) {
        this(id, inventory, buffer.m_130066_(InteractionHand.class));
    }

    public FocusPouchMenu(int id, Inventory inventory, InteractionHand hand) {
        super((MenuType) TCArcane.FOCUS_POUCH_MENU.get(), id);
        this.hand = hand;
        player = inventory.f_35978_;
        selected = inventory.f_35977_;
        pouch = player.m_21120_(hand);
        // Only the server loads saved contents; the client's slots are filled by the usual menu
        // sync.
        if (!player.m_9236_().f_46443_) {
            NonNullList<ItemStack> saved = FocusPouchItem.contents(pouch);
            for (int i = 0; i < 18; i++) {
                contents.m_6836_(i, saved.get(i));
            }
        }
        // Any container change triggers a save, but persist ignores changes on the client or after
        // the menu has stopped being valid.
        contents.m_19164_(ignored -> persist());
        for (int i = 0; i < 18; i++) {
            // Six slots per row, 18 pixels apart; for example, slot 7 is at column 1, row 1, so x
            // = 55 and y = 69.
            m_38897_(new Slot(contents, i, 37 + i % 6 * 18, 51 + i / 6 * 18) {
                @Override
                public boolean m_5857_(ItemStack stack) {
                    return stack.m_41720_() instanceof WandFocusItem;
                }

                @Override
                public int m_6641_() {
                    // One focus per slot, whatever the stack size would allow.
                    return 1;
                }
            });
        }
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                m_38897_(new Slot(inventory, 9 + row * 9 + col,
                    8 + col * 18, 151 + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            // The hotbar slot holding the open pouch can't be touched
            boolean locked = hand == InteractionHand.MAIN_HAND && col == selected;
            m_38897_(new Slot(inventory, col, 8 + col * 18, 209) {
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

    private void persist() {
        // Skipping an invalid menu stops the tag being written to a pouch that has left the hand.
        if (player.m_9236_().f_46443_ || !m_6875_(player)) return;
        FocusPouchItem.save(pouch,
            IntStream.range(0, 18).mapToObj(contents::m_8020_).toList());
        // Marks the player inventory changed so the new tag on the pouch is synced.
        player.m_150109_().m_6596_();
    }

    public int lockedHotbarSlot() {
        return hand == InteractionHand.MAIN_HAND ? selected : -1;
    }

    @Override
    public boolean m_6875_(Player player) {
        // Compares by identity, so a new stack put in that hand ends the menu even if it is an
        // equal pouch.
        return player.m_6084_() && player.m_21120_(hand) == pouch &&
            pouch.m_41720_() instanceof FocusPouchItem;
    }

    @Override
    public void m_150399_(int slot, int button, ClickType type, Player player) {
        if (!m_6875_(player)) return;
        // The pouch's own hotbar slot sits at menu index 45 + selected, after 18 pouch slots and
        // 27 main slots.
        if (hand == InteractionHand.MAIN_HAND && slot == 45 + selected) return;
        // 40 is the offhand slot index for swap clicks
        if (type == ClickType.SWAP && button == (hand == InteractionHand.MAIN_HAND ?
            selected : 40)) return;
        // Saves after the normal click handling, because moves between player slots don't fire the
        // pouch container's listener.
        super.m_150399_(slot, button, type, player);
        persist();
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        // Out-of-range indexes and the locked hotbar slot return an empty stack, which tells the
        // caller nothing moved.
        if (!m_6875_(player) || index < 0 || index >= this.f_38839_.size() ||
            (index == 45 + lockedHotbarSlot() && lockedHotbarSlot() >= 0)) {
            return ItemStack.f_41583_;
        }
        Slot slot = this.f_38839_.get(index);
        ItemStack stack = slot.m_7993_();
        // Only foci move; shift-clicking anything else does nothing.
        if (stack.m_41619_() || !(stack.m_41720_() instanceof WandFocusItem)) {
            return ItemStack.f_41583_;
        }
        ItemStack original = stack.m_41777_();
        // Pouch slots (0-17) move into indexes 18-53, filling from the end; player slots move into
        // the pouch. If nothing fits, nothing moves.
        if (index < 18 ? !this.m_38903_(stack, 18, 54, true) :
            !this.m_38903_(stack, 0, 18, false)) {
            return ItemStack.f_41583_;
        }
        // Clears the slot outright once its stack is used up, otherwise just marks it changed.
        if (stack.m_41619_()) slot.m_5852_(ItemStack.f_41583_);
        else slot.m_6654_();
        slot.m_142406_(player, stack);
        persist();
        return original;
    }
}
