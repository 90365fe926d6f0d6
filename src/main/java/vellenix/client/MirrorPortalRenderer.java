/*
 * Draws the mirror's interior as one quad per tunnel layer, each placed at the same spot just
 * inside the face. Depth comes only from each layer's projected texture coordinates. visible is a
 * cheap gate based on distance and view angle. render works in camera-relative space: it finds the
 * block origin and an eye point, asks the layers class for each layer's projection, emits four
 * vertices with u/v divided by q, and skips layers whose projection is null.
 */
package vellenix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/** Renders the mirror's moving tunnel layers. */
class MirrorPortalRenderer {
    private static final ResourceLocation TUNNEL =
            ResourceLocation.parse("thaumcraft:textures/misc/tunnel.png");
    private static final ResourceLocation FIELD =
            ResourceLocation.parse("thaumcraft:textures/misc/particlefield.png");
    private MirrorPortalRenderer() {}

    static boolean visible(BlockEntity mirror) {
        Minecraft client = Minecraft.m_91087_();
        LocalPlayer player = client.f_91074_;
        if (player == null) return false;
        Vec3 center = Vec3.m_82512_(mirror.m_58899_());
        double distance = player.m_20182_().m_82554_(center);
        // Within 2 blocks the mirror always counts as visible, and at 400 or beyond never. If
        // m_90612_() is false, it is visible. Otherwise the angle between the view vector and the
        // direction to the shifted center must be under 1.5 radians plus half the value from
        // m_231837_().
        if (distance < 2) return true;
        if (distance >= 400) return false;
        if (!client.f_91066_.m_92176_().m_90612_()) return true;
        Vec3 toMirror = center.m_82520_(0.5, 0.5, 0.5).m_82546_(player.m_146892_());
        double angle = Math.acos(toMirror.m_82541_().m_82526_(player.m_20154_()));
        return angle < 1.5 + client.f_91066_.m_231837_().m_231551_() / 2.0;
    }

    static void render(BlockEntity mirror, Direction facing, PoseStack pose, MultiBufferSource sources) {
        Vec3 camera = Minecraft.m_91087_().f_91063_.m_109153_().m_90583_();
        // The block origin relative to the camera.
        Vec3 mirrorCamera = Vec3.m_82528_(mirror.m_58899_()).m_82546_(camera);
        // Maps a point 0.05 units along negative z back through the inverse of the current pose.
        // That point plus mirrorCamera gives the eye position used for projection.
        Matrix4f fixed = new Matrix4f(pose.m_85850_().m_252922_()).invert();
        Vector3f offset = fixed.transformPosition(new Vector3f(0, 0, -0.05f));
        Vec3 eye = new Vec3(offset.x + mirrorCamera.f_82479_, offset.y + mirrorCamera.f_82480_,
                offset.z + mirrorCamera.f_82481_);
        Direction.Axis axis = facing.m_122434_();
        boolean positive = facing.m_122421_() == Direction.AxisDirection.NEGATIVE;
        // The quad lies 0.99 into the block when the face points toward a negative direction, and
        // 0.01 in otherwise.
        double normal = positive ? 0.99 : 0.01;
        double planeDistance = coordinate(mirrorCamera, axis) + normal;
        // The in-plane axes are (Z, Y) for X, (X, Z) for Y and (X, Y) for Z.
        Direction.Axis sAxis = switch (axis) { case X -> Direction.Axis.Z; default -> Direction.Axis.X; };
        Direction.Axis tAxis = axis == Direction.Axis.Y ? Direction.Axis.Z : Direction.Axis.Y;
        // A single timestamp is shared by all layers, so they scroll in step within a frame.
        long millis = System.currentTimeMillis();

        for (var layer : MirrorPortalLayers.layers()) {
            var projection = MirrorPortalLayers.projection(layer, planeDistance,
                    coordinate(eye, axis), coordinate(eye, sAxis), coordinate(eye, tAxis),
                    coordinate(camera, sAxis), coordinate(camera, tAxis), positive);
            if (projection == null) continue;
            // Additive layers draw the particle field, and layer 0 draws the tunnel texture.
            RenderType type = layer.additive() ? TCRenderTypes.softParticles(FIELD)
                    : TCRenderTypes.softTranslucent(TUNNEL);
            VertexConsumer builder = sources.m_6299_(type);
            for (int corner = 0; corner < 4; corner++) {
                // Each quad covers 0.1875 to 0.8125 on both in-plane axes.
                double s = corner == 0 || corner == 3 ? 0.1875 : 0.8125;
                double t = corner < 2 ? 0.1875 : 0.8125;
                // Quad corners: bottom-left, bottom-right, top-right, top-left.
                Vec3 local = switch (axis) {
                    case X -> new Vec3(normal, t, s);
                    case Y -> new Vec3(s, normal, t);
                    default -> new Vec3(s, t, normal);
                };
                Vec3 worldCamera = local.m_82549_(mirrorCamera);
                double[] uv = MirrorPortalLayers.textureCoordinates(layer,
                        coordinate(worldCamera, sAxis), coordinate(worldCamera, tAxis),
                        projection.q(), projection.translateS(), projection.translateT(), millis);
                builder.m_252986_(pose.m_85850_().m_252922_(), (float) local.f_82479_, (float) local.f_82480_,
                                (float) local.f_82481_)
                        .m_85950_(layer.red(), layer.green(), layer.blue(), 1)
                        .m_7421_((float) (uv[0] / uv[2]), (float) (uv[1] / uv[2]))
                        .m_85969_(180).m_5752_();
            }
            // m_109912_ is called for each layer's type only when sources is a BufferSource.
            if (sources instanceof MultiBufferSource.BufferSource buffered) buffered.m_109912_(type);
        }
    }

    private static double coordinate(Vec3 position, Direction.Axis axis) {
        return switch (axis) {
            case X -> position.f_82479_;
            case Y -> position.f_82480_;
            case Z -> position.f_82481_;
        };
    }
}
