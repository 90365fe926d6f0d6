// Stand-in for Minecraft's net.minecraft.client.gui.screens.Overlay: only what this mod calls, with plain bodies.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;

public abstract class Overlay implements Renderable {
    @Override public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) { }
}
