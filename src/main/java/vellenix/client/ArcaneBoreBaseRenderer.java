/*
 * Draws the arcane bore base and its output connector from two model parts sharing one buffer and
 * texture. The base is drawn centred in the block, then the pose is yawed toward the entity's
 * output side before the connector, so only the connector turns.
 */
package vellenix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;

import vellenix.content.ArcaneBoreBaseBlockEntity;

public class ArcaneBoreBaseRenderer implements BlockEntityRenderer<ArcaneBoreBaseBlockEntity> {
    static final ResourceLocation TEXTURE = ResourceLocation.parse("thaumcraft:textures/models/bore.png");

    /**
     * Each renderer instance builds its own parts; the context argument is never read.
     */
    private final ModelPart base = ArcaneBoreModels.base();
    private final ModelPart connector = ArcaneBoreModels.connector();

    public ArcaneBoreBaseRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void m_6922_(
            ArcaneBoreBaseBlockEntity entity,
            float partialTick, PoseStack pose, MultiBufferSource buffers,
            int light, int overlay) {
        pose.m_85836_();
        pose.m_85837_(0.5D, 0D, 0.5D);
        var vertices = buffers.m_6299_(RenderType.m_110458_(TEXTURE));
        base.m_104301_(pose, vertices, light, overlay);
        rotateOutput(pose, entity.output());
        connector.m_104301_(pose, vertices, light, overlay);
        pose.m_85849_();
    }

    /**
     * Yaw per output side: north 90, south 270, west 180; east and the vertical sides fall to 0,
     * leaving the connector in its model orientation.
     */
    static void rotateOutput(PoseStack pose, Direction output) {
        float yaw;
        switch (output) {
            case NORTH -> yaw = 90F;
            case SOUTH -> yaw = 270F;
            case WEST -> yaw = 180F;
            default -> yaw = 0F;
        }
        pose.m_252781_(Axis.f_252436_.m_252977_(yaw));
    }
}
