// Stand-in for Minecraft's net.minecraft.world.inventory.AbstractContainerMenu: only what this mod calls, with plain bodies.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;

public abstract class AbstractContainerMenu {
    public final NonNullList<Slot> f_38839_ = NonNullList.m_122779_();
    public final int f_38840_;
    @Nullable private final MenuType<?> f_38842_;
    private final List<DataSlot> dataSlots = new ArrayList<>();
    private ItemStack carried = ItemStack.f_41583_;
    protected AbstractContainerMenu(@Nullable MenuType<?> type, int id) { this.f_38842_ = type; this.f_38840_ = id; }
    public MenuType<?> m_6772_() { return f_38842_; }
    protected Slot m_38897_(Slot slot) { slot.f_40219_ = f_38839_.size(); f_38839_.add(slot); return slot; }
    protected DataSlot m_38895_(DataSlot slot) { dataSlots.add(slot); return slot; }
    protected void m_38884_(ContainerData data) { for (int i = 0; i < data.m_6499_(); i++) m_38895_(DataSlot.m_39403_(data, i)); }
    /**
     * Sends nothing; Minecraft syncs changed slots and data to listeners.
     */
    public void m_38946_() { }
    public boolean m_6366_(Player player, int id) { return false; }
    public Slot m_38853_(int index) { return f_38839_.get(index); }
    public abstract ItemStack m_7648_(Player player, int index);
    /**
     * Ignores every click, unlike Minecraft, which moves stacks according to the click type.
     */
    public void m_150399_(int slotId, int button, ClickType clickType, Player player) { }
    public boolean m_5882_(ItemStack stack, Slot slot) { return true; }
    /**
     * Leaves the carried stack in place, unlike Minecraft, which hands it back to the player.
     */
    public void m_6877_(Player player) { }
    public void m_6199_(Container container) { m_38946_(); }
    public void m_182406_(int stateId, int slot, ItemStack stack) { m_38853_(slot).m_5852_(stack); }
    public abstract boolean m_6875_(Player player);
    protected boolean m_38903_(ItemStack stack, int start, int end, boolean reverse) { boolean moved = false; if (stack.m_41753_()) for (int k = 0; k < end - start && !stack.m_41619_(); k++) { Slot slot = f_38839_.get(reverse ? end - 1 - k : start + k); ItemStack cur = slot.m_7993_(); if (!cur.m_41619_() && ItemStack.m_150942_(stack, cur)) { int max = slot.m_5866_(cur); int n = Math.min(stack.m_41613_(), max - cur.m_41613_()); if (n > 0) { cur.m_41769_(n); stack.m_41774_(n); slot.m_6654_(); moved = true; } } } for (int k = 0; k < end - start && !stack.m_41619_(); k++) { Slot slot = f_38839_.get(reverse ? end - 1 - k : start + k); if (slot.m_7993_().m_41619_() && slot.m_5857_(stack)) { int n = Math.min(stack.m_41613_(), slot.m_5866_(stack)); slot.m_269060_(stack.m_41620_(n)); moved = true; } } return moved; }
    public boolean m_5622_(Slot slot) { return true; }
    public void m_142503_(ItemStack stack) { this.carried = stack; }
    public ItemStack m_142621_() { return carried; }
    /**
     * Counts filled slots, unlike Minecraft, which weighs each stack's count against its maximum
     * size.
     */
    public static int m_38938_(@Nullable Container container) { if (container == null) return 0; int filled = 0; for (int i = 0; i < container.m_6643_(); i++) if (!container.m_8020_(i).m_41619_()) filled++; return filled == 0 ? 0 : 1 + filled * 14 / Math.max(1, container.m_6643_()); }
    public static int m_38918_(@Nullable BlockEntity blockEntity) { return blockEntity instanceof Container c ? m_38938_(c) : 0; }
}
