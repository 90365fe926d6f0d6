/*
 * Draws the pech trade screen and turns a 25 by 25 area of it into a button that works only while
 * the menu reports ready(). The same ready() check decides both whether the button graphic is
 * drawn and whether a click there is taken.
 */
package vellenix.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

import vellenix.content.PechMenu;
import vellenix.content.TCSounds;

public class PechScreen extends AbstractContainerScreen<PechMenu> {
    private static final ResourceLocation TEXTURE = ResourceLocation.parse("thaumcraft:textures/gui/gui_pech.png");

    public PechScreen(PechMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    protected void m_7286_(GuiGraphics g, float partial, int x, int y) {
        LegacyGui.blit(g, TEXTURE, f_97735_, f_97736_, 0, 0, f_97726_, f_97727_);
        // The button graphic comes from the texture at u=176, v=0 and is drawn only when ready(),
        // matching the click test below.
        if (f_97732_.ready()) LegacyGui.blit(g, TEXTURE, f_97735_ + 67, f_97736_ + 24, 176, 0, 25, 25);
    }

    /**
     * Overridden with an empty body, replacing the inherited behavior of this hook.
     */
    protected void m_280003_(GuiGraphics g, int x, int y) {}

    public void m_88315_(GuiGraphics g, int x, int y, float partial) {
        m_280273_(g);
        super.m_88315_(g, x, y, partial);
        m_280072_(g, x, y);
    }

    public boolean m_6375_(double x, double y, int button) {
        // The bounds cover x offsets 67 to 91 and y offsets 24 to 48, the same 25 pixel square as
        // the drawn graphic.
        if (x >= f_97735_ + 67 && x < f_97735_ + 92 && y >= f_97736_ + 24 && y < f_97736_ + 49 && f_97732_.ready()) {
            // Sends the menu's id field with button id 0; the click is consumed here, so super
            // never sees it.
            f_96541_.f_91072_.m_105208_(f_97732_.f_38840_, 0);
            // Pitch varies randomly between 0.95 and 1.05 so repeated presses do not sound the
            // same.
            f_96541_.f_91074_.m_5496_(TCSounds.PECH_DICE.get(), 0.5F, 0.95F + f_96541_.f_91073_.f_46441_.m_188501_() * 0.1F);
            return true;
        }
        return super.m_6375_(x, y, button);
    }
}
