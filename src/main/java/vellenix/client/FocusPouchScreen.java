/*
 * Draws the focus pouch menu as one fixed 175 by 232 texture panel, with no titles, and puts a
 * marker over the hotbar slot that the menu reports as locked. The menu supplies the slot index;
 * the screen only paints and refuses number-key input.
 */
package vellenix.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

import vellenix.content.FocusPouchMenu;

public class FocusPouchScreen extends AbstractContainerScreen<FocusPouchMenu> {
    private static final ResourceLocation TEXTURE = ResourceLocation.parse("thaumcraft:textures/gui/gui_focuspouch.png");

    public FocusPouchScreen(FocusPouchMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // 175 by 232 is also the region copied from the texture at offset 0,0 in the background
        // pass, so the panel and the image stay the same size.
        f_97726_ = 175;
        f_97727_ = 232;
    }

    @Override
    protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
        // No titles are drawn; only the marker over the locked hotbar slot.
        int slotIndex = f_97732_.lockedHotbarSlot();
        if (slotIndex >= 0) {
            graphics.m_280168_().m_85836_();
            // The 200 depth offset is applied inside a saved pose state and undone right after, so
            // only the marker is lifted above the slot contents.
            graphics.m_280168_().m_252880_(0.0F, 0.0F, 200.0F);
            // Hotbar slots are 18 pixels apart, starting 8 pixels in; slot 2 puts the 16x16
            // marker, cut from texture cell 240,0, at x 44, y 209.
            LegacyGui.blit(graphics, TEXTURE, 8 + slotIndex * 18, 209, 240, 0, 16, 16);
            graphics.m_280168_().m_85849_();
        }
    }

    @Override
    protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        LegacyGui.blit(graphics, TEXTURE, f_97735_, f_97736_, 0, 0, f_97726_, f_97727_);
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The call before super draws beneath the menu, and the call after it draws on top of
        // everything else.
        m_280273_(graphics);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        m_280072_(graphics, mouseX, mouseY);
    }

    // Number keys never swap items in this screen.
    @Override
    protected boolean m_97805_(int key, int scancode) {
        return false;
    }
}
