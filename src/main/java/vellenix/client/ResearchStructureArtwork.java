/*
 * Draws a research structure as a small 3D icon at a GUI position. A shared transform centres it
 * in a 16-pixel cell, scales 16 pixels per unit with Y flipped, and tilts it 30 degrees about X
 * and 225 about Y. Then either the node is rendered three times or a named item model is rendered
 * with the block atlas render type. The buffer is ended inside the try, before the pose is popped.
 */
package vellenix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.InventoryMenu;

import vellenix.content.NodeJarData;
import vellenix.research.ResearchStructureDisplay;

/** Client drawing of a research structure placeholder. */
public class ResearchStructureArtwork {
    /**
     * Static use only.
     */
    private ResearchStructureArtwork() {}

    public static void draw(GuiGraphics graphics, ResearchStructureDisplay display, int x, int y) {
        Minecraft minecraft = Minecraft.m_91087_();
        PoseStack pose = graphics.m_280168_();
        graphics.m_280262_();
        pose.m_85836_();
        try {
            // The cell centre is 8 pixels in, and z 150 lifts the model in front of the flat page.
            pose.m_252880_(x + 8, y + 8, 150);
            // Negative Y turns model space, where up is positive, into GUI space, where y grows
            // downward.
            pose.m_85841_(16, -16, 16);
            pose.m_252781_(Axis.f_252529_.m_252977_(30));
            pose.m_252781_(Axis.f_252436_.m_252977_(225));
            if (display == ResearchStructureDisplay.NODE) {
                // Doubles the node's size on top of the shared 16 scale.
                pose.m_85841_(2, 2, 2);
                // The node is drawn three times, turned about two axes.
                NodeJarData node = ResearchStructureDisplay.node();
                NodeJarRenderer.itemNode(node, pose, graphics.m_280091_());
                pose.m_252781_(Axis.f_252436_.m_252977_(90));
                NodeJarRenderer.itemNode(node, pose, graphics.m_280091_());
                pose.m_252781_(Axis.f_252529_.m_252977_(90));
                NodeJarRenderer.itemNode(node, pose, graphics.m_280091_());
            } else {
                pose.m_85841_(0.625F, 0.625F, 0.625F); // Structure model scale.
                // Moves the unit model's centre onto the rotation pivot.
                pose.m_85837_(-0.5, -0.5, -0.5);
                BakedModel model = minecraft.m_91304_().getModel(
                        ResourceLocation.parse("thaumcraft:item/" + display.model()));
                minecraft.m_91289_().m_110937_().m_111067_(pose.m_85850_(),
                        graphics.m_280091_().m_6299_(
                                RenderType.m_110452_(InventoryMenu.f_39692_)),
                        null, model, 1, 1, 1, 15728880, OverlayTexture.f_118083_);
            }
            // Ends the batch inside the try, so the structure is flushed before this method
            // returns.
            graphics.m_280091_().m_109911_();
        } finally {
            pose.m_85849_();
        }
    }
}
