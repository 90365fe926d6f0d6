/*
 * Draws the furnace GUI background and three gauges from f_97732_.value(i), each growing upward
 * from a fixed baseline.
 */
package vellenix.client;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

import vellenix.content.AlchemyFurnaceMenu;

public class AlchemyFurnaceScreen extends AbstractContainerScreen<AlchemyFurnaceMenu> {
    private static final ResourceLocation TEXTURE = ResourceLocation.parse("thaumcraft:textures/gui/gui_alchemyfurnace.png");

    public AlchemyFurnaceScreen(AlchemyFurnaceMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    @Override
    protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {}

    @Override
    protected void m_7286_(GuiGraphics graphics, float partial, int mouseX, int mouseY) {
        RenderSystem.enableBlend();
        LegacyGui.blit(graphics, TEXTURE, f_97735_, f_97736_, 0, 0, f_97726_, f_97727_);
        // Flame height is 0..20: value(1) scaled against value(2), with 200 used when value(2) is
        // 0. For example, 100 and 0 give 10.
        int flame = Math.min(20, f_97732_.value(1) * 20 / Math.max(1, f_97732_.value(2) == 0 ? 200 : f_97732_.value(2)));
        if (f_97732_.value(1) > 0) {
            LegacyGui.blit(graphics, TEXTURE, f_97735_ + 80, f_97736_ + 46 - flame, 176, 20 - flame, 16, flame);
        }
        // The cook bar is 0..46 against value(4), floored at 1, so 20 of 40 gives 23. Screen y and
        // texture v both shift by the height to keep the bar bottom-aligned.
        int cook = Math.min(46, f_97732_.value(0) * 46 / Math.max(1, f_97732_.value(4)));
        LegacyGui.blit(graphics, TEXTURE, f_97735_ + 106, f_97736_ + 59 - cook, 216, 46 - cook, 9, cook);
        // Contents scale against a fixed 50, so 25 gives 24 pixels. The 10 by 55 strip drawn next
        // overlaps this bar.
        int contents = Math.min(48, f_97732_.value(3) * 48 / 50);
        LegacyGui.blit(graphics, TEXTURE, f_97735_ + 61, f_97736_ + 60 - contents, 200, 48 - contents, 8, contents);
        LegacyGui.blit(graphics, TEXTURE, f_97735_ + 60, f_97736_ + 8, 232, 0, 10, 55);
        RenderSystem.disableBlend();
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partial) {
        // m_280273_ runs before super and m_280072_ after it, so the screen is drawn between them.
        m_280273_(graphics);
        super.m_88315_(graphics, mouseX, mouseY, partial);
        m_280072_(graphics, mouseX, mouseY);
    }
}
