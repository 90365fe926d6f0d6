// Stand-in for Forge's net.minecraftforge.common.extensions.IForgeMenuType: only what this mod calls, with plain bodies.
package net.minecraftforge.common.extensions;

import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.network.IContainerFactory;

public interface IForgeMenuType<T> {
    static <T extends AbstractContainerMenu> MenuType<T> create(IContainerFactory<T> factory) { return new MenuType<>(factory, FeatureFlags.f_244280_.m_247355_()); }
    T create(int windowId, net.minecraft.world.entity.player.Inventory playerInv, net.minecraft.network.FriendlyByteBuf extraData);
}
