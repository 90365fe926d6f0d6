/*
 * Draws an eldritch lock block in three layers: four arms of pulsing cubes a quarter turn apart
 * about a horizontal axis taken from the facing, a framed runed tablet on the facing side, and a
 * set of planes from EldritchPlanes. The block's facing property and count drive the layout.
 * Higher counts remove cubes arm by arm, and a negative count hides the tablet.
 */
package vellenix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

import org.joml.Quaternionf;

import vellenix.content.EldritchLockBlock;
import vellenix.content.EldritchLockBlockEntity;
import vellenix.content.TCEldritch;

public class EldritchLockRenderer implements BlockEntityRenderer<EldritchLockBlockEntity> {

    private final ModelPart cube;
    private static final ResourceLocation TEXTURE =
            ResourceLocation.parse("thaumcraft:textures/models/eldritch_cube.png");

    public EldritchLockRenderer(BlockEntityRendererProvider.Context context) {
        MeshDefinition mesh = new MeshDefinition();
        // Builds one 16-unit cube centred on its origin, on a 64 by 64 texture, reused for every
        // cube drawn.
        mesh.m_171576_().m_171599_("cube",
                CubeListBuilder.m_171558_().m_171514_(0, 0).m_171481_(-8, -8, -8, 16, 16, 16),
                PartPose.f_171404_);
        cube = LayerDefinition.m_171565_(mesh, 64, 64).m_171564_();
    }

    @Override
    public int m_142163_() {
        // Evaluates to 96.
        return 256 * 3 / 8;
    }

    @Override
    public void m_6922_(EldritchLockBlockEntity be, float partialTick, PoseStack poseStack,
                        MultiBufferSource bufferSource, int combinedLight, int combinedOverlay) {
        Direction hang = be.m_58900_().m_61143_(EldritchLockBlock.FACING);
        BlockPos pos = be.m_58899_();
        Entity viewer = Minecraft.m_91087_().m_91288_();
        // Animation time is the viewer's tick count plus partial tick, or 0 with no viewer.
        float time = viewer == null ? 0 : viewer.f_19797_ + partialTick;

        poseStack.m_85836_();
        poseStack.m_85837_(0.5, 0.5, 0.5);
        // Rotates each arm by face quarter turns about the axis (x, 0, z) taken from hang's two
        // horizontal components.
        for (int face = 0; face < 4; face++) {
            poseStack.m_85836_();
            poseStack.m_252781_(new Quaternionf().rotationAxis((float) (Math.PI * face / 2),
                    hang.m_122429_(), 0, hang.m_122431_()));
            // Integer division removes cubes as count grows, staggered by 5 per arm: count 0 gives
            // i = 1 to 4 on every arm, count 10 leaves arm 2 with 3 cubes ((10 + 10) / 20 = 1),
            // and count 65 leaves arm 3 with none ((65 + 15) / 20 = 4).
            for (int i = 1; i < 5 - (be.count() + face * 5) / 20; i++) {
                poseStack.m_85836_();
                // Cubes step outward 0.5 apart starting at 0.75; each is scaled to half size, with
                // x and z widened by a sine wave of amplitude 0.1 phased by index and arm.
                poseStack.m_85837_(0, 0.25 + 0.5 * i, 0);
                float offset = (float) Math.sin((time + i * 10 + face * 20) / 20f) * 0.1f;
                // The first and last cubes swing half as much around a wider base, e.g. a wave
                // value of 0.048 becomes 0.024 + 0.2, giving a scale of 0.724.
                if (i == 1 || i == 4) offset = offset / 2 + 0.2f;
                poseStack.m_85841_(0.5f + offset, 0.5f, 0.5f + offset);
                cube.m_104301_(poseStack, bufferSource.m_6299_(RenderType.m_110458_(TEXTURE)), combinedLight, combinedOverlay);
                poseStack.m_85849_();
            }
            poseStack.m_85849_();
        }
        poseStack.m_85849_();

        // The tablet sits 0.525 toward hang from the centre at height 0.285 and is turned about a
        // fixed axis by 0, 90, 180 or 270 by direction; SOUTH and any other value use 0.
        if (be.count() >= 0) {
            poseStack.m_85836_();
            poseStack.m_85837_(0.5 + hang.m_122429_() * 0.525, 0.285, 0.5 + hang.m_122431_() * 0.525);
            Axis axis = Axis.f_252436_;
            float f = switch (hang) {
                case EAST -> 90;
                case NORTH -> 180;
                case WEST -> 270;
                default -> 0;
            };
            poseStack.m_252781_(axis.m_252977_(f));
            EldritchMonumentRenderer.framedItem(TCEldritch.RUNED_TABLET.get().m_7968_(),
                    poseStack, bufferSource, combinedLight, combinedOverlay);
            poseStack.m_85849_();
        }

        // A squared distance from the block centre under 512 sets the flag passed to
        // EldritchPlanes; with no viewer the flag is false.
        boolean distOK = viewer != null &&
                viewer.m_20275_(pos.m_123341_() + .5, pos.m_123342_() + .5, pos.m_123343_() + .5) < 512;
        EldritchPlanes.draw(pos, hang, 0.5f, -2, 3, -2, 3, distOK, partialTick, poseStack, bufferSource);
    }
}
