// Stand-in for Forge's net.minecraftforge.client.gui.overlay.IGuiOverlay: only what this mod calls, with plain bodies.
package net.minecraftforge.client.gui.overlay;

import net.minecraft.client.gui.GuiGraphics;

@FunctionalInterface
public interface IGuiOverlay {
    void render(ForgeGui gui, GuiGraphics guiGraphics, float partialTick, int screenWidth, int screenHeight);
}
