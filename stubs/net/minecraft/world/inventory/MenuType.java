// Stand-in for Minecraft's net.minecraft.world.inventory.MenuType: only what this mod calls, with plain bodies.
package net.minecraft.world.inventory;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraft.world.entity.player.Inventory;

public class MenuType<T extends AbstractContainerMenu> implements IForgeMenuType<T> {
    public interface MenuSupplier<T extends AbstractContainerMenu> { T m_39994_(int id, Inventory inventory); }
    private final MenuSupplier<T> constructor;
    public MenuType(MenuSupplier<T> constructor, FeatureFlagSet flags) { this.constructor = constructor; }
    public T m_39985_(int id, Inventory inventory) { return constructor.m_39994_(id, inventory); }
    /**
     * Always drops extraData, whereas Forge passes it on when the supplier is an
     * IContainerFactory.
     */
    public T create(int id, Inventory inventory, FriendlyByteBuf extraData) { return m_39985_(id, inventory); }
}
