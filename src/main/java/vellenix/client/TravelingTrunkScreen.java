/*
 * Shows the trunk container with a health bar, an optional fourth-row strip and a stay marker, and
 * turns clicks on that marker into a menu button request. Drawing reads the live trunk from the
 * menu every frame. Each tick closes the screen once the trunk's m_6084_ returns false.
 */
package vellenix.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Inventory;

import vellenix.content.TravelingTrunkMenu;

public class TravelingTrunkScreen extends AbstractContainerScreen<TravelingTrunkMenu> {
    private static final ResourceLocation TEXTURE =
            ResourceLocation.parse("thaumcraft:textures/gui/guitrunkbase.png");

    public TravelingTrunkScreen(TravelingTrunkMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // Set in the constructor so that the later init, which centres the screen by image height,
        // uses 200 rather than the default.
        f_97727_ = 200;
    }

    @Override
    protected void m_7286_(GuiGraphics graphics, float partial, int mouseX, int mouseY) {
        var trunk = f_97732_.trunk();
        LegacyGui.blit(graphics, TEXTURE, f_97735_, f_97736_, 0, 0, f_97726_, f_97727_);
        // Bar width is m_21223_/m_21233_ × 39, rounded. A ratio of 0.5 gives 19.5, which becomes
        // 20 pixels.
        LegacyGui.blit(graphics, TEXTURE, f_97735_ + 134, f_97736_ + 2, 176, 16,
                Math.round(trunk.m_21223_() / trunk.m_21233_() * 39.0F), 6);
        // A fourth row adds a 27-pixel strip at y 80, taken from v 206 of the same texture.
        if (f_97732_.rows() == 4) LegacyGui.blit(graphics, TEXTURE, f_97735_, f_97736_ + 80, 0, 206, f_97726_, 27);
        if (trunk.stay()) LegacyGui.blit(graphics, TEXTURE, f_97735_ + 112, f_97736_, 176, 0, 10, 10);
    }

    @Override
    protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.m_280168_().m_85836_();
        // At half scale, the label drawn at (8, 4) lands at (4, 2) relative to the label origin.
        graphics.m_280168_().m_85841_(0.5F, 0.5F, 0.5F);
        graphics.m_280614_(f_96547_, Component.m_237113_(f_97732_.trunk().ownerName())
                .m_7220_(Component.m_237115_("entity.trunk.guiname")), 8, 4, 0xc0a0f0, false);
        graphics.m_280168_().m_85849_();
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partial) {
        // The background is dimmed first, then the screen and slots are drawn, then the tooltip on
        // top.
        m_280273_(graphics);
        super.m_88315_(graphics, mouseX, mouseY, partial);
        m_280072_(graphics, mouseX, mouseY);
    }

    @Override
    public boolean m_6375_(double x, double y, int button) {
        boolean handled = super.m_6375_(x, y, button);
        // The hit box is 10×10 at (112, 0), matching the stay marker; its right edge is exclusive
        // and its bottom inclusive. The check runs after super, so a click here returns true
        // whatever super returned.
        if (x >= f_97735_ + 112 && x < f_97735_ + 122 && y >= f_97736_ && y <= f_97736_ + 10
                && f_96541_ != null
                && f_96541_.f_91074_ != null && f_96541_.f_91072_ != null) {
            var trunk = f_97732_.trunk();
            // The sound and the message both use stay() as read before the request is sent, so a
            // trunk that is staying shows the move message.
            f_96541_.m_91106_().m_120367_(SimpleSoundInstance.m_119755_(
                    SoundEvents.f_12490_.get(), 0.6F + (trunk.stay() ? 0.0F : 0.2F), 0.3F));
            f_96541_.f_91074_.m_5661_(
                    Component.m_237115_(trunk.stay() ? "entity.trunk.move" : "entity.trunk.stay"),
                    false);
            // Sends button id 1 for the menu's f_38840_ id through the client's f_91072_.
            f_96541_.f_91072_.m_105208_(f_97732_.f_38840_, 1);
            return true;
        }
        return handled;
    }

    @Override
    protected void m_181908_() {
        super.m_181908_();
        if (!f_97732_.trunk().m_6084_()) m_7379_();
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
