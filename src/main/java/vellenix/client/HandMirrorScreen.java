package vellenix.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

import vellenix.content.HandMirrorMenu;

/**
 * Container screen for HandMirrorMenu that draws one texture covering the screen's area and draws
 * nothing in m_280003_. It returns false from m_97805_ for every key.
 */
public class HandMirrorScreen extends AbstractContainerScreen<HandMirrorMenu> {
    private static final ResourceLocation TEXTURE =
            ResourceLocation.parse("thaumcraft:textures/gui/guihandmirror.png");
    public HandMirrorScreen(HandMirrorMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }
    /**
     * Left empty, so nothing is drawn in this pass over the background.
     */
    @Override protected void m_280003_(GuiGraphics graphics, int x, int y) {}
    @Override protected void m_7286_(GuiGraphics graphics, float partial, int x, int y) {
        LegacyGui.blit(graphics, TEXTURE, f_97735_, f_97736_, 0, 0, f_97726_, f_97727_);
    }
    @Override protected boolean m_97805_(int key, int scan) { return false; }
    /**
     * The order sets the layering: m_280273_ is drawn beneath the container contents, and
     * m_280072_ is drawn after them, on top.
     */
    @Override public void m_88315_(GuiGraphics graphics, int x, int y, float partial) {
        m_280273_(graphics);
        super.m_88315_(graphics, x, y, partial);
        m_280072_(graphics, x, y);
    }
}
