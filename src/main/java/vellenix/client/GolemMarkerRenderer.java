/*
 * Draws golem-task markers in the world while the local player holds a golem bell or placer whose
 * tag has a markers list. Once per frame, after particles, render shifts the pose by the negated
 * camera position so all drawing uses world coordinates. It then draws the selected golem's home
 * decal, one rune per marker in the current dimension, hollow outlines for markers on empty
 * blocks, and a wavy ribbon from the golem to each marker. decal handles fixed block faces and
 * movingDecal resolved anchor frames; color tints both, vertex writes every vertex, and the four
 * texture batches are flushed at the end.
 */
package vellenix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Quaternionf;

import vellenix.config.TCConfig;
import vellenix.content.GolemBellItem;
import vellenix.content.GolemEntity;
import vellenix.content.GolemMarker;
import vellenix.content.GolemPlacerItem;
import vellenix.content.TallowCandleBlock;

import thaumcraft.api.golems.GolemAnchor;
import thaumcraft.api.golems.GolemLocationVisuals;

@Mod.EventBusSubscriber(modid = "thaumcraft", value = Dist.CLIENT)
public class GolemMarkerRenderer {
    private static final ResourceLocation HOME = ResourceLocation.parse("thaumcraft:textures/misc/home.png");
    private static final ResourceLocation MARK = ResourceLocation.parse("thaumcraft:textures/misc/mark.png");
    private static final ResourceLocation AIR = ResourceLocation.parse("thaumcraft:textures/blocks/empty.png");
    private static final ResourceLocation SCRIPT = ResourceLocation.parse("thaumcraft:textures/misc/script.png");

    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null) return;
        ItemStack held = mc.f_91074_.m_21205_();
        if (!(held.m_41720_() instanceof GolemBellItem) && !(held.m_41720_() instanceof GolemPlacerItem)) return;
        if (!held.m_41782_() || !held.m_41783_().m_128441_("markers")) return;
        CompoundTag tag = held.m_41783_();
        GolemEntity selectedGolem = held.m_41720_() instanceof GolemBellItem
                ? GolemBellItem.selected(held, mc.f_91073_) : null;
        // A bell whose selected golem cannot be found draws nothing; a placer never has a selected
        // golem, so it shows markers but no home decal or ribbons.
        if (held.m_41720_() instanceof GolemBellItem && selectedGolem == null) return;
        PoseStack pose = event.getPoseStack();
        Vec3 camera = event.getCamera().m_90583_();
        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
        // The division happens on the long before the float conversion, so time advances in whole
        // steps every 30 ms, about 33 steps a second.
        float time = System.nanoTime() / 30_000_000L;
        pose.m_85836_();
        pose.m_85837_(-camera.f_82479_, -camera.f_82480_, -camera.f_82481_);
        // Maps anchor ids to saved frames; an anchor with no entry here falls back to the static
        // block-face path.
        CompoundTag frames = tag.m_128469_("MovingMarkerFrames");
        if (selectedGolem != null && tag.m_128441_("golemhomex") && tag.m_128441_("golemhomeface")) {
            BlockPos home = new BlockPos(tag.m_128451_("golemhomex"), tag.m_128451_("golemhomey"), tag.m_128451_("golemhomez"));
            int homeFace = tag.m_128451_("golemhomeface");
            GolemAnchor homeAnchor = GolemAnchor.load(tag.m_128469_("golemhomeanchor"));
            // An anchored home follows its resolved frame and skips the 64-block range check that
            // the static home applies.
            if (homeAnchor != null && frames.m_128441_(homeAnchor.id().toString())) {
                GolemLocationVisuals.Frame frame = GolemLocationVisuals.resolve(
                        mc.f_91073_, frames.m_128469_(homeAnchor.id().toString()), event.getPartialTick());
                if (frame != null) {
                    movingDecal(pose, buffers.m_6299_(TCRenderTypes.runes(HOME)), frame, -1, time, 0.65F);
                }
            } else if (homeFace >= 0 && homeFace < 6
                    && mc.f_91074_.m_20275_(home.m_123341_(), home.m_123342_(), home.m_123343_()) < 4096) {
                // homeFace must be 0 to 5 to name a Direction; 4096 is a squared distance, i.e. 64
                // blocks. Color -1 makes the decal pulse instead of taking a candle color.
                decal(pose, buffers.m_6299_(TCRenderTypes.runes(HOME)), home,
                        Direction.m_122376_(homeFace), -1, time, 0.65F, false);
            }
        }
        // Type 10 selects compound entries; markers that fail to load or belong to another
        // dimension are skipped.
        for (Tag entry : tag.m_128437_("markers", 10)) {
            GolemMarker marker = GolemMarker.load((CompoundTag) entry).orElse(null);
            if (marker == null || !marker.dimension().equals(mc.f_91073_.m_46472_().m_135782_())) continue;
            if (marker.anchor() != null && frames.m_128441_(marker.anchor().id().toString())) {
                GolemLocationVisuals.Frame frame = GolemLocationVisuals.resolve(
                        mc.f_91073_, frames.m_128469_(marker.anchor().id().toString()), event.getPartialTick());
                if (frame == null || frame.center().m_82557_(mc.f_91074_.m_20182_()) >= 4096) continue;
                movingDecal(pose, buffers.m_6299_(TCRenderTypes.runes(MARK)), frame, marker.color(), time, 0.4F);
                int resolution = TCConfig.CLIENT.golemLinkQuality();
                if (selectedGolem != null && resolution > 3) {
                    ribbon(pose, buffers.m_6299_(TCRenderTypes.runes(SCRIPT)), marker, selectedGolem,
                            event.getPartialTick(), time, resolution, frame);
                }
                continue;
            }
            // The decal goes on the neighbor block in the face direction, drawn on that block's
            // side facing back, which is the marked face; the range check measures to the
            // neighbor.
            BlockPos face = marker.pos().m_121945_(marker.face());
            if (mc.f_91074_.m_20275_(face.m_123341_(), face.m_123342_(), face.m_123343_()) >= 4096) continue;
            decal(pose, buffers.m_6299_(TCRenderTypes.runes(MARK)), face, marker.face(),
                    marker.color(), time, 0.4F, false);
            // An empty marked block gets six 0.98-size hollow quads outlining its cube from the
            // inside.
            if (mc.f_91073_.m_46859_(marker.pos())) {
                for (Direction direction : Direction.values()) {
                    decal(pose, buffers.m_6299_(TCRenderTypes.runes(AIR)),
                            marker.pos().m_121945_(direction), direction, marker.color(), time, 0.98F, true);
                }
            }
            int resolution = TCConfig.CLIENT.golemLinkQuality();
            if (selectedGolem != null && resolution > 3) {
                ribbon(pose, buffers.m_6299_(TCRenderTypes.runes(SCRIPT)), marker, selectedGolem,
                        event.getPartialTick(), time, resolution);
            }
        }
        // Each rune batch is ended here so its quads draw during this stage.
        pose.m_85849_();
        for (ResourceLocation texture : new ResourceLocation[]{HOME, MARK, AIR, SCRIPT}) {
            buffers.m_109912_(TCRenderTypes.runes(texture));
        }
    }

    /**
     * Rebuilds an orthonormal basis: right = normal × up, then up = right × normal, so up is
     * exactly perpendicular even if frame.up() is not. The quad sits 0.51 out from the frame
     * center along the normal; corners run top-left, top-right, bottom-right, bottom-left with u =
     * x + 0.5 and v = y + 0.5, e.g. (-0.5, 0.5) gets (0, 1).
     */
    private static void movingDecal(PoseStack pose, VertexConsumer out, GolemLocationVisuals.Frame frame,
            int color, float time, float size) {
        Vec3 normal = frame.normal().m_82541_();
        Vec3 right = normal.m_82537_(frame.up()).m_82541_();
        Vec3 up = right.m_82537_(normal).m_82541_();
        Vec3 center = frame.center().m_82549_(normal.m_82490_(0.51D));
        float[] rgb = color(color, time, 0, true);
        for (int i = 0; i < 4; i++) {
            double x = i == 0 || i == 3 ? -0.5D : 0.5D;
            double y = i < 2 ? 0.5D : -0.5D;
            Vec3 point = center.m_82549_(right.m_82490_(x * size)).m_82549_(up.m_82490_(y * size));
            vertex(out, pose, point.f_82479_, point.f_82480_, point.f_82481_, (float) (x + 0.5D), (float) (y + 0.5D), rgb, 1F);
        }
    }

    /**
     * Non-negative values index TallowCandleBlock.COLORS, and must stay inside it, then unpack
     * 0xRRGGBB, e.g. 0x80FF00 gives about (0.50, 1.0, 0.0). Negative values pulse: each channel is
     * 0.8 ± 0.2 with periods 12, 14 and 16 so the channels drift apart, and offset shifts the
     * phase per face or per ribbon point.
     */
    private static float[] color(int marker, float time, float offset, boolean pulse) {
        if (marker >= 0) {
            int rgb = TallowCandleBlock.COLORS[marker];
            return new float[]{(rgb >> 16 & 255) / 255F, (rgb >> 8 & 255) / 255F, (rgb & 255) / 255F};
        }
        if (!pulse) return new float[]{1F, 1F, 1F};
        return new float[]{
                Mth.m_14031_(time % Short.MAX_VALUE / 12F + offset) * 0.2F + 0.8F,
                Mth.m_14031_(time % Short.MAX_VALUE / 14F + offset) * 0.2F + 0.8F,
                Mth.m_14031_(time % Short.MAX_VALUE / 16F + offset) * 0.2F + 0.8F
        };
    }

    /**
     * Moves to the block center, nudges 0.01 along direction, or -0.01 inward when hollow, so the
     * quad sits off the block surface. It then rotates 90° about (-dy, dx, -dz), pushes 0.5 along
     * the rotated z and scales. For UP the axis is -X, which turns local +z into world +y, so the
     * -0.5 push lands the quad on the bottom of block, the top face of the marked block below.
     */
    private static void decal(PoseStack pose, VertexConsumer out, BlockPos block, Direction direction,
            int color, float time, float size, boolean hollow) {
        float[] rgb = color(color, time, direction.m_122411_(), true);
        float spread = hollow ? -0.01F : 0.01F;
        pose.m_85836_();
        pose.m_85837_(block.m_123341_() + 0.5D + direction.m_122429_() * spread,
                block.m_123342_() + 0.5D + direction.m_122430_() * spread,
                block.m_123343_() + 0.5D + direction.m_122431_() * spread);
        pose.m_252781_(new Quaternionf().rotationAxis((float) (Math.PI / 2),
                -direction.m_122430_(), direction.m_122429_(), -direction.m_122431_()));
        pose.m_85837_(0, 0, direction.m_122431_() < 0 ? 0.5D : -0.5D);
        pose.m_85841_(size, size, size);
        vertex(out, pose, -0.5D, 0.5D, 0D, 0F, 1F, rgb, 1F);
        vertex(out, pose, 0.5D, 0.5D, 0D, 1F, 1F, rgb, 1F);
        vertex(out, pose, 0.5D, -0.5D, 0D, 1F, 0F, rgb, 1F);
        vertex(out, pose, -0.5D, -0.5D, 0D, 0F, 0F, rgb, 1F);
        pose.m_85849_();
    }

    private static void ribbon(PoseStack pose, VertexConsumer out, GolemMarker marker, GolemEntity golem,
            float partial, float time, int resolution) {
        ribbon(pose, out, marker, golem, partial, time, resolution, null);
    }

    /**
     * Interpolates the golem's position by partial and starts the ribbon at the top of its height.
     * anchor is the marker's block corner, or the frame center moved back to a corner, plus half
     * the normal. length is the rounded distance times resolution, e.g. 10.4 blocks at resolution
     * 8 gives 80 segments, capped at 65536; a golem less than half a block away rounds to 0 and
     * nothing is drawn.
     */
    private static void ribbon(PoseStack pose, VertexConsumer out, GolemMarker marker, GolemEntity golem,
            float partial, float time, int resolution, GolemLocationVisuals.Frame frame) {
        Vec3 golemPos = new Vec3(Mth.m_14139_(partial, golem.f_19854_, golem.m_20185_()),
                Mth.m_14139_(partial, golem.f_19855_, golem.m_20186_()), Mth.m_14139_(partial, golem.f_19856_, golem.m_20189_()));
        Vec3 normal = frame == null
                ? Vec3.m_82528_(marker.face().m_122436_()) : frame.normal();
        Vec3 anchor = (frame == null ? Vec3.m_82528_(marker.pos()) : frame.center().m_82492_(.5D, .5D, .5D))
                .m_82549_(normal.m_82490_(.5D));
        float distance = (float) anchor.m_82554_(golemPos);
        float length = Math.round(distance) * resolution;
        if (length <= 0 || !Float.isFinite(length)) return;
        int segments = (int) Math.min(64 * 1024, length);
        Vec3 start = golemPos.m_82520_(0, golem.m_20206_(), 0);
        // Adding 0.5 per axis gives the face center; tail aims half a block past it along the
        // normal and end aims at it, both relative to start.
        Vec3 tail = anchor.m_82520_(.5D, .5D, .5D).m_82549_(normal.m_82490_(.5D)).m_82546_(start);
        Vec3 end = anchor.m_82520_(.5D, .5D, .5D).m_82546_(start);
        Point previous = null;
        for (int i = 0; i <= segments; i++) {
            float s = i == segments ? length : i * (length / segments);
            float fraction = s / length;
            // Runs from 0 at both ends to 1 midway, so the wobble is pinned at the golem and the
            // marker and widest in the middle.
            float center = 1F - (Math.abs(s - length / 2F) / (length / 2F));
            float fade = 0F;
            // Mixes position along the strip with time so the wobble travels along it; the face
            // index and anchor coordinates mod 16 give each marker its own phase.
            float ribbonTime = distance * (1F - fraction) * resolution - time % Short.MAX_VALUE / 5F;
            int markerFace = marker.face().m_122411_();
            Vec3 base = new Vec3(
                    Mth.m_14031_((float) (markerFace * 20 + anchor.f_82481_ % 16 + ribbonTime) / 4F) * 0.5F * center,
                    Mth.m_14031_((float) (markerFace * 20 + anchor.f_82479_ % 16 + ribbonTime) / 3F) * 0.5F * center,
                    Mth.m_14031_((float) (markerFace * 20 + anchor.f_82480_ % 16 + ribbonTime) / 2F) * 0.5F * center);
            Vec3 offset = tail.m_82549_(base);
            // Within the last half resolution, offset blends from tail to end: end_ falls from 1
            // to 0 and fade rises from 0 to 1, so the strip bends onto the face.
            if (s > length - resolution / 2) {
                float end_ = (length - s) / (resolution / 2F);
                fade = 1F - end_;
                offset = offset.m_82490_(end_).m_82549_(end.m_82549_(base).m_82490_(fade));
            }
            // u scrolls with time; alpha rises as 1.5 * s / length up to a cap of 0.75, e.g. s =
            // 20 of 80 gives 0.375, and fade cuts it to 0 at the marker.
            Point current = new Point(start.m_82549_(offset.m_82490_(fraction)),
                    (1F - fraction) * distance - time * 0.005F,
                    Math.min(0.75F, s * 1.5F / length) * (1F - fade),
                    color(marker.color(), time, markerFace + s, true));
            // Each consecutive pair of points makes one quad 0.1 blocks tall along world y, with v
            // 1 below and 0 above; the first point only seeds previous.
            if (previous != null) {
                ribbonVertex(out, pose, previous, -0.05D, 1F);
                ribbonVertex(out, pose, current, -0.05D, 1F);
                ribbonVertex(out, pose, current, 0.05D, 0F);
                ribbonVertex(out, pose, previous, 0.05D, 0F);
            }
            previous = current;
        }
    }

    private record Point(Vec3 position, float u, float alpha, float[] rgb) {}

    private static void ribbonVertex(VertexConsumer out, PoseStack pose, Point point, double height, float v) {
        vertex(out, pose, point.position.f_82479_, point.position.f_82480_ + height, point.position.f_82481_,
                point.u, v, point.rgb, point.alpha);
    }

    /**
     * Every vertex gets the same packed light value, 200, so marker brightness does not follow
     * world lighting.
     */
    private static void vertex(VertexConsumer out, PoseStack pose, double x, double y, double z,
            float u, float v, float[] rgb, float alpha) {
        out.m_252986_(pose.m_85850_().m_252922_(), (float) x, (float) y, (float) z)
                .m_85950_(rgb[0], rgb[1], rgb[2], alpha)
                .m_7421_(u, v)
                .m_85969_(200)
                .m_5752_();
    }

    private GolemMarkerRenderer() {
    }
}
