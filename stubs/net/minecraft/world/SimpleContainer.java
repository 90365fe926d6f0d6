// Stand-in for Minecraft's net.minecraft.world.SimpleContainer: only what this mod calls, with plain bodies.
package net.minecraft.world;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class SimpleContainer implements Container {
    private final int size;
    public final NonNullList<ItemStack> f_19147_;
    private List<ContainerListener> listeners;
    public SimpleContainer(int size) { this.size = size; this.f_19147_ = NonNullList.m_122780_(size, ItemStack.f_41583_); }
    public SimpleContainer(ItemStack... items) { this.size = items.length; this.f_19147_ = NonNullList.m_122783_(ItemStack.f_41583_, items); }
    public void m_19164_(ContainerListener listener) { if (listeners == null) listeners = new ArrayList<>(); listeners.add(listener); }
    public ItemStack m_8020_(int slot) { return slot >= 0 && slot < f_19147_.size() ? f_19147_.get(slot) : ItemStack.f_41583_; }
    public ItemStack m_7407_(int slot, int amount) { ItemStack s = ContainerHelper.m_18969_(f_19147_, slot, amount); if (!s.m_41619_()) m_6596_(); return s; }
    public ItemStack m_8016_(int slot) { ItemStack s = f_19147_.get(slot); if (s.m_41619_()) return ItemStack.f_41583_; f_19147_.set(slot, ItemStack.f_41583_); return s; }
    /**
     * Stores the stack exactly as given, while Minecraft first cuts a count above m_6893_ down to
     * that limit.
     */
    public void m_6836_(int slot, ItemStack stack) { f_19147_.set(slot, stack); m_6596_(); }
    public int m_6643_() { return size; }
    public boolean m_7983_() { for (ItemStack s : f_19147_) if (!s.m_41619_()) return false; return true; }
    public void m_6596_() { if (listeners != null) for (ContainerListener l : new ArrayList<>(listeners)) l.m_5757_(this); }
    public boolean m_6542_(Player player) { return true; }
    public void m_6211_() { for (int i = 0; i < f_19147_.size(); i++) f_19147_.set(i, ItemStack.f_41583_); m_6596_(); }
}
