// Stand-in for Minecraft's net.minecraft.world.inventory.ResultSlot: only what this mod calls, with plain bodies.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class ResultSlot extends Slot {
    private final CraftingContainer craftSlots;
    private final Player player;
    /**
     * Taking output uses Slot's plain handler here, so ingredients stay, unlike Minecraft.
     */
    public ResultSlot(Player player, CraftingContainer craftSlots, Container container, int slot, int x, int y) { super(container, slot, x, y); this.player = player; this.craftSlots = craftSlots; }
    public boolean m_5857_(ItemStack stack) { return false; }
}
