/*
 * Shows the result of a prospecting scan as short-lived markers in the client world. receive turns
 * a packet's marks, given as offsets from a centre block, into absolute positions that keep their
 * squared distance from that centre, and starts a five-second window. render runs at the
 * after-particles stage on each frame and draws those markers while the window lasts and the
 * client world is unchanged, fading them by time and by distance. Negative values draw a coloured
 * cube and other values draw a camera-facing pulse. Both methods share the static MARKS list,
 * world and expiry time.
 */
package vellenix.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.Connection;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Quaternionf;

import vellenix.content.ElementalProspecting;
import vellenix.network.ElementalProspectingPacket;

@Mod.EventBusSubscriber(modid = "thaumcraft", value = Dist.CLIENT)
public class ElementalPickScan {
    /**
     * distanceSquared is measured from the scan centre in block units, not from the viewer, and it
     * drives the distance fade.
     */
    private record Mark(BlockPos pos, int value, int distanceSquared) {
    }

    private static final List<Mark> MARKS = new ArrayList<>();
    /**
     * World the marks belong to; render drops every mark once minecraft.f_91073_ no longer matches
     * it.
     */
    private static Level world;
    /**
     * Wall-clock expiry time in milliseconds.
     */
    private static long expires;

    private ElementalPickScan() {
    }

    public static void receive(ElementalProspectingPacket packet, Connection connection) {
        Minecraft minecraft = Minecraft.m_91087_();
        // Packets are ignored if they come from a connection other than the current one or name a
        // dimension other than the loaded one, so marks are not placed in the wrong world.
        if (minecraft.f_91073_ == null || minecraft.m_91403_() == null
                || minecraft.m_91403_().m_104910_() != connection
                || !minecraft.f_91073_.m_46472_().m_135782_().equals(packet.dimension())) {
            return;
        }

        // A new scan replaces the previous marks instead of adding to them.
        MARKS.clear();
        world = minecraft.f_91073_;
        expires = System.currentTimeMillis() + 5_000L;
        for (ElementalProspecting.Mark mark : packet.marks()) {
            // Offsets are added to the centre to give absolute block positions; for example,
            // offset (3, -1, 2) gives a squared distance of 9 + 1 + 4 = 14.
            MARKS.add(new Mark(packet.center().m_7918_(mark.x(), mark.y(), mark.z()),
                    mark.value(),
                    mark.x() * mark.x() + mark.y() * mark.y() + mark.z() * mark.z()));
        }
    }

    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
            return;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        long now = System.currentTimeMillis();
        long remaining = expires - now;
        // This branch also resets world to null, so a stale scan is not drawn again after a world
        // change.
        if (world != minecraft.f_91073_ || remaining <= 0) {
            MARKS.clear();
            world = null;
            return;
        }

        MultiBufferSource.BufferSource buffers = minecraft.m_91269_().m_110104_();
        Camera camera = event.getCamera();
        Vec3 view = camera.m_90583_();
        RenderType nodes = TCRenderTypes.revealedNode(
                ResourceLocation.parse("thaumcraft:textures/misc/nodes.png"), false);
        RenderType liquid = TCRenderTypes.revealedNode(
                ResourceLocation.parse("thaumcraft:textures/blocks/wardedglass.png"), false);
        for (Mark mark : MARKS) {
            float alpha = 1f;
            // Time fade: with under 1.5 s left, alpha falls linearly, so 750 ms left gives 0.5.
            // Above 4.75 s left, alpha drops by 1 for every 5 ms, so 4752 ms gives 0.6.
            if (remaining > 4_750L) {
                alpha = 1f - (remaining - 4_750L) / 5f;
            } else if (remaining < 1_500L) {
                alpha = remaining / 1_500f;
            }
            // Distance fade from the scan centre: squared distance 16 keeps 0.75 of the alpha, and
            // at 64 or beyond the alpha reaches zero or less and the mark is skipped.
            alpha *= 1f - mark.distanceSquared() / 64f;
            if (alpha <= 0f) {
                continue;
            }

            // Each mark gets its own pose from WorldEffectPose.copy, which is then moved to the
            // block centre relative to the camera.
            PoseStack pose = WorldEffectPose.copy(event.getPoseStack());
            BlockPos pos = mark.pos();
            pose.m_85837_(pos.m_123341_() + .5 - view.f_82479_, pos.m_123342_() + .5 - view.f_82480_,
                    pos.m_123343_() + .5 - view.f_82481_);
            // Negative values draw a cube of six faces in one of two colours; the value -5 selects
            // the first colour.
            if (mark.value() < 0) {
                int color = mark.value() == -5 ? 0x3CD4FC : 0xFF5A01;
                for (Direction direction : Direction.values()) {
                    // Push and pop keep each face's rotation and half-block shift from carrying
                    // over to the next face.
                    pose.m_85836_();
                    pose.m_252781_(new Quaternionf().rotationAxis((float) (Math.PI / 2),
                            -direction.m_122430_(), direction.m_122429_(), -direction.m_122431_()));
                    pose.m_85837_(0, 0, direction.m_122431_() < 0 ? .5 : -.5);
                    ClientFocusEffects.quad(buffers.m_6299_(liquid), pose.m_85850_().m_252922_(),
                            .5f, 0f, 1f, 1f, 0,
                            ((color >> 16) & 0xff) / 255f, ((color >> 8) & 0xff) / 255f,
                            (color & 0xff) / 255f, alpha, 0xC8);
                    pose.m_85849_();
                }
                continue;
            }

            // Positive values are drawn as billboards turned toward the camera, scaled by value /
            // 7, and animated through 32 frames of 50 ms each.
            pose.m_252781_(camera.m_253121_());
            float frame = now / 50L % 32 / 32f;
            float size = mark.value() / 7f;
            ClientFocusEffects.quad(buffers.m_6299_(nodes), pose.m_85850_().m_252922_(),
                    .2f * size, frame + .03125f, 0f, frame, .03125f,
                    0.6666667f, 0.6666667f, 0.06666667f, alpha, 0xDC);
            ClientFocusEffects.quad(buffers.m_6299_(nodes), pose.m_85850_().m_252922_(),
                    .5f * size, frame + .03125f, 0f, frame, .03125f,
                    0.6666667f, 0.06666667f, 0.13333334f, alpha, 0xDC);
        }
        // Both render types are flushed once after the loop, so all marks are submitted together.
        buffers.m_109912_(nodes);
        buffers.m_109912_(liquid);
    }
}
