// Stand-in for Minecraft's net.minecraft.world.Container: only what this mod calls, with plain bodies.
package net.minecraft.world;

import java.util.Set;
import java.util.function.Predicate;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

public interface Container {
    int m_6643_();
    boolean m_7983_();
    ItemStack m_8020_(int slot);
    default boolean isEmpty() { return m_7983_(); }
    default ItemStack getItem(int slot) { return m_8020_(slot); }
    ItemStack m_7407_(int slot, int amount);
    ItemStack m_8016_(int slot);
    void m_6836_(int slot, ItemStack stack);
    default int m_6893_() { return 64; }
    void m_6596_();
    boolean m_6542_(Player player);
    default void m_5856_(Player player) { }
    default void m_5785_(Player player) { }
    default boolean m_7013_(int slot, ItemStack stack) { return true; }
    void m_6211_();
    default int m_18947_(Item item) { int n = 0; for (int i = 0; i < m_6643_(); i++) { ItemStack s = m_8020_(i); if (s.m_41720_() == item) n += s.m_41613_(); } return n; }
}
