/*
 * Shows a MagicBoxMenu using the generic_54 container texture, drawn in two slices. The
 * constructor sets f_97727_ to 168 and f_97731_ to 74. m_7286_ draws the top 71 texture rows, then
 * a 96-row slice taken from v = 126 directly below them. m_88315_ calls m_280273_ before the
 * superclass render and m_280072_ after it.
 */
package vellenix.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

import vellenix.content.MagicBoxMenu;

public class MagicBoxScreen extends AbstractContainerScreen<MagicBoxMenu> {
    private static final ResourceLocation TEXTURE =
            ResourceLocation.parse("minecraft:textures/gui/container/generic_54.png");

    public MagicBoxScreen(MagicBoxMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        f_97727_ = 168;
        f_97731_ = 74;
    }

    @Override
    protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        LegacyGui.blit(graphics, TEXTURE, f_97735_, f_97736_, 0, 0, 176, 71);
        // The second slice starts at screen offset 71, right where the first ends, so the two
        // pieces join without a gap into 167 rows.
        LegacyGui.blit(graphics, TEXTURE, f_97735_, f_97736_ + 71, 0, 126, 176, 96);
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(graphics);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        m_280072_(graphics, mouseX, mouseY);
    }
}
