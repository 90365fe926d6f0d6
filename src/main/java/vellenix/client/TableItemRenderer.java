/*
 * Draws the table block's item form by handing the work to ResearchTableRenderer.renderModel. The
 * stack's item decides between the research layout and the single table. One renderer is created
 * on first request and then shared by later calls.
 */
package vellenix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import vellenix.content.TCItems;
import vellenix.content.TableBlock;
import vellenix.content.TableItem;

public class TableItemRenderer extends BlockEntityWithoutLevelRenderer {
    private static TableItemRenderer instance;

    public static TableItemRenderer instance() {
        if (instance == null) instance = new TableItemRenderer();
        return instance;
    }

    private final ResearchTableRenderer renderer;

    private TableItemRenderer() {
        super(Minecraft.m_91087_().m_167982_(), Minecraft.m_91087_().m_167973_());
        // The block renderer is built with null as its argument; only renderModel is called on it
        // here.
        renderer = new ResearchTableRenderer(null);
    }

    @Override
    public void m_108829_(ItemStack stack, ItemDisplayContext transformType, PoseStack matrixStack,
                             MultiBufferSource buffer, int combinedLight, int combinedOverlay) {
        // research is true only when the item is a TableItem whose research() returns true; any
        // other item draws the single table.
        boolean research = stack.m_41720_() instanceof TableItem item && item.research();
        matrixStack.m_85836_();
        // Moving by 0.5 on each axis, rotating 90 degrees and moving back makes the turn happen
        // about the centre of the unit cube rather than its corner.
        matrixStack.m_85837_(0.5, 0.5, 0.5);
        matrixStack.m_252781_(Axis.f_252436_.m_252977_(90));
        matrixStack.m_85837_(-0.5, -0.5, -0.5);
        // This shift comes after the rotation, so the -0.5 is applied along the rotated x axis.
        if (research) matrixStack.m_85837_(-0.5, 0, 0);
        // Research draws the MASTER part facing EAST and is given a new TCItems.RESEARCH_NOTES
        // stack; otherwise the SINGLE part faces SOUTH with ItemStack.f_41583_.
        renderer.renderModel(research ? TableBlock.Part.MASTER : TableBlock.Part.SINGLE,
                research ? Direction.EAST : Direction.SOUTH, research,
                research ? new ItemStack(TCItems.RESEARCH_NOTES.get()) : ItemStack.f_41583_,
                matrixStack, buffer, combinedLight, combinedOverlay);
        matrixStack.m_85849_();
    }
}
