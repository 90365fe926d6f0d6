/*
 * Draws a crystal block entity as two meshes, an opaque base and a crystal in a second render
 * type, turned to the block's FACING value and given a per-instance quarter-turn. The crystal's
 * light value pulses with the local player's tick count, so all crystals on screen pulse in step.
 */
package vellenix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;

import vellenix.content.EldritchCrystalBlock;
import vellenix.content.EldritchCrystalBlockEntity;

public class EldritchCrystalRenderer implements BlockEntityRenderer<EldritchCrystalBlockEntity> {
    private static final ResourceLocation BASE = ResourceLocation.parse("thaumcraft:textures/block/crust.png");
    private static final ResourceLocation CRYSTAL = ResourceLocation.parse("thaumcraft:textures/models/vcrystal.png");

    public EldritchCrystalRenderer(BlockEntityRendererProvider.Context context) {}

    @Override
    public void m_6922_(EldritchCrystalBlockEntity blockEntity, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight, int packedOverlay) {
        Direction facing = blockEntity.m_58900_().m_61143_(EldritchCrystalBlock.FACING);
        // hashCode can be negative, so y runs from -3 to 3; a hash of -7 gives -3, a turn of -270
        // degrees, the same as y 1. The value is fixed for this object but may differ for a new
        // block entity at the same spot.
        int y = blockEntity.hashCode() % 4;
        draw(facing, y, poseStack, buffer, packedLight, packedOverlay);
    }

    public static void draw(Direction facing, int y, PoseStack poseStack, MultiBufferSource buffer, int packedLight, int packedOverlay) {
        poseStack.m_85836_();
        poseStack.m_85837_(0.5D, 0.5D, 0.5D);

        // SOUTH falls to the default and stays unrotated, matching
        // EldritchCrabSpawnerRenderer.rotation.
        switch (facing) {
            case DOWN -> poseStack.m_252781_(Axis.f_252529_.m_252977_(90F));
            case UP -> poseStack.m_252781_(Axis.f_252529_.m_252977_(-90F));
            case NORTH -> poseStack.m_252781_(Axis.f_252436_.m_252977_(180F));
            case WEST -> poseStack.m_252781_(Axis.f_252436_.m_252977_(-90F));
            case EAST -> poseStack.m_252781_(Axis.f_252436_.m_252977_(90F));
            default -> {}
        }

        // After the facing turn, moving half a block along -z takes the origin from the centre to
        // a face, and the quarter-turn then spins the meshes about that axis.
        poseStack.m_85837_(0D, 0D, -0.5D);
        poseStack.m_252781_(Axis.f_252403_.m_252977_(90 * y));

        EldritchMeshes.draw("vcrystal", "Base", poseStack, buffer, RenderType.m_110458_(BASE), packedLight, packedOverlay, 1F);

        var player = Minecraft.m_91087_().f_91074_;
        // With no local player the time is 0, and the light value holds at 194.
        float time = player == null ? 0F : player.f_19797_;
        // The factor runs from 0.85 to 1.0, so light ranges from 178 to 210 and repeats every 12π
        // (about 37.7) ticks; at time 0 it is 210 × 0.925, or 194.
        int light = (int) (210F * (0.925F + (float) Math.sin(time / 6F) * 0.075F));
        EldritchMeshes.draw("vcrystal", "Crystal", poseStack, buffer, RenderType.m_110473_(CRYSTAL), light, packedOverlay, 0.7F);
        poseStack.m_85849_();
    }
}
