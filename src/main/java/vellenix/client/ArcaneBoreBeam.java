/*
 * Draws the bore's beam in block-local coordinates, so it expects the pose stack to be at the
 * block's corner. A ray is cast from one block out along the aim to the beam's full length, and
 * the first block collider it meets becomes the end point. The beam is drawn as two scrolling
 * layers of three quads, each spread around the beam's axis. When the ray hits something, a
 * camera-facing splash quad is added at the hit point.
 */
package vellenix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import vellenix.content.ArcaneBoreBlockEntity;
import vellenix.content.ArcaneBoreVisual;

// The bore's beam: two scrolling textured layers of three rotated quads each, running from the emitter
// towards where the bore is aimed and stopping at the first solid block, with a flare quad drawn at the
// point of impact.
class ArcaneBoreBeam {
    private ArcaneBoreBeam() {}

    static void render(ArcaneBoreBlockEntity bore, float partialTick, PoseStack stack, MultiBufferSource bufferSource) {
        Level level = bore.m_58904_();
        ArcaneBoreVisual visual = bore.visual;
        // beamFade runs from 0 to 3 while the beam shows, which keeps alpha at 0.1 or more.
        // Nothing is drawn before the bore has a level, nor for a zero-length beam.
        if (level == null || visual.beamFade >= 4 || visual.beamLength <= 0) return;
        
        Vec3 boreCenter = Vec3.m_82512_(bore.m_58899_());
        Minecraft mc = Minecraft.m_91087_();
        // The beam is culled at 50 blocks when the graphics setting is fancy and at 25 otherwise.
        // The check compares squared distances.
        int range = Minecraft.m_91405_() ? 50 : 25;
        if (mc.f_91063_.m_109153_().m_90583_().m_82557_(boreCenter) > range * range){return;}

        // Adding 90 to the angles turns degrees into a unit direction. Yaw uses the same
        // rotation.x minus aimX that the renderer applies about Y.
        float yaw = (visual.rotation.x() + 90 - visual.aimX) / 180f * 3.1415927F;
		float pitch = (visual.rotation.z() + 90 - visual.aimZ) / 180f * 3.1415927F;
        float pitchSin = Mth.m_14031_(pitch);
        float pitchCos = Mth.m_14089_(pitch);
        Vec3 direction = new Vec3(Mth.m_14031_(yaw) * pitchCos, pitchSin, Mth.m_14089_(yaw) * pitchCos);
  

        // direction has unit length, so the ray starts one block from the centre, outside the
        // bore's own block. Fluids are ignored.
        Vec3 beamStart = boreCenter.m_82549_(direction);
        Vec3 beamEndExtention = boreCenter.m_82549_(direction.m_82490_(visual.beamLength));
        BlockHitResult hit = level.m_45547_(
                new ClipContext(beamStart, beamEndExtention, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, null));
        boolean striking = hit.m_6662_() != HitResult.Type.MISS;
        Vec3 beamEnd = striking ? hit.m_82450_() : beamEndExtention;

        // ">>>" beam vector
        Vec3 delta = beamEnd.m_82546_(boreCenter);
        double distance = delta.m_82553_();
        // A beam of near-zero length would divide by zero below.
        if (distance < 1.0e-6) {
            return;
        }
        Vec3 beamDir = delta.m_82490_(1 / distance);
        // The beam is crossed with the X axis when it is almost vertical, because crossing it with
        // Y would give a near-zero vector. sideA and sideB are unit vectors perpendicular to the
        // beam and to each other.
        Vec3 sideA = beamDir.m_82537_(Math.abs(beamDir.f_82480_) > 0.99 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0)).m_82541_();
        Vec3 sideB = beamDir.m_82537_(sideA).m_82541_();

        Vec3 mid = new Vec3(0.5, 0.5, 0.5);
        // The beam grows out over its first 4 ticks. For example, beamAge 2 at partialTick 0 gives
        // progress 0.5, so the far end lies halfway to beamEnd.
        float progress = Math.min((visual.beamAge + partialTick) / 4, 1);
        float alpha = 0.4f - visual.beamFade * 0.1f;
        Vec3 frontMid = mid.m_82549_(delta.m_82490_(progress));
        float spin = mc.f_91074_ == null ? level.m_46467_() : mc.f_91074_.f_19797_;
        float age = spin + partialTick;
        // The day time is taken modulo 72 at 5 degrees a tick, so the quads turn once every 72
        // ticks.
        double spinAngle = (((level.m_46468_() % 72) * 5) + (5 * partialTick)) * Math.PI / 180f;

        for (int i = 1; i <= 2; i++) {
            VertexConsumer buffer = bufferSource.m_6299_(TCRenderTypes.runes(
                    ResourceLocation.parse("thaumcraft:textures/misc/beam" + i + ".png")));
            // The two layers scroll in opposite directions.
            float yy = i == 1 ? -age : age;
            float offset = -yy * 0.2f - Mth.m_14143_(-yy * 0.1f);
            int color = i == 1 ? 0xFF66 : 0xFF8855;
            for (int f = 0; f < 3; f++) {
                // The quads sit at 60, 120 and 180 degrees plus the spin. Each spans opposite
                // radial offsets, so the three together cover the whole circle.
                double rotation = spinAngle + (f + 1) * Math.PI / 3;
                Vec3 radialOffset = sideA.m_82490_(Math.cos(rotation)).m_82549_(sideB.m_82490_(Math.sin(rotation))).m_82490_(0.15 * progress);
                // A beam that strikes something widens to twice the radius at its far end, while a
                // beam that misses narrows to a point.
                Vec3 farOffset = radialOffset.m_82490_(striking ? 2 : 0);
                float tv = -1 + offset + (float) f / 3;
                // At the far end V advances by the drawn length, so the texture repeats about once
                // per block.
                vertex(buffer, stack, frontMid.m_82546_(farOffset), 1, tv + (float) distance * progress, color, alpha);
                vertex(buffer, stack, mid.m_82546_(radialOffset), 1, tv, color, alpha);
                vertex(buffer, stack, mid.m_82549_(radialOffset), 0, tv, color, alpha);
                vertex(buffer, stack, frontMid.m_82549_(farOffset), 0, tv + (float) distance * progress, color, alpha);
            }

            // ">>>" splash effect at point of impact
            if (striking) {
                stack.m_85836_();
                // The hit point is made relative to the block corner, which is the origin of the
                // current pose.
                Vec3 pos = beamEnd.m_82546_(Vec3.m_82528_(bore.m_58899_()));
                stack.m_85837_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
                // Rotating by the camera's orientation keeps the 2×2 quad facing the viewer.
                stack.m_252781_(mc.f_91063_.m_109153_().m_253121_());
                VertexConsumer particles = bufferSource.m_6299_(TCRenderTypes.runes(
                        ResourceLocation.parse("thaumcraft:textures/misc/particles.png")));
                // beamAge picks one of 16 frames across the sheet, one frame per tick.
                float pageU = visual.beamAge % 16 / 16f;
                float splashMinV = 5f / 16;
                float splashMaxV = 0.3749375f;
                vertex(particles, stack, new Vec3(-1, -1, 0), pageU + 0.0624375f, splashMaxV, color, 0.66f);
                vertex(particles, stack, new Vec3(-1, 1, 0), pageU + 0.0624375f, splashMinV, color, 0.66f);
                vertex(particles, stack, new Vec3(1, 1, 0), pageU, splashMinV, color, 0.66f);
                vertex(particles, stack, new Vec3(1, -1, 0), pageU, splashMaxV, color, 0.66f);
                stack.m_85849_();
            }
        }
    }

    private static void vertex(VertexConsumer buffer, PoseStack stack, Vec3 pos, float u, float v, int color, float alpha) {
        // The 24-bit colour is unpacked into RGB, with alpha passed separately, and every vertex
        // uses a packed light of 200.
        buffer.m_252986_(stack.m_85850_().m_252922_(), (float) pos.f_82479_, (float) pos.f_82480_, (float) pos.f_82481_)
                .m_85950_((color >> 16 & 0xFF) / 255f, (color >> 8 & 0xFF) / 255f, (color & 0xFF) / 255f, alpha)
                .m_7421_(u, v).m_85969_(200).m_5752_();
    }
}
