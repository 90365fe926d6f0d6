// Stand-in for Minecraft's net.minecraft.client.gui.screens.inventory.InventoryScreen: only what this mod calls, with plain bodies.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.InventoryMenu;

public class InventoryScreen extends EffectRenderingInventoryScreen<InventoryMenu> {
    /**
     * Passes null as the menu here, where the game uses the player's inventory menu.
     */
    public InventoryScreen(Player player) { super(null, null, Component.m_237115_("container.crafting")); }
    @Override protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) { }
}
