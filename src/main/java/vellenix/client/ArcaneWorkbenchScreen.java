/*
 * Draws the workbench GUI: the background, a ring of primal aspect icons showing vis cost and
 * tinted by whether the wand can pay, hover tooltips for those icons, and a dimmed recipe preview
 * when vis is short. Both render passes walk TCAspects.catalog().primals() in the same order and
 * index POSITIONS by that order, so the primals list can have at most six entries. The background
 * pass calls menu.refresh() first, so the costs, wand and preview read afterwards are current for
 * that frame.
 */
package vellenix.client;

import java.text.DecimalFormat;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

import vellenix.aspect.Aspect;
import vellenix.aspect.TCAspects;
import vellenix.content.ArcaneWorkbenchMenu;
import vellenix.content.CastingWandItem;

public class ArcaneWorkbenchScreen extends AbstractContainerScreen<ArcaneWorkbenchMenu> {
    /**
     * Icon centres relative to the GUI's left and top; 8 is subtracted later to get the top-left
     * corner of each 16x16 icon.
     */
    private static final int[][] POSITIONS = {
            {72, 21}, {24, 43}, {24, 102}, {72, 124}, {120, 102}, {120, 43}
    };

    public ArcaneWorkbenchScreen(ArcaneWorkbenchMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // GUI size 190x234, which is also the region blitted from the background texture.
        f_97726_ = 190;
        f_97727_ = 234;
    }

    /**
     * Empty override, so no title or inventory labels are drawn.
     */
    @Override
    protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partial) {
        // The order matters: background dimming, then super (panel and slots), then the slot
        // tooltip, then the aspect tooltips on top.
        m_280273_(graphics);
        super.m_88315_(graphics, mouseX, mouseY, partial);
        m_280072_(graphics, mouseX, mouseY);
        int index = 0;
        for (Aspect aspect : TCAspects.catalog().primals()) {
            int x = f_97735_ + POSITIONS[index][0] - 8;
            int y = f_97736_ + POSITIONS[index++][1] - 8;
            // Tooltips appear only for aspects with a positive cost; the hover box is half-open, x
            // to x+15 inclusive.
            if (f_97732_.visCost().getOrDefault(aspect, 0) > 0 && mouseX >= x && mouseX < x + 16
                    && mouseY >= y && mouseY < y + 16) {
                graphics.m_280557_(f_96547_, Component.m_237113_(aspect.displayName()), mouseX, mouseY);
            }
        }
    }

    @Override
    protected void m_7286_(GuiGraphics graphics, float partial, int mouseX, int mouseY) {
        f_97732_.refresh();
        LegacyGui.blit(graphics, ResourceLocation.parse("thaumcraft:textures/gui/gui_arcaneworkbench.png"),
                f_97735_, f_97736_, 0, 0, f_97726_, f_97727_);
        ItemStack stack = f_97732_.wand();
        CastingWandItem wand = stack.m_41720_() instanceof CastingWandItem value ? value : null;
        int index = 0;
        boolean enough = true;
        for (Aspect aspect : TCAspects.catalog().primals()) {
            // The cost is compared against wand vis scaled by 100. For example, a cost of 2.5 with
            // a consumption modifier of 0.8 becomes 2, which counts as paid if the wand holds at
            // least 200 of that aspect.
            float cost = f_97732_.visCost().getOrDefault(aspect, 0);
            int x = f_97735_ + POSITIONS[index][0] - 8;
            int y = f_97736_ + POSITIONS[index][1] - 8;
            if (cost > 0) {
                if (wand != null) {
                    cost *= wand.consumptionModifier(stack, f_96541_.f_91074_, aspect, true);
                }
                boolean paid = wand != null && cost * 100.0F <= wand.vis(stack, aspect);
                enough &= paid;
                // Unpaid icons pulse in alpha between 0.1 and 0.5, and each icon's phase is
                // shifted by 10 ticks per index.
                float alpha = paid ? 1.0F
                        : 0.3F + (float) Math.sin((f_96541_.f_91074_.f_19797_ + index * 10) / 2.0F) * 0.2F;
                int color = aspect.color();
                // The aspect colour is split into its red, green and blue bytes and scaled to 0-1;
                // the tint is reset to white straight after the icon.
                graphics.m_280246_((color >> 16 & 0xFF) / 255.0F, (color >> 8 & 0xFF) / 255.0F,
                        (color & 0xFF) / 255.0F, alpha);
                LegacyGui.blit(graphics, aspect.texture(), x, y, 0.0F, 0.0F, 16, 16, 16, 16);
                graphics.m_280246_(1.0F, 1.0F, 1.0F, 1.0F);
                // Shows up to two decimals, right-aligned so the text ends at the icon's right
                // edge.
                String text = new DecimalFormat("#######.##").format(cost);
                graphics.m_280056_(f_96547_, text, x + 16 - f_96547_.m_92895_(text), y + 8,
                        ((int) (alpha * 255.0F) << 24) | 0xFFFFFF, true);
            }
            index++;
        }
        // Shown only with a wand present, at least one cost unpaid, an empty slot 0, and a
        // non-empty preview. Without a wand nothing is shown, even though enough is false.
        if (wand != null && !enough && f_97732_.m_38853_(0).m_7993_().m_41619_() && !f_97732_.preview().m_41619_()) {
            graphics.m_280246_(0.33F, 0.33F, 0.33F, 0.66F);
            graphics.m_280480_(f_97732_.preview(), f_97735_ + 160, f_97736_ + 64);
            graphics.m_280370_(f_96547_, f_97732_.preview(), f_97735_ + 160, f_97736_ + 64);
            graphics.m_280246_(1.0F, 1.0F, 1.0F, 1.0F);
            graphics.m_280168_().m_85836_();
            // The message is drawn at half scale, centred on x+168 by offsetting it by half its
            // width.
            graphics.m_280168_().m_252880_(f_97735_ + 168, f_97736_ + 46, 0.0F);
            graphics.m_280168_().m_85841_(0.5F, 0.5F, 1.0F);
            MutableComponent message = Component.m_237115_("thaumcraft.gui.insufficient_vis");
            graphics.m_280614_(f_96547_, message, -f_96547_.m_92852_(message) / 2, 0, 15625838, false);
            graphics.m_280168_().m_85849_();
        }
    }
}
