// Stand-in for Minecraft's net.minecraft.world.inventory.ChestMenu: only what this mod calls, with plain bodies.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class ChestMenu extends AbstractContainerMenu {
    private final Container container;
    /**
     * Ignores the inventory and row count and adds no slots, unlike Minecraft, which lays out
     * chest and player slots.
     */
    public ChestMenu(MenuType<?> type, int id, Inventory inventory, Container container, int rows) { super(type, id); this.container = container; }
    public static ChestMenu m_39237_(int id, Inventory inventory, Container container) { return new ChestMenu(null, id, inventory, container, 3); }
    public ItemStack m_7648_(Player player, int index) { return ItemStack.f_41583_; }
    public boolean m_6875_(Player player) { return container.m_6542_(player); }
}
