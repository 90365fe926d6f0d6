/*
 * Stores and draws short-lived rune glyphs that the client spawns when scan-effect packets arrive.
 * receive accepts a packet only if it came over the current live connection and names the player's
 * current dimension, then appends one randomized rune to that dimension's list and can play a tick
 * sound. At the start of each client tick, the runes of the current dimension advance and any that
 * report themselves removed are dropped. After particles render, each remaining rune is drawn as a
 * tinted textured quad placed relative to the camera. All lists are cleared on logout.
 */
package vellenix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.network.Connection;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

import vellenix.content.TCSounds;
import vellenix.network.ScanEffectPacket;

@Mod.EventBusSubscriber(modid = "thaumcraft", value = Dist.CLIENT)
public class ClientScanEffects {
    /**
     * x and z are block-centred coordinates, rotation is a multiple of 90 degrees, and glyph picks
     * a texture column. The offsets place the quad on a block face, and red and blue tint it,
     * since green is always written as zero.
     */
    private record Rune(double x, double z, RuneMotion motion, int rotation, int glyph,
            double offsetX, double offsetY, float scale, float red, float blue) { }

    private static final ResourceLocation TEXTURE = ResourceLocation.parse("thaumcraft:textures/misc/particles.png");
    private static final Map<ResourceLocation, List<Rune>> PARTICLES = new HashMap<>();

    private ClientScanEffects() { }

    public static void receive(ScanEffectPacket packet, Connection source) {
        Minecraft mc = Minecraft.getInstance();
        // This rejects packets from a stale or closed connection and from other dimensions, so
        // only the list for the dimension being rendered ever grows.
        if (mc.level == null || mc.player == null || mc.getConnection() == null
                || mc.getConnection().getConnection() != source || !source.isConnected()
                || !mc.level.dimension().location().equals(packet.dimension())) return;
        RandomSource random = mc.level.random;
        List<Rune> list = PARTICLES.computeIfAbsent(packet.dimension(), key -> new ArrayList<>());
        // The list is capped at 2000 runes by dropping index 0, which is the oldest entry because
        // new runes are always appended.
        if (list.size() >= 2000) list.remove(0);
        // Red and blue each fall in [0.3, 1.0); for example, nextFloat 0.5 gives 0.65.
        float r = 0.3F + random.nextFloat() * 0.7F;
        float b = 0.3F + random.nextFloat() * 0.7F;
        // The +0.5 centres the rune on the origin block. Rotation is one of 0, 90, 180 or 270,
        // glyph is 0..15, offsetX is in [0, 0.2), offsetY is in [-0.3, 0.3), and scale is Gaussian
        // around 1 with spread 0.1.
        list.add(new Rune(packet.origin().x + 0.5, packet.origin().z + 0.5,
                new RuneMotion(packet.duration(), packet.origin().y + 0.5), random.nextInt(4) * 90,
                random.nextInt(16), random.nextFloat() * 0.2, -0.3 + random.nextFloat() * 0.6,
                (float)(1.0 + random.nextGaussian() * 0.1F), r, b));
        // The sound plays at the player's own position, so it is heard however far away the
        // scanned block is.
        if (packet.tickSound())
            mc.level.playLocalSound(mc.player.getX(), mc.player.getY(), mc.player.getZ(),
                    TCSounds.CAMERA_TICKS.get(), SoundSource.MASTER, 0.2F, 0.45F + random.nextFloat() * 0.1F, false);
    }

    /**
     * Lists for every dimension are dropped, so runes never carry over into the next session.
     */
    @SubscribeEvent public static void logout(ClientPlayerNetworkEvent.LoggingOut event) { PARTICLES.clear(); }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        Minecraft mc = Minecraft.getInstance();
        // Runs only in the START phase so each rune advances once per tick, and only the current
        // dimension's runes advance.
        if (event.phase != TickEvent.Phase.START || mc.level == null) return;
        List<Rune> particles = PARTICLES.get(mc.level.dimension().location());
        if (particles == null) return;
        // Runes advance before pruning, so a rune that finishes during this tick is removed in the
        // same tick.
        particles.forEach(rune -> rune.motion().tick());
        particles.removeIf(rune -> rune.motion().removed());
    }

    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        Minecraft mc = Minecraft.getInstance();
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES || mc.level == null) return;
        List<Rune> runes = PARTICLES.get(mc.level.dimension().location());
        if (runes == null || runes.isEmpty()) return;
        PoseStack stack = event.getPoseStack();
        Vec3 camera = event.getCamera().getPosition();
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        RenderType type = TCRenderTypes.runes(TEXTURE);
        VertexConsumer consumer = buffers.getBuffer(type);
        for (Rune rune : runes) {
            // A rune already flagged removed is not drawn.
            if (rune.motion().removed()) continue;
            stack.pushPose();
            // Positions are made camera-relative, and the height is interpolated with the partial
            // tick for smooth motion between ticks.
            stack.translate(rune.x() - camera.x, rune.motion().y(event.getPartialTick()) - camera.y, rune.z() - camera.z);
            // This spins the rune to its quarter turn about the vertical axis, then stands the
            // quad upright. The -0.51 shift moves it just past half a block from the centre,
            // outside the block face.
            stack.mulPose(Axis.YP.rotationDegrees(rune.rotation()));
            stack.mulPose(Axis.ZP.rotationDegrees(90.0F));
            stack.translate(rune.offsetX(), rune.offsetY(), -0.51);
            // The quad's half size scales with the rune; scale 1.0 gives a 0.3-wide quad.
            float half = 0.15F * rune.scale();
            // Glyphs sit in row 6 of a 16-by-16 grid, so glyph 3 gives u = 0.1875.
            float u = rune.glyph() / 16.0F;
            float v = 6.0F / 16.0F;
            vertex(consumer, stack.last().pose(), rune, -half, half, u + 0.0624375F, v + 0.0624375F);
            vertex(consumer, stack.last().pose(), rune, half, half, u + 0.0624375F, v);
            vertex(consumer, stack.last().pose(), rune, half, -half, u, v);
            vertex(consumer, stack.last().pose(), rune, -half, -half, u, v + 0.0624375F);
            stack.popPose();
        }
        // Flushes this render type immediately so the quads draw in this stage.
        buffers.endBatch(type);
    }

    private static void vertex(VertexConsumer consumer, Matrix4f matrix, Rune rune,
            float x, float y, float u, float v) {
        // Opacity is half the motion's alpha, green is always zero, and uv2 applies a fixed light
        // value.
        consumer.vertex(matrix, x, y, 0.0F).color(rune.red(), 0.0F, rune.blue(), rune.motion().alpha() / 2.0F)
                .uv(u, v).uv2(240).endVertex();
    }
}
