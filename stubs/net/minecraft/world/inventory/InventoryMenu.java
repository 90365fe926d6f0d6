// Stand-in for Minecraft's net.minecraft.world.inventory.InventoryMenu: only what this mod calls, with plain bodies.
package net.minecraft.world.inventory;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class InventoryMenu extends AbstractContainerMenu {
    public static final ResourceLocation f_39692_ = new ResourceLocation("textures/atlas/blocks.png");
    public final boolean f_39696_;
    /**
     * Adds no crafting, armor or inventory slots, unlike Minecraft's player menu.
     */
    public InventoryMenu(Inventory inventory, boolean active, Player owner) { super(null, 0); this.f_39696_ = active; }
    public ItemStack m_7648_(Player player, int index) { return ItemStack.f_41583_; }
    public boolean m_6875_(Player player) { return true; }
}
