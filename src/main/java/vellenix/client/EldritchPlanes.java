/*
 * Fills one axis-aligned face of a block with a star-field effect. The four corners are built from
 * the facing, an offset along its axis, and an across range and a height range. When the face is
 * not near, or there is no camera entity, a single grey star texture is laid flat on them.
 * Otherwise sixteen layers are drawn, each with texture coordinates projected from the eye through
 * the face to a different depth, so the field seems to lie behind the surface. The layered path
 * reads the camera and viewer each call.
 */
package vellenix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Random;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class EldritchPlanes {
    private static final ResourceLocation TUNNEL = texture("tunnel");
    private static final ResourceLocation FIELD = texture("particlefield");
    private static final ResourceLocation DISTANT = texture("particlefield32");

    private EldritchPlanes() {
    }

    private static ResourceLocation texture(String name) {
        return ResourceLocation.parse("thaumcraft:textures/misc/" + name + ".png");
    }

    public static void draw(BlockPos block, Direction facing, float offset, float minAcross,
                            float maxAcross, float minY, float maxY, boolean near, float partialTicks,
                            PoseStack pose, MultiBufferSource buffers) {
        // The facing axis decides which coordinate offset fills. For Y facings the minY/maxY range
        // actually runs along Z. For X facings the across range runs along Z, and for Z facings it
        // runs along X.
        boolean alongY = facing.m_122434_() == Direction.Axis.Y;
        boolean alongZ = facing.m_122434_() == Direction.Axis.Z;
        boolean positive = facing.m_122421_() == Direction.AxisDirection.POSITIVE;
        float[][] points;
        if (alongY) {
            // For each axis the positive and negative corner orders are mirror images, so opposite
            // facings get opposite winding.
            points = positive
                    ? new float[][]{{minAcross, offset, minY}, {minAcross, offset, maxY},
                    {maxAcross, offset, maxY}, {maxAcross, offset, minY}}
                    : new float[][]{{minAcross, offset, maxY}, {minAcross, offset, minY},
                    {maxAcross, offset, minY}, {maxAcross, offset, maxY}};
        } else if (alongZ) {
            points = positive
                    ? new float[][]{{minAcross, maxY, offset}, {minAcross, minY, offset},
                    {maxAcross, minY, offset}, {maxAcross, maxY, offset}}
                    : new float[][]{{minAcross, minY, offset}, {minAcross, maxY, offset},
                    {maxAcross, maxY, offset}, {maxAcross, minY, offset}};
        } else {
            points = positive
                    ? new float[][]{{offset, maxY, minAcross}, {offset, maxY, maxAcross},
                    {offset, minY, maxAcross}, {offset, minY, minAcross}}
                    : new float[][]{{offset, minY, minAcross}, {offset, minY, maxAcross},
                    {offset, maxY, maxAcross}, {offset, maxY, minAcross}};
        }
        Camera camera = Minecraft.m_91087_().f_91063_.m_109153_();
        Entity viewer = Minecraft.m_91087_().m_91288_();
        if (viewer == null) {
            // Without a viewer entity there is no eye position to project from, so the flat path
            // is forced.
            near = false;
        }
        // Far away: a single flat star field instead of the parallax layers
        if (!near) {
            VertexConsumer out = buffers.m_6299_(TCRenderTypes.worldTranslucent(DISTANT));
            float[][] uv = {{1, 1}, {1, 0}, {0, 0}, {0, 1}};
            for (int i = 0; i < 4; i++) {
                // A fixed grey colour of 0.5 and a fixed light of 180 keep the field independent
                // of the world light.
                out.m_252986_(pose.m_85850_().m_252922_(), points[i][0], points[i][1], points[i][2])
                        .m_85950_(0.5F, 0.5F, 0.5F, 1).m_7421_(uv[i][0], uv[i][1])
                        .m_85969_(180).m_5752_();
            }
            return;
        }
        Vec3 feet = viewer.m_20318_(partialTicks);
        // The eye is expressed relative to the viewer's interpolated feet, and the plane below
        // uses the same origin.
        Vec3 eye = camera.m_90583_().m_82546_(feet).m_82549_(camera.m_167684_().m_167695_(0, 0));
        double plane = (alongY ? block.m_123342_() - feet.f_82480_ : alongZ ? block.m_123343_() - feet.f_82481_
                : block.m_123341_() - feet.f_82479_) + offset;
        double normalEye = alongY ? eye.f_82480_ : alongZ ? eye.f_82481_ : eye.f_82479_;
        // The sign is positive when the eye is on the side the face points to. For example, an
        // east face at plane 2.99 with the eye at 4.0 gives 1.01.
        double distance = positive ? normalEye - plane : plane - normalEye;
        // With the eye in the plane, the projection below would divide by zero, so nothing is
        // drawn.
        if (Math.abs(distance) < 1.0E-6) {
            return;
        }
        // Fixed seed keeps the layer colours stable between frames
        Random random = new Random(31100);
        // scroll climbs from 0 to 2.8 over 700 seconds of wall-clock time, then jumps back.
        float scroll = System.currentTimeMillis() % 700000L / 250000F;
        // Layers at increasing depth, projected from the eye through the plane for a parallax effect
        for (int layer = 0; layer < 16; layer++) {
            // Layer 0 sits 65 deep and layers 1 to 15 sit at 15 down to 1. Layer 1 uses texture
            // scale 0.5 and layers 2 to 15 use 0.0625.
            double depth = layer == 0 ? 65 : 16 - layer;
            double scale = layer == 0 ? 0.125 : layer == 1 ? 0.5 : 0.0625;
            // For example, distance 1 and depth 15 give -1/16. The value is infinite when distance
            // equals -depth, and the check skips that layer.
            double q = -distance / (distance + depth);
            if (!Double.isFinite(q) || Math.abs(q) < 1.0E-6) {
                continue;
            }
            // Nearer layers are brighter: 1/16 for layer 1 up to 1/2 for layer 15, and 0.1 for the
            // tunnel.
            float weight = layer == 0 ? 0.1F : 1F / (17 - layer);
            // Layer 0 still draws its three numbers before being set to white. Without that, every
            // later layer's colour would shift.
            float red = random.nextFloat() * 0.5F + 0.1F;
            float green = random.nextFloat() * 0.5F + 0.4F;
            float blue = random.nextFloat() * 0.5F + 0.5F;
            if (layer == 0) {
                red = green = blue = 1;
            }
            // A fixed per-layer texture rotation in degrees. For example, layer 1 gives (4321 + 9)
            // * 2 = 8660.
            double angle = Math.toRadians((float) ((layer * layer * 4321 + layer * 9) * 2));
            double cos = Math.cos(angle);
            double sin = Math.sin(angle);
            RenderType type = layer == 0 ? TCRenderTypes.worldTranslucent(TUNNEL)
                    : TCRenderTypes.lens(FIELD);
            VertexConsumer out = buffers.m_6299_(type);
            for (float[] point : points) {
                // s and t are the corner's two in-plane coordinates relative to the feet. Dividing
                // by q projects them to the layer's depth, and the eye term scaled by
                // depth/distance shifts the pattern as the viewer moves.
                double across = alongY || alongZ ? block.m_123341_() + point[0] - feet.f_82479_
                        : block.m_123343_() + point[2] - feet.f_82481_;
                double s = across / q - (alongY || alongZ ? feet.f_82479_ : feet.f_82481_)
                        + (alongY || alongZ ? eye.f_82479_ : eye.f_82481_) * depth / distance - 0.5;
                double other = alongY ? block.m_123343_() + point[2] - feet.f_82481_
                        : block.m_123342_() + point[1] - feet.f_82480_;
                double t = other / q - (alongY ? feet.f_82481_ : feet.f_82480_)
                        + (alongY ? eye.f_82481_ : eye.f_82480_) * depth / distance - 0.5;
                // (s, t) is rotated by the layer angle about the texture centre, then scaled, and
                // v also takes the scroll.
                float u = (float) ((cos * s - sin * t + 0.5) * scale);
                float v = (float) ((sin * s + cos * t + 0.5) * scale + scroll);
                out.m_252986_(pose.m_85850_().m_252922_(), point[0], point[1], point[2])
                        .m_85950_(red * weight, green * weight, blue * weight, 1)
                        .m_7421_(u, v).m_85969_(180).m_5752_();
            }
        }
    }
}
