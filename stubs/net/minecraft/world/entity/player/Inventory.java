// Stand-in for Minecraft's net.minecraft.world.entity.player.Inventory: only what this mod calls, with plain bodies.
package net.minecraft.world.entity.player;

import java.util.List;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public final NonNullList<ItemStack> f_35974_ = NonNullList.m_122780_(36, ItemStack.f_41583_);
    public final NonNullList<ItemStack> f_35975_ = NonNullList.m_122780_(4, ItemStack.f_41583_);
    public final NonNullList<ItemStack> f_35976_ = NonNullList.m_122780_(1, ItemStack.f_41583_);
    private final List<NonNullList<ItemStack>> compartments = List.of(f_35974_, f_35975_, f_35976_);
    public int f_35977_;
    public final Player f_35978_;

    public Inventory(Player player) { this.f_35978_ = player; }

    public int m_36062_() { for (int i = 0; i < f_35974_.size(); i++) if (f_35974_.get(i).m_41619_()) return i; return -1; }
    public boolean m_36054_(ItemStack stack) { return m_36040_(-1, stack); }
    /**
     * Never merges into a matching stack here: the whole stack goes to the first empty main slot,
     * or the call fails when none is free. Minecraft's Inventory tops up existing stacks first.
     */
    public boolean m_36040_(int slot, ItemStack stack) {
        if (stack.m_41619_()) return false;
        if (slot < 0) slot = m_36062_();
        if (slot < 0) return false;
        f_35974_.set(slot, stack.m_41777_());
        stack.m_41764_(0);
        return true;
    }
    /**
     * Writes nothing to the tag in this stub, unlike Minecraft.
     */
    public ListTag m_36026_(ListTag tag) { return tag; }

    @Override public int m_6643_() { return f_35974_.size() + f_35975_.size() + f_35976_.size(); }
    @Override public boolean m_7983_() { for (NonNullList<ItemStack> list : compartments) for (ItemStack s : list) if (!s.m_41619_()) return false; return true; }
    @Override public ItemStack m_8020_(int slot) { for (NonNullList<ItemStack> list : compartments) { if (slot < list.size()) return list.get(slot); slot -= list.size(); } return ItemStack.f_41583_; }
    @Override public ItemStack m_7407_(int slot, int amount) { ItemStack s = m_8020_(slot); return s.m_41619_() ? ItemStack.f_41583_ : s.m_41620_(amount); }
    @Override public ItemStack m_8016_(int slot) { ItemStack s = m_8020_(slot); m_6836_(slot, ItemStack.f_41583_); return s; }
    @Override public void m_6836_(int slot, ItemStack stack) { for (NonNullList<ItemStack> list : compartments) { if (slot < list.size()) { list.set(slot, stack); return; } slot -= list.size(); } }
    @Override public void m_6596_() {}
    @Override public boolean m_6542_(Player player) { return true; }
    @Override public void m_6211_() { for (NonNullList<ItemStack> list : compartments) for (int i = 0; i < list.size(); i++) list.set(i, ItemStack.f_41583_); }
    public Component m_7755_() { return Component.m_237115_("container.inventory"); }
}
