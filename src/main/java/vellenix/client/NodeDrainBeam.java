/*
 * Draws a wavy two-ribbon beam between a node and the player draining it. render() finds the
 * draining player, builds a hand position from interpolated look angles and a swaying offset, and
 * hands the endpoints to between(). between() samples points along the line with point() and emits
 * a quad strip per side through vertex(). The beam lengthens with m_21252_ and is full length once
 * that reaches 10.
 */
package vellenix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import vellenix.config.TCConfig;
import vellenix.content.AuraNodeBlockEntity;

class NodeDrainBeam {
    private static final ResourceLocation TEXTURE = ResourceLocation.parse("thaumcraft:textures/misc/wispy.png");

    private NodeDrainBeam() {
    }

    static void render(AuraNodeBlockEntity node, float pitch, PoseStack pose, MultiBufferSource buffer) {
        // Nothing is drawn without a level or a drainer, or while that player's m_6117_ is false.
        if (node.m_58904_() == null || node.drainer() == null) {
            return;
        }
        var player = node.m_58904_().m_46003_(node.drainer());
        if (player == null || !player.m_6117_()) {
            return;
        }

        float use = player.m_21252_();
        // The sway angle stays within ±10 and follows the use counter, nudging the hand offset
        // below.
        float yaw = (float) Math.sin(use / 10f) * 10;
        // 0.017453292 is pi / 180, turning the degree angles into radians.
        var hand = new Vec3(-0.1, -0.1, 0.5)
                .m_82496_((-Mth.m_14179_(pitch, player.f_19860_, player.m_146909_())) * 0.017453292f)
                .m_82524_((-Mth.m_14189_(pitch, player.f_19859_, player.m_146908_())) * 0.017453292f)
                .m_82524_((-yaw * 0.01f))
                .m_82496_((-yaw * 0.015f));
        var start = player.m_20299_(pitch).m_82549_(hand);
        var end = Vec3.m_82512_(node.m_58899_());
        var from = Vec3.m_82528_(node.m_58899_());
        // visible is use clamped to 10 and divided by 10, so it lies in 0..1.
        between(from, start, end, node.drainColor(), Math.min(use, 10) / 10, pose, buffer);
    }

    static void between(Vec3 from, Vec3 start, Vec3 end, int color, float visible, PoseStack pose, MultiBufferSource buffer) {
        var delta = start.m_82546_(end);
        float distance = (float) delta.m_82553_();
        float quality = TCConfig.CLIENT.golemLinkQuality() / 2f;
        // Segment count is the rounded length times half the golem link quality; 8 blocks at a
        // setting of 4 gives 8 × 2 = 16.
        float seconds = Math.round(distance) * quality;
        // point() divides by seconds, so a zero segment count or zero length draws nothing.
        if (seconds <= 0 || distance < 0.000001) {
            return;
        }
        // Only the first visible fraction of segments is drawn, and since stage 0 sits at end, the
        // beam grows from the node toward the player.
        int drawn = (int) (seconds * visible);

        VertexConsumer vertices = buffer.m_6299_(TCRenderTypes.runes(TEXTURE));
        // The nanosecond clock in 30 ms steps drives the wave scroll independently of game ticks.
        float ticks = System.nanoTime() / (long) 30e6f;
        // Points are built relative to end, so the pose is moved from the block corner in from to
        // end first.
        var origin = end.m_82546_(from);
        pose.m_85836_();
        pose.m_85837_(origin.f_82479_, origin.f_82480_, origin.f_82481_);
        // Two crossed ribbons, one offset vertically and one along x, give the beam width from
        // more viewing angles.
        for (int side = 0; side < 2; side++) {
            var offset = side == 0 ? new Vec3(0, 0.15, 0) : new Vec3(0.15, 0, 0);
            var previous = point(0, seconds, delta, start, distance, quality, ticks);
            for (int i = 1; i <= drawn; i++) {
                var current = point(i, seconds, delta, start, distance, quality, ticks);
                vertex(vertices, pose, previous, offset.m_82490_(-1), 1, color);
                vertex(vertices, pose, previous, offset, 0, color);
                vertex(vertices, pose, current, offset, 0, color);
                vertex(vertices, pose, current, offset.m_82490_(-1), 1, color);
                previous = current;
            }
        }
        pose.m_85849_();
    }

    private static Point point(int i, float seconds, Vec3 delta, Vec3 start, float distance, float quality, float ticks) {
        // stage runs 0..1 from end to start; power is 0 at both tips and 1 midway, e.g. i = 4 of
        // 16 gives 1 - 4 / 8 = 0.5, fading wobble and alpha at the ends.
        float stage = i / seconds;
        float power = 1 - Math.abs(i - seconds / 2) / (seconds / 2);
        // Wrapping ticks at Short.MAX_VALUE keeps the scrolling phase bounded.
        double phase = (distance * (1 - stage) * quality) - (ticks % Short.MAX_VALUE / 5f);
        var position = delta.m_82520_(
                Math.sin(((start.f_82481_ % 16.0) + phase) / 4.0) * 0.5 * power,
                Math.sin(((start.f_82479_ % 16.0) + phase) / 3.0) * 0.5 * power,
                Math.sin(((start.f_82480_ % 16.0) + phase) / 2.0) * 0.5 * power)
                .m_82490_(stage);
        // u advances along the beam and with time, so the texture crawls along it.
        return new Point(position, power, ((1 - stage) * distance) + (ticks * 0.02f));
    }

    private static void vertex(VertexConsumer vertices, PoseStack pose, Point point, Vec3 side, float left, int color) {
        var position = point.position().m_82549_(side);
        vertices.m_252986_(pose.m_85850_().m_252922_(), (float) position.f_82479_, (float) position.f_82480_, (float) position.f_82481_)
                .m_85950_(((color >> 16) & 255) / 255f, ((color >> 8) & 255) / 255f, (color & 255) / 255f, point.alpha())
                .m_7421_(point.u(), left)
                .m_85969_(220)
                .m_5752_();
    }

    private record Point(Vec3 position, float alpha, float u) { }
}
