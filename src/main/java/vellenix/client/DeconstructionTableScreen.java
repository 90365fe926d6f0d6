/*
 * Shows the deconstruction table container: a background, a vertical progress bar filled from the
 * menu's remaining() value, and the pending aspect's icon tinted with its color. Hovering over the
 * icon shows the aspect's name and description. Clicking the icon sends button id 1 for this menu
 * through the game mode and plays a sound with slightly random pitch.
 */
package vellenix.client;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

import vellenix.aspect.Aspect;
import vellenix.content.DeconstructionTableMenu;
import vellenix.content.TCSounds;

public class DeconstructionTableScreen extends AbstractContainerScreen<DeconstructionTableMenu> {
    private static final ResourceLocation TEXTURE =
            ResourceLocation.parse("thaumcraft:textures/gui/gui_decontable.png");

    public DeconstructionTableScreen(DeconstructionTableMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    /**
     * The empty override suppresses the default title and inventory labels.
     */
    @Override
    protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
    }

    @Override
    protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        LegacyGui.blit(graphics, TEXTURE, f_97735_, f_97736_, 0, 0, f_97726_, f_97727_);
        // remaining() is scaled so that 40 fills the 46-pixel bar; 20 gives 23 pixels, and integer
        // division turns 1 into 1.
        int progress = f_97732_.remaining() * 46 / 40;
        if (progress > 0) {
            // The bar fills from the bottom: the screen y and the texture y both skip the empty
            // part, 46 - progress, and the sprite is taken from column 176.
            LegacyGui.blit(graphics, TEXTURE, f_97735_ + 93, f_97736_ + 15 + 46 - progress, 176, 46 - progress, 9,
                    progress);
        }
        Aspect aspect = f_97732_.pending();
        if (aspect != null) {
            int color = aspect.color();
            // The tint is reset to white right after the icon so later draws are not colored.
            graphics.m_280246_(((color >> 16) & 0xFF) / 255.0F, ((color >> 8) & 0xFF) / 255.0F,
                    (color & 0xFF) / 255.0F, 1.0F);
            LegacyGui.blit(graphics, aspect.texture(), f_97735_ + 64, f_97736_ + 48, 0.0F, 0.0F, 16, 16, 16, 16);
            graphics.m_280246_(1.0F, 1.0F, 1.0F, 1.0F);
        }
    }

    /**
     * The 16x16 hit box matches the icon drawn at offset 64, 48; the right and bottom edges are
     * exclusive.
     */
    private boolean overAspect(double mouseX, double mouseY) {
        return mouseX >= f_97735_ + 64 && mouseX < f_97735_ + 80 && mouseY >= f_97736_ + 48
                && mouseY < f_97736_ + 64;
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The background is drawn first, then the container, then the item tooltips; the aspect
        // tooltip comes last so it appears on top.
        m_280273_(graphics);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        m_280072_(graphics, mouseX, mouseY);
        Aspect aspect = f_97732_.pending();
        if (aspect != null && overAspect(mouseX, mouseY)) {
            graphics.m_280666_(f_96547_, List.of(Component.m_237113_(aspect.displayName()),
                    Component.m_237115_(aspect.descriptionKey())), mouseX, mouseY - 8);
        }
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // The click is consumed only when an aspect is pending, the cursor is over the icon and a
        // game mode is present; otherwise normal slot handling runs.
        if (f_97732_.pending() != null && overAspect(mouseX, mouseY) && f_96541_.f_91072_ != null) {
            f_96541_.f_91072_.m_105208_(f_97732_.f_38840_, 1);
            f_96541_.m_91106_().m_120367_(SimpleSoundInstance.m_119755_(
                    TCSounds.HH_OFF.get(), 1.0F + f_96541_.f_91074_.m_217043_().m_188501_() * 0.1F,
                    0.2F));
            return true;
        }
        return super.m_6375_(mouseX, mouseY, button);
    }
}
