/*
 * Keeps client-side state for continuous focus beams and draws them. Each beam is keyed by player
 * entity id. update creates or refreshes a beam, and release shortens its life. The tick handler
 * advances age, moves the newest endpoint into previous and drops expired beams. The render
 * handler, at the after-particles stage, draws three crossed quads from the caster's hand to the
 * interpolated endpoint, plus an impact sprite while the impact countdown runs. The map is cleared
 * whenever the client level changes and on logout, so beams never outlive their level.
 */
package vellenix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

/** Renders all active Focus wand beams from the entity's previous/current tick state. */
@Mod.EventBusSubscriber(modid = "thaumcraft", value = Dist.CLIENT)
public class ContinuousFocusBeam {
    /**
     * Indexed by Beam.type, which update clamps to 0 to 3.
     */
    private static final ResourceLocation[] TEXTURES = {
        texture("beam"),
        texture("beam1"),
        texture("beam2"),
        texture("beam3")
    };
    private static final ResourceLocation PARTICLES = texture("particles");
    private static final Map<Integer, Beam> BEAMS = new HashMap<>();
    /**
     * The level the entries in BEAMS belong to. Each handler compares it with the client's current
     * level and clears the map on any change.
     */
    private static ClientLevel current;

    private ContinuousFocusBeam() {
    }

    private static ResourceLocation texture(String name) {
        return ResourceLocation.parse("thaumcraft:textures/misc/" + name + ".png");
    }

    /**
     * The beam is ignored if the player is outside the client's level or beyond the distance
     * limit. A new beam starts with previous equal to end, so its first frame does not sweep in
     * from elsewhere.
     */
    public static void update(
            Player player,
            Vec3 end,
            int type,
            int color,
            float endScale,
            boolean reverse) {
        var minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null || minecraft.f_91073_ != player.m_9236_()) {
            return;
        }
        if (current != minecraft.f_91073_) {
            BEAMS.clear();
            current = minecraft.f_91073_;
        }
        // The limit is 50 blocks when the client-wide flag holds and 25 otherwise. It is compared
        // as a squared distance against limit squared.
        double limit = Minecraft.m_91405_() ? 50 : 25;
        if (minecraft.f_91063_.m_109153_().m_90583_()
                .m_82557_(player.m_20182_()) > limit * limit) {
            return;
        }
        var beam = BEAMS.get(player.m_19879_());
        if (beam == null) {
            beam = new Beam();
            beam.player = player;
            beam.previous = end;
            BEAMS.put(player.m_19879_(), beam);
        } else {
            // Each refresh keeps the beam alive at least 4 ticks past its current age. Impact
            // restarts at 5 only when endScale is positive. A brand-new beam keeps impact at 0 and
            // maximum at 8.
            beam.maximum = Math.max(beam.maximum, beam.age + 4);
            beam.impact = endScale > 0 ? 5 : 0;
        }
        beam.end = end;
        beam.type = Mth.m_14045_(type, 0, 3);
        beam.color = color;
        beam.endScale = endScale;
        beam.reverse = reverse;
        beam.side = castingSide(player);
    }

    public static void release(Player player) {
        var beam = BEAMS.get(player.m_19879_());
        if (beam != null) {
            // Caps the remaining life at 4 ticks, which is the window the render alpha uses to
            // fade out. It never extends a beam that is already closer to expiry.
            beam.maximum = Math.min(beam.maximum, beam.age + 4);
        }
    }

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        BEAMS.clear();
        current = null;
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        var minecraft = Minecraft.m_91087_();
        if (event.phase != TickEvent.Phase.START || minecraft.m_91104_()) {
            return;
        }
        if (current != minecraft.f_91073_) {
            BEAMS.clear();
            current = minecraft.f_91073_;
        }
        for (var beam : BEAMS.values()) {
            // Runs before the age step so that render interpolates from last tick's endpoint to
            // the newest one sent through update.
            beam.previous = beam.end;
            beam.age++;
            if (beam.impact > 0) {
                beam.impact--;
            }
        }
        // A beam is dropped once its age reaches maximum or its player entity is flagged as
        // removed.
        BEAMS.values().removeIf(
                beam -> beam.age >= beam.maximum || beam.player.m_213877_());
    }

    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        var minecraft = Minecraft.m_91087_();
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES
                || current == null
                || current != minecraft.f_91073_) {
            return;
        }
        var camera = event.getCamera().m_90583_();
        var pose = event.getPoseStack();
        MultiBufferSource.BufferSource buffers = minecraft.m_91269_().m_110104_();
        float partial = event.getPartialTick();
        for (var beam : BEAMS.values()) {
            var player = beam.player;
            float yawRadians = Mth.m_14179_(
                    partial, player.f_19859_, player.m_146908_()) * ((float) Math.PI / 180);
            // The start point is the caster's hand. It is shifted sideways by side, set at eye
            // height minus 0.06 for the local player or half height plus 0.19 for others, and
            // pushed 0.3 along the look vector. The point is made camera-relative to match the
            // pose.
            var start = player.m_20318_(partial)
                    .m_82520_(
                            -Mth.m_14089_(yawRadians) * 0.066 * beam.side,
                            player == minecraft.m_91288_()
                                    ? player.m_20192_() - 0.06
                                    : player.m_20206_() / 2 + 0.19,
                            -Mth.m_14031_(yawRadians) * 0.04 * beam.side)
                    .m_82549_(player.m_20252_(partial).m_82490_(0.3))
                    .m_82546_(camera);
            var previous = beam.previous.m_165921_(beam.end, partial).m_82546_(camera);
            var delta = previous.m_82546_(start);
            // Skips beams shorter than 1e-4 blocks, because normalizing a near-zero delta would
            // give no usable direction.
            if (delta.m_82556_() < 1.0E-8) {
                continue;
            }
            var forward = delta.m_82541_();
            // Crossing with the Y axis fails when the beam is almost vertical, so the X axis is
            // used instead. axis and radius then span the plane across the beam.
            var axis = forward.m_82537_(
                            Math.abs(forward.f_82480_) > 0.99 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0))
                    .m_82541_();
            var radius = forward.m_82537_(axis).m_82541_();
            // growth reaches 1 after 4 ticks. At age 1 with partial 0.5 it is 0.375, so the tip
            // sits 37.5% of the way to the end.
            float growth = Math.min((beam.age + partial) / 4f, 1);
            // Alpha stays at 0.4 until the last 4 ticks of life and then ramps down. With 2 ticks
            // left it is 0.2.
            float alpha = 0.4f * Math.min(1, (beam.maximum - beam.age) / 4f);
            var tip = start.m_82549_(delta.m_82490_(growth));
            float timer = (minecraft.f_91074_ == null
                            ? player.f_19797_
                            : minecraft.f_91074_.f_19797_)
                    + partial;
            // Negating the timer reverses the direction the texture scrolls along the beam.
            if (beam.reverse) {
                timer = -timer;
            }
            float offset = -timer * 0.2f - Mth.m_14143_(-timer * 0.1f);
            // Adds 5 degrees per game tick of spin, which is one full turn every 72 ticks.
            double spin = Math.toRadians((current.m_46467_() % 72 + partial) * 5);
            RenderType type = TCRenderTypes.runes(TEXTURES[beam.type]);
            var consumer = buffers.m_6299_(type);
            for (int i = 0; i < 3; i++) {
                // The arms sit at 60, 120 and 180 degrees plus spin. Each quad spans from -arm to
                // +arm through the beam axis, so the three planes are spaced 60 degrees apart
                // around it.
                double branch = spin + Math.PI / 3 * (i + 1);
                var arm = axis.m_82490_(Math.cos(branch))
                        .m_82549_(radius.m_82490_(Math.sin(branch)))
                        .m_82490_(0.15 * growth);
                var farArm = arm.m_82490_(beam.endScale);
                float v = -1 + offset + i / 3f;
                // V advances by the drawn length in blocks, so the texture repeats once per block
                // rather than stretching.
                float farV = v + (float) delta.m_82553_() * growth;
                vertex(consumer, pose.m_85850_().m_252922_(), tip.m_82546_(farArm), 1, farV, beam.color, alpha);
                vertex(consumer, pose.m_85850_().m_252922_(), start.m_82546_(arm), 1, v, beam.color, alpha);
                vertex(consumer, pose.m_85850_().m_252922_(), start.m_82549_(arm), 0, v, beam.color, alpha);
                vertex(consumer, pose.m_85850_().m_252922_(), tip.m_82549_(farArm), 0, farV, beam.color, alpha);
            }
            buffers.m_109912_(type);
            // The impact sprite is drawn at the interpolated endpoint and turned to the camera's
            // orientation. Its size is endScale/2 divided by (6 - impact): full size at impact 5,
            // shrinking to a fifth at impact 1.
            if (beam.impact > 0) {
                pose.m_85836_();
                pose.m_85837_(previous.f_82479_, previous.f_82480_, previous.f_82481_);
                pose.m_252781_(event.getCamera().m_253121_());
                RenderType particleType = TCRenderTypes.runes(PARTICLES);
                // Cycles through 16 frames along U, one per tick, within the V band from 0.3125 to
                // about 0.375.
                float image = beam.age % 16 / 16f;
                ClientFocusEffects.quad(
                        buffers.m_6299_(particleType),
                        pose.m_85850_().m_252922_(),
                        beam.endScale / 2 / (6 - beam.impact),
                        image,
                        0.3125f,
                        image + 0.0624375f,
                        0.3749375f,
                        (beam.color >> 16 & 255) / 255f,
                        (beam.color >> 8 & 255) / 255f,
                        (beam.color & 255) / 255f,
                        0.66f,
                        200);
                pose.m_85849_();
                buffers.m_109912_(particleType);
            }
        }
    }

    /**
     * color is 0xRRGGBB; each byte is unpacked to a 0 to 1 float and paired with the separate
     * alpha.
     */
    private static void vertex(
            VertexConsumer consumer,
            Matrix4f pose,
            Vec3 position,
            float u,
            float v,
            int color,
            float alpha) {
        consumer.m_252986_(pose, (float) position.f_82479_, (float) position.f_82480_, (float) position.f_82481_)
                .m_85950_(
                        (color >> 16 & 255) / 255f,
                        (color >> 8 & 255) / 255f,
                        (color & 255) / 255f,
                        alpha)
                .m_7421_(u, v)
                .m_85969_(200)
                .m_5752_();
    }

    /**
     * Returns 1 for the right arm and -1 for the left. When the off hand is in use, the side is
     * the opposite of the main arm.
     */
    static int castingSide(Player player) {
        var arm = player.m_7655_() == InteractionHand.OFF_HAND
                ? player.m_5737_().m_20828_()
                : player.m_5737_();
        return arm == HumanoidArm.RIGHT ? 1 : -1;
    }

    private static class Beam {
        Player player;
        Vec3 end;
        Vec3 previous;
        int type;
        int color;
        int age;
        /**
         * Starting life, so a beam that is never refreshed lasts 8 ticks.
         */
        int maximum = 8;
        int impact;
        float endScale;
        boolean reverse;
        int side = 1;
    }
}
