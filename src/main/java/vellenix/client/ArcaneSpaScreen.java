/*
 * Draws the arcane spa's container screen: background, a toggle icon for the mix setting, a tank
 * gauge filled with the tinted still texture of the contained fluid, and tooltips for the tank and
 * the toggle. Every frame reads its state back from the menu's spa. A click on the toggle sends
 * button id 1 for the open menu through the client game mode and plays a click sound locally; the
 * screen keeps no copy of the setting.
 */
package vellenix.client;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraftforge.client.extensions.common.IClientFluidTypeExtensions;

import vellenix.content.ArcaneSpaMenu;
import vellenix.content.TCSounds;

public class ArcaneSpaScreen extends AbstractContainerScreen<ArcaneSpaMenu> {
    private static final ResourceLocation TEXTURE = ResourceLocation.parse("thaumcraft:textures/gui/gui_spa.png");

    public ArcaneSpaScreen(ArcaneSpaMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    @Override protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) { }

    @Override
    protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        LegacyGui.blit(graphics, TEXTURE, f_97735_, f_97736_, 0, 0, f_97726_, f_97727_);
        // The icon is taken from texture column 208, at row 16 when mix is on and row 32 when it
        // is off.
        LegacyGui.blit(graphics, TEXTURE, f_97735_ + 89, f_97736_ + 35, 208, f_97732_.spa().mix() ? 16 : 32, 8, 8);
        var fluid = f_97732_.spa().tank().getFluid();
        if (!fluid.isEmpty()) {
            var ext = IClientFluidTypeExtensions.of(fluid.getFluid());
            var sprite = f_96541_.m_91258_(TextureAtlas.f_118259_).apply(ext.getStillTexture(fluid));
            var color = ext.getTintColor(fluid);
            // Splits the packed tint into red, green and blue fractions and forces alpha to 1; a
            // tint of 0x3F76E4 gives red 0x3F / 255, about 0.25.
            graphics.m_280246_(((color >> 16) & 0xFF) / 255.0F, ((color >> 8) & 0xFF) / 255.0F, (color & 0xFF) / 255.0F, 1F);
            // Six 8-pixel tiles always fill the whole 48-pixel gauge from top + 15, and the cover
            // below hides the unfilled part.
            for (int i = 0; i < 6; i++)
                LegacyGui.blit(graphics, f_97735_ + 107, f_97736_ + 15 + i * 8, 0, 8, 8, sprite);
            // Resets the tint so later blits are drawn in their own colours.
            graphics.m_280246_(1F, 1F, 1F, 1F);
            // Cover the empty part of the tank
            LegacyGui.blit(graphics, TEXTURE, f_97735_ + 107, f_97736_ + 15, 107, 15, 10, 48 - 48 * fluid.getAmount() / 5000);
        }
        // The gauge frame is drawn last so it sits over the fluid and the cover.
        LegacyGui.blit(graphics, TEXTURE, f_97735_ + 106, f_97736_ + 11, 232, 0, 10, 55);
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(graphics);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        m_280072_(graphics, mouseX, mouseY);
        // The tank tooltip covers a 10 by 55 area from left + 104, top + 10, and is shown only
        // while the tank holds fluid.
        if (mouseX >= f_97735_ + 104 && mouseX < f_97735_ + 114 && mouseY >= f_97736_ + 10 && mouseY < f_97736_ + 65 && !f_97732_.spa().tank().isEmpty())
            graphics.m_280666_(f_96547_, List.of(f_97732_.spa().tank().getFluid().getDisplayName(), Component.m_237113_(f_97732_.spa().tank().getFluidAmount() + " mb")), mouseX, mouseY);
        if (mouseX >= f_97735_ + 88 && mouseX < f_97735_ + 98 && mouseY >= f_97736_ + 34 && mouseY < f_97736_ + 44)
            graphics.m_280557_(f_96547_, Component.m_237115_("text.spa.mix." + f_97732_.spa().mix()), mouseX, mouseY);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // The click area is the 8 by 8 icon, and it needs a game mode to send the button press;
        // other clicks fall through to the default handling.
        if (mouseX >= f_97735_ + 89 && mouseX < f_97735_ + 97 && mouseY >= f_97736_ + 35 && mouseY < f_97736_ + 43 && f_96541_.f_91072_ != null) {
            f_96541_.f_91072_.m_105208_(f_97732_.f_38840_, 1);
            f_96541_.m_91106_().m_120367_(SimpleSoundInstance.m_119755_(TCSounds.CAMERA_CLACK.get(), 1F, 0.4F));
            return true;
        }
        return super.m_6375_(mouseX, mouseY, button);
    }
}
