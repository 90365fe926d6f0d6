// Stand-in for Minecraft's net.minecraft.client.gui.components.Renderable: only what this mod calls, with plain bodies.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;

public interface Renderable {
    void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick);
}
