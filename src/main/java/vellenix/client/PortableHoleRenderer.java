/*
 * Draws the inside of a portable hole as textured quads on each face whose neighbouring block is
 * not another hole and passes the state test. For each such face it builds a local frame from the
 * face normal, then stacks layered quads whose texture coordinates are pushed along the view ray
 * to look deep. Within a squared distance of 512 (about 22.6 blocks) from the block's middle it
 * draws sixteen layers with parallax; farther away one plain layer. Layer colors come from a
 * random source seeded with a fixed value, so they match on every face and frame.
 */
package vellenix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import vellenix.content.PortableHoleBlockEntity;
import vellenix.content.TCArcane;

public class PortableHoleRenderer implements BlockEntityRenderer<PortableHoleBlockEntity> {
    private static final ResourceLocation TUNNEL = texture("tunnel");
    private static final ResourceLocation FIELD = texture("particlefield");
    private static final ResourceLocation DISTANT = texture("particlefield32");

    public PortableHoleRenderer(BlockEntityRendererProvider.Context context) {
    }

    private static ResourceLocation texture(String name) {
        return ResourceLocation.parse("thaumcraft:textures/misc/" + name + ".png");
    }

    public void m_6922_(PortableHoleBlockEntity hole, float partial, PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
        Level level = hole.m_58904_();
        if (level == null) return;
        Vec3 center = Vec3.m_82528_(hole.m_58899_());
        Vec3 camera = Minecraft.m_91087_().f_91063_.m_109153_().m_90583_();
        // Squared distance is compared, so 512 stands for a radius near 22.6 blocks.
        boolean near = camera.m_82557_(center.m_82520_(0.5D, 0.5D, 0.5D)) < 512.0D;
        for (Direction direction : Direction.values()) {
            BlockPos materialPos = hole.m_58899_().m_121945_(direction);
            BlockState state = level.m_8055_(materialPos);
            // Faces that touch another hole are skipped, so joined holes show no inner walls
            // between them.
            if (!state.m_60713_(TCArcane.PORTABLE_HOLE.get()) && state.m_60804_(level, materialPos)) {
                Vec3 w = new Vec3(direction.m_122429_(), direction.m_122430_(), direction.m_122431_());
                // u, v and w form a frame for the face: w is the outward normal, v is an up vector
                // (swapped to the z axis for up and down faces so it is not parallel to w), and u
                // is their cross product.
                Vec3 v = direction.m_122434_() == Direction.Axis.Y ? new Vec3(0.0D, 0.0D, 1.0D) : new Vec3(0.0D, 1.0D, 0.0D);
                Vec3 u = v.m_82537_(w);
                // Placed 0.499 along the normal from the block middle, just inside the shared
                // face.
                Vec3 faceCenter = new Vec3(0.5D, 0.5D, 0.5D).m_82549_(w.m_82490_(0.499D));
                // The same seed for every face makes the layer colors identical everywhere and
                // stable from frame to frame.
                Random random = new Random(31100L);
                for (int layer = 0; layer < (near ? 16 : 1); layer++) {
                    // Layer 0 is a far backdrop at depth 65 and brightness 0.1; layer 1 gets depth
                    // 15 and brightness 1/16, and layer 15 depth 1 and brightness 0.5, so nearer
                    // layers glow more.
                    float depth = layer == 0 ? 65.0F : 16 - layer;
                    float uvScale = layer == 0 ? 0.125F : (layer == 1 ? 0.5F : 0.0625F);
                    float brightness = layer == 0 ? 0.1F : 1.0F / (17.0F - layer);
                    // Colors are drawn on every layer, even those overridden to white, so each
                    // later layer always gets the same three numbers.
                    float red = random.nextFloat() * 0.5F + 0.1F;
                    float green = random.nextFloat() * 0.5F + 0.4F;
                    float blue = random.nextFloat() * 0.5F + 0.5F;
                    if (layer == 0) {
                        red = 1.0F;
                        green = 1.0F;
                        blue = 1.0F;
                    }
                    if (!near) {
                        brightness = 0.5F;
                        red = 1.0F;
                        green = 1.0F;
                        blue = 1.0F;
                    }
                    RenderType type = !near ? TCRenderTypes.orb(DISTANT) : (layer == 0 ? TCRenderTypes.orb(TUNNEL) : TCRenderTypes.runes(FIELD));
                    VertexConsumer consumer = buffers.m_6299_(type);
                    // Each layer gets a fixed texture rotation; layer 1 turns by (4321 + 9) * 2 =
                    // 8660 degrees.
                    double rotation = Math.toRadians((layer * layer * 4321 + layer * 9) * 2);
                    // Scroll climbs from 0 to 2.8 over each 700 second cycle and then jumps back.
                    double scroll = System.currentTimeMillis() % 700000L / 250000.0D;
                    for (int corner = 0; corner < 4; corner++) {
                        int signU = corner < 2 ? -1 : 1;
                        // Corners run (-1,-1), (-1,1), (1,1), (1,-1) in (u, v) signs, giving one
                        // loop around the face.
                        int signV = corner == 0 || corner == 3 ? -1 : 1;
                        Vec3 world = faceCenter.m_82549_(u.m_82490_(signU * 0.5D)).m_82549_(v.m_82490_(signV * 0.5D));
                        double textureU = (signU + 1) / 2.0D;
                        double textureV = (signV + 1) / 2.0D;
                        if (near) {
                            // Extend the view ray past the face by the layer depth for a parallax look.
                            Vec3 ray = center.m_82549_(world).m_82546_(camera);
                            double denominator = ray.m_82526_(w);
                            // The ray is stretched by 1 + depth / |ray dot normal|, so glancing
                            // views push the sample point farther back; a near-zero dot keeps a
                            // factor of 1 to avoid dividing by it.
                            double distance = Math.abs(denominator) < 0.00001D ? 1.0D : 1.0D + depth / Math.abs(denominator);
                            Vec3 portal = camera.m_82549_(ray.m_82490_(distance));
                            double portalU = portal.m_82526_(u) - 0.5D;
                            double portalV = portal.m_82526_(v) - 0.5D;
                            textureU = (portalU * Math.cos(rotation) - portalV * Math.sin(rotation) + 0.5D) * uvScale;
                            textureV = (portalU * Math.sin(rotation) + portalV * Math.cos(rotation) + 0.5D) * uvScale + scroll;
                        }
                        // Positions stay in block-local coordinates under the pose matrix, and the
                        // light value is fixed at 180 instead of the passed light.
                        consumer.m_252986_(pose.m_85850_().m_252922_(), (float) world.f_82479_, (float) world.f_82480_, (float) world.f_82481_).m_85950_(red * brightness, green * brightness, blue * brightness, 1.0F).m_7421_((float) textureU, (float) textureV).m_85969_(180).m_5752_();
                    }
                }
            }
        }
    }
}
