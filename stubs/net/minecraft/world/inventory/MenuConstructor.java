// Stand-in for Minecraft's net.minecraft.world.inventory.MenuConstructor: only what this mod calls, with plain bodies.
package net.minecraft.world.inventory;

import javax.annotation.Nullable;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;

@FunctionalInterface
public interface MenuConstructor {
    @Nullable AbstractContainerMenu m_7208_(int id, Inventory inventory, Player player);
}
