// Stand-in for Minecraft's net.minecraft.world.MenuProvider: only what this mod calls, with plain bodies.
package net.minecraft.world;

import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.MenuConstructor;

public interface MenuProvider extends MenuConstructor {
    Component m_5446_();
}
