/*
 * Draws the trunk item with a model part tree built once from TravelingTrunkModel's layer, using
 * one shared renderer instance. m_108829_ centres and flips the pose, adjusts it for GUI and hand
 * contexts, shifts back half a block, and draws with the trunk texture. No animation runs, so the
 * lid and knob keep their layer poses.
 */
package vellenix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/** Renders the trunk item with the trunk entity's model. */
public class TravelingTrunkItemRenderer extends BlockEntityWithoutLevelRenderer {
    private static TravelingTrunkItemRenderer instance;
    /**
     * Built from the layer definition once per renderer, as a tree separate from the entity
     * model's own parts.
     */
    private final ModelPart chest = TravelingTrunkModel.create().m_171564_();

    private TravelingTrunkItemRenderer() {
        super(Minecraft.m_91087_().m_167982_(), Minecraft.m_91087_().m_167973_());
    }

    public static TravelingTrunkItemRenderer instance() {
        if (instance == null) instance = new TravelingTrunkItemRenderer();
        return instance;
    }

    @Override
    public void m_108829_(
            ItemStack stack,
            ItemDisplayContext context,
            PoseStack pose,
            MultiBufferSource buffers,
            int light,
            int overlay) {
        pose.m_85836_();
        pose.m_85837_(0.5, 0.5, 0.5);
        pose.m_85841_(1.0F, -1.0F, -1.0F);
        // Only the GUI view is turned 180° about Y, applied after the Y/Z flip.
        if (context == ItemDisplayContext.GUI) pose.m_252781_(Axis.f_252436_.m_252977_(180));
        // Contexts where m_269069_ is true, and both third-person hands, shift by (-0.25, -0.5,
        // -0.25). Only the third-person ones add one more unit on X.
        if (context.m_269069_() || context == ItemDisplayContext.THIRD_PERSON_LEFT_HAND
                || context == ItemDisplayContext.THIRD_PERSON_RIGHT_HAND) {
            pose.m_85837_(-0.25, -0.5, -0.25);
            if (!context.m_269069_()) pose.m_252880_(1.0F, 0.0F, 0.0F);
        }
        pose.m_85837_(-0.5, -0.5, -0.5);
        chest.m_104301_(pose, buffers.m_6299_(RenderType.m_110452_(
                ResourceLocation.parse("thaumcraft:textures/models/trunk.png"))), light, overlay);
        pose.m_85849_();
    }
}
