package vellenix.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

import vellenix.content.HoverHarnessMenu;

/**
 * Menu screen for the hover harness: the jar slot at 80,32 above the player inventory, on one
 * 176x166 background.
 */
public class HoverHarnessScreen extends AbstractContainerScreen<HoverHarnessMenu> {
    private static final ResourceLocation TEXTURE = ResourceLocation.parse("thaumcraft:textures/gui/gui_hoverharness.png");

    public HoverHarnessScreen(HoverHarnessMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    @Override
    protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
        // No titles are drawn; only the marker over the locked hotbar slot, lifted over the items.
        int slotIndex = f_97732_.lockedHotbarSlot();
        // A negative index means no hotbar slot is locked.
        if (slotIndex >= 0) {
            graphics.m_280168_().m_85836_();
            // Pushed 200 along z so the marker draws over the item icons in that slot.
            graphics.m_280168_().m_252880_(0.0F, 0.0F, 200.0F);
            // Hotbar slots are 18 apart from x 8 at y 142, e.g. slot 2 is at 44. Coordinates here
            // are already relative to the screen.
            LegacyGui.blit(graphics, TEXTURE, 8 + slotIndex * 18, 142, 240, 0, 16, 16);
            graphics.m_280168_().m_85849_();
        }
    }

    @Override
    protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        LegacyGui.blit(graphics, TEXTURE, f_97735_, f_97736_, 0, 0, f_97726_, f_97727_);
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(graphics);
        // Order matters: dark background, then the screen and slots, then tooltips on top.
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        m_280072_(graphics, mouseX, mouseY);
    }
}
