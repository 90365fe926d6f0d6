/*
 * Draws fixed background art for each recipe kind, mostly crops of the research book overlay at
 * double size; kinds it doesn't know draw nothing.
 */
package vellenix.compat.jei;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import vellenix.client.LegacyGui;
import vellenix.content.TCItems;

public class JeiRecipeArtwork {
    private static final ResourceLocation OVERLAY = ResourceLocation.parse("thaumcraft:textures/gui/gui_researchbook_overlay.png");

    // Draws an overlay crop where each texture pixel is two GUI pixels.
    private static void region(GuiGraphics g, int x, int y, int u, int v, int w, int h) {
        // Push and pop wrap the translate and scale, so the caller's pose is left unchanged; at
        // this scale a 52 by 52 crop covers 104 by 104 GUI pixels.
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(x, y, 0.0F);
        g.m_280168_().m_85841_(2.0f, 2.0f, 1.0f);
        LegacyGui.blit(g, OVERLAY, 0, 0, u, v, w, h);
        g.m_280168_().m_85849_();
    }

    public static void draw(GuiGraphics g, String kind) {
        switch (kind) {
            case "arcane" -> {
                region(g, 4, 4, 112, 15, 52, 52);
                region(g, 136, 32, 20, 3, 16, 16);
            }
            case "crucible" -> {
                region(g, 136, 4, 20, 3, 16, 16);
                region(g, 0, 32, 0, 20, 56, 48);
                region(g, 42, 16, 100, 84, 11, 13);
            }
            case "infusion", "infusion_enchantment" -> {
                region(g, 136, 32, 20, 3, 16, 16);
                region(g, 0, 8, 200, 77, 60, 44);
            }
            // aspect_combine draws no overlay crop, only a grey arrow character at 110, 28.
            case "aspect_combine" -> g.m_280056_(Minecraft.m_91087_().f_91062_, "→", 110, 28, 0x555555, false);
            case "item_aspects" -> {
                g.m_280262_();
                // The thaumometer icon is drawn 2.5 times larger, moved 12 down and 100 back in
                // depth, inside its own push and pop.
                g.m_280168_().m_85836_();
                g.m_280168_().m_252880_(0.0F, 12.0F, -100.0F);
                g.m_280168_().m_85841_(2.5f, 2.5f, 1.0f);
                g.m_280480_(new ItemStack(TCItems.THAUMOMETER.get()), 0, 0);
                g.m_280262_();
                g.m_280168_().m_85849_();
            }
            default -> {}
        }
    }
}
