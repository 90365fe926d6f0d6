/*
 * Renders a nozzle on an arcane lamp pointing toward its facing side. When the block in that
 * direction holds an arcane bore base, it also draws a second nozzle on the base pointing back at
 * the lamp. The model is built once in the constructor from two cuboids, a barrel and a cap.
 * renderConnector orients it for one direction inside its own push and pop, so each call leaves
 * the caller's pose as it found it.
 */
package vellenix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;

import vellenix.content.ArcaneBoreBaseBlockEntity;
import vellenix.content.ArcaneLampBlockEntity;

public class ArcaneLampRenderer implements BlockEntityRenderer<ArcaneLampBlockEntity> {
    private static final ResourceLocation TEXTURE = ResourceLocation.parse("thaumcraft:textures/models/bore.png");
    private final ModelPart nozzle;

    public ArcaneLampRenderer(BlockEntityRendererProvider.Context context) {
        var mesh = new MeshDefinition();
        mesh.m_171576_().m_171599_("nozzle", CubeListBuilder.m_171558_()
                        // Barrel
                        .m_171514_(106, 42).m_171481_(2.5F, -2F, -2F, 5, 4, 4)
                        // Cap
                        .m_171514_(106, 51).m_171481_(7F, -2.5F, -2.5F, 1, 5, 5),
                PartPose.m_171419_(0F, 8F, 0F));
        // The 128 by 64 size must match the bore texture, because each cuboid's texture offset
        // above is a pixel position on that sheet.
        nozzle = LayerDefinition.m_171565_(mesh, 128, 64).m_171564_();
    }

    @Override
    public void m_6922_(ArcaneLampBlockEntity lamp, float partialTick, PoseStack pose, MultiBufferSource source, int light, int overlay) {
        // If up against a bore base, also render a connector on the base's side
        if (lamp.m_58904_() != null && lamp.m_58904_().m_7702_(lamp.m_58899_().m_121945_(lamp.facing())) instanceof ArcaneBoreBaseBlockEntity) {
            pose.m_85836_();
            var facing = lamp.facing();
            // Shifts one block along facing into the base's space; passing the opposite direction
            // makes that nozzle face back toward the lamp.
            pose.m_252880_(facing.m_122429_(), facing.m_122430_(), facing.m_122431_());
            renderConnector(facing.m_122424_(), pose, source, light, overlay);
            pose.m_85849_();
        }
        renderConnector(lamp.facing(), pose, source, light, overlay);
    }

    private void renderConnector(Direction facing, PoseStack pose, MultiBufferSource source, int light, int overlay) {
        pose.m_85836_();
        // Centres the model on the block in x and z before orienting it.
        pose.m_85837_(0.5D, 0D, 0.5D);
        // EAST falls to the default case with no rotation. North, south and west turn about the
        // vertical axis. Up and down shift half a block and then rotate by ±90 degrees about the
        // other axis.
        switch (facing) {
            case DOWN -> {
                pose.m_85837_(-0.5D, 0.5D, 0D);
                pose.m_252781_(Axis.f_252403_.m_252977_(-90));
            }
            case UP -> {
                pose.m_85837_(0.5D, 0.5D, 0D);
                pose.m_252781_(Axis.f_252403_.m_252977_(90));
            }
            case NORTH -> pose.m_252781_(Axis.f_252436_.m_252977_(90));
            case SOUTH -> pose.m_252781_(Axis.f_252436_.m_252977_(270));
            case WEST -> pose.m_252781_(Axis.f_252436_.m_252977_(180));
            default -> { }
        }
        nozzle.m_104301_(pose, source.m_6299_(RenderType.m_110458_(TEXTURE)), light, overlay);
        pose.m_85849_();
    }
}
