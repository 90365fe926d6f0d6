// Stand-in for Minecraft's net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity: only what this mod calls, with plain bodies.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public abstract class AbstractFurnaceBlockEntity extends BaseContainerBlockEntity {
    protected NonNullList<ItemStack> f_58310_ = NonNullList.m_122780_(3, ItemStack.f_41583_);

    protected AbstractFurnaceBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) { super(type, pos, state); }

    /**
     * Does nothing here, unlike Minecraft, where it burns fuel and cooks the input.
     */
    public static void m_155013_(Level level, BlockPos pos, BlockState state, AbstractFurnaceBlockEntity furnace) {}

    @Override public int m_6643_() { return f_58310_.size(); }
    @Override public boolean m_7983_() { for (ItemStack s : f_58310_) if (!s.m_41619_()) return false; return true; }
    @Override public ItemStack m_8020_(int slot) { return f_58310_.get(slot); }
    @Override public ItemStack m_7407_(int slot, int amount) { ItemStack s = f_58310_.get(slot); return s.m_41619_() ? ItemStack.f_41583_ : s.m_41620_(amount); }
    @Override public ItemStack m_8016_(int slot) { ItemStack s = f_58310_.get(slot); f_58310_.set(slot, ItemStack.f_41583_); return s; }
    @Override public void m_6836_(int slot, ItemStack stack) { f_58310_.set(slot, stack); }
    /**
     * Always true here; Minecraft checks that the player is still near the block.
     */
    @Override public boolean m_6542_(Player player) { return true; }
    @Override public void m_6211_() { for (int i = 0; i < f_58310_.size(); i++) f_58310_.set(i, ItemStack.f_41583_); }
}
