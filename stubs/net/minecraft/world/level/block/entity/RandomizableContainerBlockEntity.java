// Stand-in for Minecraft's net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity: only what this mod calls, with plain bodies.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public abstract class RandomizableContainerBlockEntity extends BaseContainerBlockEntity {
    protected ResourceLocation f_59605_;
    protected long f_59606_;

    protected RandomizableContainerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) { super(type, pos, state); }

    protected abstract NonNullList<ItemStack> m_7086_();

    /**
     * Only stored here; unlike Minecraft, reading or changing a slot never fills the container
     * from this loot table.
     */
    public void m_59626_(ResourceLocation lootTable, long seed) { this.f_59605_ = lootTable; this.f_59606_ = seed; }
    @Override public int m_6643_() { return m_7086_().size(); }
    @Override public boolean m_7983_() { for (ItemStack s : m_7086_()) if (!s.m_41619_()) return false; return true; }
    @Override public ItemStack m_8020_(int slot) { return m_7086_().get(slot); }
    @Override public ItemStack m_7407_(int slot, int amount) { ItemStack s = m_7086_().get(slot); return s.m_41619_() ? ItemStack.f_41583_ : s.m_41620_(amount); }
    @Override public ItemStack m_8016_(int slot) { ItemStack s = m_7086_().get(slot); m_7086_().set(slot, ItemStack.f_41583_); return s; }
    @Override public void m_6836_(int slot, ItemStack stack) { m_7086_().set(slot, stack); }
    @Override public boolean m_6542_(Player player) { return true; }
    @Override public void m_6211_() { for (int i = 0; i < m_7086_().size(); i++) m_7086_().set(i, ItemStack.f_41583_); }
}
