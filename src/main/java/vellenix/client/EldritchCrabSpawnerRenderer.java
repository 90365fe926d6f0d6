/*
 * Draws the vent block entity as a named mesh, turned to match the block entity's facing. rotation
 * and draw take only a facing and the render arguments, so they need no block entity; m_6922_ just
 * forwards the spawner's facing.
 */
package vellenix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;

import org.joml.Quaternionf;

import vellenix.content.EldritchCrabSpawnerBlockEntity;

public class EldritchCrabSpawnerRenderer implements BlockEntityRenderer<EldritchCrabSpawnerBlockEntity> {
    public static final ResourceLocation TEXTURE = ResourceLocation.parse("thaumcraft:textures/models/crabvent.png");

    public EldritchCrabSpawnerRenderer(BlockEntityRendererProvider.Context context) {}

    /**
     * SOUTH gives the identity, so the mesh as stored faces south; UP and DOWN turn ±90 degrees
     * about one axis, and the other horizontals turn about another. The switch covers every
     * Direction constant, which is why it compiles without a default.
     */
    public static Quaternionf rotation(Direction facing) {
        return switch (facing) {
            case DOWN -> Axis.f_252529_.m_252977_(90F);
            case UP -> Axis.f_252529_.m_252977_(-90F);
            case NORTH -> Axis.f_252436_.m_252977_(180F);
            case EAST -> Axis.f_252436_.m_252977_(90F);
            case SOUTH -> new Quaternionf();
            case WEST -> Axis.f_252436_.m_252977_(-90F);
        };
    }

    /**
     * Pushing before and popping after hands the caller's pose stack back unchanged; translating
     * to the block centre first makes the rotation pivot there instead of at the block's corner.
     */
    public static void draw(Direction facing, PoseStack poseStack, MultiBufferSource buffer, int light, int overlay) {
        poseStack.m_85836_();
        poseStack.m_85837_(0.5D, 0.5D, 0.5D);
        poseStack.m_252781_(rotation(facing));
        EldritchMeshes.draw("crabvent", "Vent", poseStack, buffer, RenderType.m_110452_(TEXTURE), light, overlay, 1F);
        poseStack.m_85849_();
    }

    @Override
    public void m_6922_(EldritchCrabSpawnerBlockEntity spawner, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight, int packedOverlay) {
        draw(spawner.facing(), poseStack, buffer, packedLight, packedOverlay);
    }
}
