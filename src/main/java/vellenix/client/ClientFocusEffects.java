/*
 * Keeps and draws short-lived client visuals: lightning bolts made of edges and camera-facing
 * textured sprites. Effect methods and the server-sent packets handled by receive first pass
 * prepare, which checks the level and empties both shared lists when the client's level changes,
 * then append to those lists. The client tick advances every bolt and sprite and drops finished
 * ones. The after-particles render stage draws bolts in two textured passes and then sprites
 * grouped by Kind. Most sprite emitters scale or gate their output by the client option whose
 * value is ALL, DECREASED or MINIMAL, and logout discards all state.
 */
package vellenix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.core.BlockPos;
import net.minecraft.network.Connection;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;
import org.joml.Vector3f;

import vellenix.content.ShardType;
import vellenix.content.TCSounds;
import vellenix.network.FocusEffectPacket;

/**
 * Subscribed on the client side only, so logout, tick and render receive events from the game's
 * event bus without being registered by hand.
 */
@Mod.EventBusSubscriber(modid = "thaumcraft", value = Dist.CLIENT)
public class ClientFocusEffects {

    /**
     * Passes straight through to MirrorTransferParticles; unlike the other emitters it does not
     * call prepare, so it neither checks the level nor resets the shared lists.
     */
    public static void mirrorTransfer(net.minecraft.world.level.Level level,
            net.minecraft.core.BlockPos source, net.minecraft.core.Direction feed) {
        MirrorTransferParticles.emit(level, source, feed);
    }

    /**
     * Render order follows this declaration order: all SPARKLE sprites are drawn before SPARK, and
     * WISP last. Each kind picks its texture, frame layout, lighting and alpha in render.
     */
    private enum Kind {

        SPARKLE, SPARK, BURST, MANIPULATOR, WISP
    }

    /**
     * SPARKLE, MANIPULATOR and WISP sprites read frames from this sheet; SPARK uses SPARKS and
     * BURST uses NODES.
     */
    private static final ResourceLocation PARTICLES = texture("particles");
    private static final ResourceLocation SPARKS = texture("particles2");
    private static final ResourceLocation NODES = texture("nodes");
    /**
     * Index 0 is the first, faint bolt pass and index 1 the second, brighter pass in render.
     */
    private static final ResourceLocation[] BOLT_TEXTURES = {
        texture("p_large"), texture("p_small")
    };
    /**
     * Shared by every emitter, tick and render, with no locking. They belong to currentLevel and
     * are emptied whenever it changes.
     */
    private static final List<LightningGeometry> BOLTS = new ArrayList<>();
    private static final List<Sprite> SPRITES = new ArrayList<>();
    /**
     * The level the two lists were filled for; null after logout, so the next successful prepare
     * starts from empty lists.
     */
    private static ClientLevel currentLevel;

    private ClientFocusEffects() {
    }

    /**
     * For example texture("nodes") yields thaumcraft:textures/misc/nodes.png.
     */
    private static ResourceLocation texture(String name) {
        return ResourceLocation.parse("thaumcraft:textures/misc/" + name + ".png");
    }

    /**
     * Returns false for null or for any level other than the client's current one, so effects
     * aimed at another level are dropped. When the current level differs from the one recorded,
     * bolts and sprites from the old level are discarded before the new level is recorded.
     */
    private static boolean prepare(net.minecraft.world.level.Level level) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (level == null || level != minecraft.f_91073_) {
            return false;
        }
        if (currentLevel != minecraft.f_91073_) {
            BOLTS.clear();
            SPRITES.clear();
            currentLevel = minecraft.f_91073_;
        }
        return true;
    }

    /**
     * Apply a Focus effect that originated on the logical server.
     */
    public static void receive(FocusEffectPacket packet, Connection connection) {
        // Drops the packet unless a network handler exists whose connection is the one it arrived
        // on, that connection passes its m_129536_ check, prepare accepts the current level, and
        // the packet's dimension equals that level's dimension.
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.m_91403_() == null
                || minecraft.m_91403_().m_104910_() != connection
                || !connection.m_129536_() || !prepare(minecraft.f_91073_)
                || !minecraft.f_91073_.m_46472_().m_135782_().equals(packet.dimension())) {
            return;
        }
        // Each recognised kind is handled and returns; any kind not matched below falls through to
        // the default burst sprite at the end.
        if (packet.kind() == FocusEffectPacket.Kind.MIST_SHORT) {
            EldritchMist.refresh();
            return;
        }
        if (packet.kind() == FocusEffectPacket.Kind.MIST_LONG) {
            EldritchMist.longMist();
            return;
        }
        if (packet.kind() == FocusEffectPacket.Kind.WARP_EVENT) {
            // 100 is handed to WarpVignette as is; the heartbeat plays only when a local player
            // exists.
            WarpVignette.trigger(100);
            if (minecraft.f_91074_ != null) {
                minecraft.f_91074_.m_5496_(TCSounds.HEARTBEAT.get(), 1f, 1f);
            }
            return;
        }
        if (packet.kind() == FocusEffectPacket.Kind.WARP_RELIEF) {
            ClientScanFeedback.notice(I18n.m_118938_("tc.removewarpsticky"));
            return;
        }
        if (packet.kind() == FocusEffectPacket.Kind.SONIC) {
            // For SONIC the seed field carries the caster's entity id, narrowed to int; an id with
            // no entity in this level shows nothing.
            Entity caster = minecraft.f_91073_.m_6815_((int) packet.seed());
            if (caster != null) {
                EldritchSonicEffects.emit(caster);
            }
            return;
        }
        if (packet.kind() == FocusEffectPacket.Kind.BLOCK_ARC) {
            RandomSource random = minecraft.f_91073_.f_46441_;
            // A seed of exactly 1 selects the hostile colours. With a draw of 0.5 the normal case
            // gives a first colour value of 0.25 and blue 0.6, the hostile case 0.6 and blue 0.
            boolean hostile = packet.seed() == 1L;
            float hue = 0.3f - random.m_188501_() * 0.1f;
            float blue = 0.5f + random.m_188501_() * 0.2f;
            if (hostile) {
                hue = 0.5f + random.m_188501_() * 0.2f;
                blue = 0f;
            }
            EldritchArcEffects.emit(
                    minecraft.f_91073_, packet.start(), packet.end(), hue, 0f, blue, packet.scale());
            return;
        }
        if (packet.kind() == FocusEffectPacket.Kind.LIGHTNING) {
            bolt(packet.start(), packet.end(), packet.seed());
            return;
        }
        if (packet.kind() == FocusEffectPacket.Kind.NODE_ZAP) {
            infusionBolt(packet.start(), packet.end());
            minecraft.f_91073_.m_7785_(packet.start().f_82479_, packet.start().f_82480_, packet.start().f_82481_,
                    TCSounds.ZAP.get(), SoundSource.BLOCKS, 0.1f,
                    1f + minecraft.f_91073_.f_46441_.m_188501_() * 0.2f, false);
            return;
        }
        if (packet.kind() == FocusEffectPacket.Kind.BLOCK_SPARKLE) {
            // Here the seed is the packed colour and the scale the base count, cut into 1..16; for
            // example a scale of 40 gives 16 and 0 gives 1.
            blockSparkle(minecraft.f_91073_,
                    net.minecraft.core.BlockPos.m_274446_(packet.start()),
                    (int) packet.seed(), Math.max(1, Math.min(16, (int) packet.scale())));
            return;
        }
        if (packet.kind() == FocusEffectPacket.Kind.ELEMENTAL_BLOCK_BUBBLE) {
            CrucibleEffects.elementalBlockBubble(minecraft.f_91073_,
                    net.minecraft.core.BlockPos.m_274446_(packet.start()));
            return;
        }
        // Default burst: a draw of 0.5 with packet scale 1 gives (0.25 + 0.5) * 2 * 1 = 1.5. The
        // 31-tick life lets the age walk the 32-frame strip used in render.
        float scale = (minecraft.f_91073_.f_46441_.m_188501_() * 0.5f + 0.5f) * 2f * packet.scale();
        sprite(new Sprite(Kind.BURST, packet.start(), scale, 1f, 1f, 1f, 0f, 31, 0, false));
    }

    private static void bolt(Vec3 start, Vec3 end, long seed) {
        // The squared length is compared, so start and end closer than 1.0E-4 apart make no bolt.
        // This path does not call prepare itself; receive already did.
        if (start.m_82557_(end) < 1.0E-8) {
            return;
        }
        BOLTS.add(new LightningGeometry(start, end, seed));
    }

    /**
     * Adds a node-colored bolt between two points.
     */
    public static void infusionBolt(Vec3 start, Vec3 end) {
        // Node-coloured bolts use the fixed constructor arguments 10, 4f and 5 and draw narrower
        // and purple-tinted in render and vertex.
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (level == null || !prepare(level) || start.m_82557_(end) < 1.0E-8) {
            return;
        }
        BOLTS.add(new LightningGeometry(
                start, end, level.f_46441_.m_188505_(), 10, 4f, 5, true));
    }

    public static void nodeConversion(
            Level level, BlockPos pos, boolean ancient) {
        if (!prepare(level)) {
            return;
        }
        RandomSource random = level.f_46441_;
        // Both possible bolts end at the centre of the block below pos. The first starts half a
        // block above the block's corner, within the middle half of each horizontal side; the
        // second, only when ancient is true, starts 1.5 below it. Each is gated by its own random
        // boolean.
        Vec3 nodeTop = Vec3.m_82512_(pos.m_7495_());
        if (random.m_188499_()) {
            Vec3 start = new Vec3(
                    pos.m_123341_() + 0.25f + random.m_188501_() * 0.5f,
                    pos.m_123342_() + 0.5f,
                    pos.m_123343_() + 0.25f + random.m_188501_() * 0.5f);
            BOLTS.add(new LightningGeometry(start, nodeTop, random.m_188505_(),
                    10, 4f, 5, true));
        }
        if (random.m_188499_() && ancient) {
            Vec3 start = new Vec3(
                    pos.m_123341_() + 0.25f + random.m_188501_() * 0.5f,
                    pos.m_123342_() - 1.5f,
                    pos.m_123343_() + 0.25f + random.m_188501_() * 0.5f);
            BOLTS.add(new LightningGeometry(start, nodeTop, random.m_188505_(),
                    10, 4f, 5, true));
        }
    }

    private static void sprite(Sprite sprite) {
        // Caps the sprite list at 2000 by evicting the oldest entry, index 0, before each addition
        // once full.
        if (SPRITES.size() >= 2000) {
            SPRITES.remove(0);
        }
        SPRITES.add(sprite);
    }

    /**
     * Arc from the casting Focus end to the selected block or entity.
     */
    public static void shock(Player player, Entity target) {
        if (!prepare(player.m_9236_())) {
            return;
        }
        Vec3 direction = player.m_20154_();
        Vec3 eyes = player.m_146892_();
        // Traces 10 blocks from the eyes along the look direction against block colliders,
        // ignoring fluids.
        BlockHitResult block = player.m_9236_().m_45547_(new ClipContext(eyes,
                eyes.m_82549_(direction.m_82490_(10.0)), ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, player));
        // Endpoint priority: the point 10 ahead when nothing is hit, then the block hit point,
        // then the target's bounding-box centre, which overrides the block even if both exist.
        // Each found endpoint gets sparkles, wider for an entity.
        Vec3 endpoint = eyes.m_82549_(direction.m_82490_(10.0));
        if (block.m_6662_() != HitResult.Type.MISS) {
            endpoint = block.m_82450_();
            sparkles(endpoint, 0.3f);
        }
        if (target != null) {
            endpoint = target.m_20191_().m_82399_();
            sparkles(endpoint, 0.6f);
        }
        double yaw = Math.toRadians(player.m_146908_());
        // For the local player the bolt starts just under eye height; for other players it uses
        // half the body height plus 0.25 above the box bottom.
        double y = player == Minecraft.m_91087_().f_91074_
                ? player.m_20188_() - 0.06
                : player.m_20191_().f_82289_ + player.m_20206_() / 2.0F + 0.25;
        int side = ContinuousFocusBeam.castingSide(player);
        // Shifts the start 0.06 sideways by yaw, toward the side castingSide reports, then 0.3
        // forward along the look, so the arc leaves the hand holding the focus.
        Vec3 start = new Vec3(player.m_20185_() - Math.cos(yaw) * 0.06 * side,
                y, player.m_20189_() - Math.sin(yaw) * 0.06 * side)
                .m_82549_(direction.m_82490_(0.3));
        bolt(start, endpoint, player.m_9236_().f_46441_.m_188505_());
    }

    /**
     * Small sparkle burst around an impact point.
     */
    private static void sparkles(Vec3 center, float spread) {
        // Relies on the caller having passed prepare, since it reads the current level without a
        // null check.
        Minecraft minecraft = Minecraft.m_91087_();
        RandomSource random = minecraft.f_91073_.f_46441_;
        // A sprite is added only when a draw bounded by 6 falls below chance, so MINIMAL's 0 never
        // adds one and ALL adds more often than DECREASED.
        int chance = switch (minecraft.f_91066_.m_231929_().m_231551_()) {
            case ALL -> 4;
            case DECREASED -> 2;
            case MINIMAL -> 0;
        };
        for (int i = 0; i < 5; i++) {
            // Subtracting two draws centres the scatter on the impact point instead of skewing it
            // to one side.
            Vec3 position = center.m_82520_((random.m_188501_() - random.m_188501_()) * spread,
                    (random.m_188501_() - random.m_188501_()) * spread,
                    (random.m_188501_() - random.m_188501_()) * spread);
            float size = 2f + random.m_188501_();
            float gravity = 0.05f + random.m_188501_() * 0.05f;
            if (random.m_188503_(6) < chance) {
                sprite(new Sprite(Kind.SPARKLE, position,
                        (random.m_188501_() * 0.5f + 0.5f) * 2f * size,
                        0.2f, 0.2f, 0.7f + random.m_188501_() * 0.3f, gravity,
                        18, 0, false));
            }
        }
    }

    public static void groundSpark(Level level, BlockPos pos) {
        if (!prepare(level)) {
            return;
        }
        RandomSource random = level.f_46441_;
        // size feeds both height and scale: a draw of 0.5 gives size 0.165, so the spark sits
        // 0.234 above the block's base and has scale 0.495.
        float size = random.m_188501_() * 0.33f;
        Vec3 position = new Vec3(pos.m_123341_() + random.m_188501_(),
                pos.m_123342_() + 0.1515f + size / 2f,
                pos.m_123343_() + random.m_188501_());
        sprite(new Sprite(Kind.SPARK, position,
                0.33f + size, 0.65f + random.m_188501_() * 0.1f,
                1f, 1f, 0f, 5 + random.m_188503_(5), random.m_188503_(3),
                random.m_188499_()));
    }

    public static void infusedOreHit(Level level, BlockPos pos, ShardType shard) {
        if (!prepare(level)) {
            return;
        }
        RandomSource random = level.f_46441_;
        // Unlike the chance gates elsewhere, this value is the number of sparkles itself: 3, 1 or
        // none.
        int chance = switch (Minecraft.m_91087_().f_91066_.m_231929_().m_231551_()) {
            case ALL -> 3;
            case DECREASED -> 1;
            case MINIMAL -> 0;
        };
        int tint = shard.tint();
        for (int i = 0; i < chance; i++) {
            Vec3 position = Vec3.m_82528_(pos).m_82520_(random.m_188501_(),
                    random.m_188501_(), random.m_188501_());
            // The tint is unpacked as 0xRRGGBB; for example 0xFF8000 gives red 1, green 128/255 ≈
            // 0.5, blue 0.
            sprite(new Sprite(Kind.SPARKLE, position, 1.75f,
                    ((tint >> 16) & 255) / 255f, ((tint >> 8) & 255) / 255f,
                    (tint & 255) / 255f, 0.1f, 3 + random.m_188503_(3),
                    0, false));
        }
    }

    public static void crystalSpark(Level level, BlockPos pos, ShardType shard) {
        if (!prepare(level)) {
            return;
        }
        RandomSource random = level.f_46441_;
        Vec3 position = Vec3.m_82528_(pos).m_82520_(0.3D + random.m_188501_() * 0.4D,
                0.3D + random.m_188501_() * 0.4D,
                0.3D + random.m_188501_() * 0.4D);
        float size = 0.2F + random.m_188501_() * 0.1F;
        int age = 5 + random.m_188503_(5);
        int frame = random.m_188503_(3);
        boolean flipped = random.m_188499_();
        // BALANCED is swapped for one of the first six ShardType constants, chosen per spark, so
        // this needs at least six constants; any other shard keeps its own tint.
        ShardType type = shard == ShardType.BALANCED ? ShardType.values()[
            random.m_188503_(6)] : shard;
        int tint = type.tint();
        sprite(new Sprite(Kind.SPARK, position, size,
            ((tint >> 16) & 255) / 255F, ((tint >> 8) & 255) / 255F,
            (tint & 255) / 255F, 0F, age, frame, flipped));
    }

    public static void silverwoodSparkle(Level level, BlockPos pos) {
        if (!prepare(level)) {
            return;
        }
        RandomSource random = level.f_46441_;
        // Scatters around the block centre by the difference of two draws on each axis.
        Vec3 position = Vec3.m_82512_(pos).m_82520_(
                random.m_188501_() - random.m_188501_(),
                random.m_188501_() - random.m_188501_(),
                random.m_188501_() - random.m_188501_());
        int chance = switch (Minecraft.m_91087_().f_91066_.m_231929_().m_231551_()) {
            case ALL -> 4;
            case DECREASED -> 2;
            case MINIMAL -> 0;
        };
        if (random.m_188503_(6) < chance) {
            sprite(new Sprite(Kind.SPARKLE, position,
                    (random.m_188501_() * 0.5f + 0.5f) * 4f, 0.2f,
                    0.5f + random.m_188501_() * 0.3f,
                    0.6f + random.m_188501_() * 0.3f, 0f, 18, 0, false));
        }
    }

    public static void manipulator(Level level, BlockPos pos) {
        if (!prepare(level)) {
            return;
        }
        RandomSource random = level.f_46441_;
        // Rises 0.75 above the block centre with a small jitter; row 0 means tick never moves it.
        Vec3 position = Vec3.m_82512_(pos).m_82520_(
                (random.m_188501_() - random.m_188501_()) * 0.3,
                0.75 + (random.m_188501_() - random.m_188501_()) * 0.3,
                (random.m_188501_() - random.m_188501_()) * 0.3);
        sprite(new Sprite(Kind.MANIPULATOR, position,
                0.7f + random.m_188501_() * 0.4f,
                0.5f + random.m_188501_() * 0.4f,
                1f - random.m_188501_() * 0.4f,
                1f - random.m_188501_() * 0.4f,
                0f, 6 + random.m_188503_(5), 0, false));
    }

    public static void arcEndpoint(
            Level level, Vec3 position, float red, float green, float blue) {
        if (!prepare(level)) {
            return;
        }
        // Added every call with no option check, for a fixed 6 ticks.
        sprite(new Sprite(Kind.SPARKLE, position,
                (level.f_46441_.m_188501_() * 0.5f + 0.5f) * 6f, red, green, blue,
                0f, 6, 0, false));
    }

    public static void blueSparkle(Level level, Vec3 position) {
        if (!prepare(level)) {
            return;
        }
        int chance = switch (Minecraft.m_91087_().f_91066_.m_231929_().m_231551_()) {
            case ALL -> 4;
            case DECREASED -> 2;
            case MINIMAL -> 0;
        };
        if (level.f_46441_.m_188503_(6) < chance) {
            sprite(new Sprite(Kind.SPARKLE, position,
                    (level.f_46441_.m_188501_() * 0.5f + 0.5f) * 3f, 0.2f,
                    0.2f, 0.7f + level.f_46441_.m_188501_() * 0.3f,
                    0.1f, 18, 0, false));
        }
    }

    public static void levitatorSparkle(Level level, Vec3 position) {
        if (!prepare(level)) {
            return;
        }
        int chance = switch (Minecraft.m_91087_().f_91066_.m_231929_().m_231551_()) {
            case ALL -> 4;
            case DECREASED -> 2;
            case MINIMAL -> 0;
        };
        if (level.f_46441_.m_188503_(6) < chance) {
            // The gravity of -0.3 makes tick push speedY upward, so these sparkles rise instead of
            // falling.
            sprite(new Sprite(Kind.SPARKLE, position,
                    level.f_46441_.m_188501_() * 0.5f + 0.5f, 0.2f,
                    0.7f + level.f_46441_.m_188501_() * 0.3f, 0.2f,
                    -0.3f, 18, 0, false));
        }
    }

    public static void followingSparkle(Level level, Vec3 position, int colorMode) {
        if (!prepare(level)) {
            return;
        }
        int chance = switch (Minecraft.m_91087_().f_91066_.m_231929_().m_231551_()) {
            case ALL -> 4;
            case DECREASED -> 2;
            case MINIMAL -> 0;
        };
        if (level.f_46441_.m_188503_(6) < chance) {
            float size = (level.f_46441_.m_188501_() * 0.5f + 0.5f) * 3f;
            float lively = 0.7f + level.f_46441_.m_188501_() * 0.3f;
            // Colour mode 2 puts the lively value in blue; any other mode puts it in green.
            sprite(new Sprite(Kind.SPARKLE, position, size, 0.2f,
                    colorMode == 2 ? 0.2f : lively, colorMode == 2 ? lively : 0.2f,
                    0f, 18, 0, false));
        }
    }

    public static void blockSparkle(Level level, BlockPos pos, int color) {
        // One base sparkle per call, so ALL gives two and DECREASED one.
        blockSparkle(level, pos, color, 1);
    }

    public static void blockSparkle(Level level, BlockPos pos, int color, int baseCount) {
        if (!prepare(level)) {
            return;
        }
        int count = switch (Minecraft.m_91087_().f_91066_.m_231929_().m_231551_()) {
            case ALL -> baseCount * 2;
            case DECREASED -> baseCount;
            case MINIMAL -> 0;
        };
        RandomSource random = level.f_46441_;
        for (int i = 0; i < count; i++) {
            // The colour -9999 means a random tint per channel, each at least 0.33; any other
            // value is unpacked as 0xRRGGBB.
            float red = color == -9999
                    ? 0.33f + random.m_188501_() * 0.67f : ((color >> 16) & 255) / 255f;
            float green = color == -9999
                    ? 0.33f + random.m_188501_() * 0.67f : ((color >> 8) & 255) / 255f;
            float blue = color == -9999
                    ? 0.33f + random.m_188501_() * 0.67f : (color & 255) / 255f;
            Vec3 position = Vec3.m_82528_(pos).m_82520_(
                    -0.1 + random.m_188501_() * 1.2,
                    -0.1 + random.m_188501_() * 1.2,
                    -0.1 + random.m_188501_() * 1.2);
            double velocity = random.m_188501_() * 0.02;
            // Up to 0.2 of jitter each way can leave a channel outside 0..1; quad clamps it when
            // drawing.
            red += -0.2f + random.m_188501_() * 0.4f;
            green += -0.2f + random.m_188501_() * 0.4f;
            blue += -0.2f + random.m_188501_() * 0.4f;
            // The locals cross over: the random age becomes the hidden lead-in (sprite.delay) and
            // delay the visible span, with lifetime their sum. For example delay 7 and age 4 give
            // lifetime 11, hidden for ages 0-3 and shown for 4-10.
            int delay = 5 + random.m_188503_(8);
            int age = random.m_188503_(10);
            // Row 1 marks the sprite for the upward drift in tick and the brighter 0.9 alpha in
            // render.
            Sprite sprite = new Sprite(Kind.MANIPULATOR, position,
                    0.7f + random.m_188501_() * 0.4f,
                    red, green, blue, 0f, delay + age, 1, false);
            // Set after construction because the constructor takes neither; tick then damps this
            // speed by 0.98 per tick.
            sprite.speedY = velocity;
            sprite.delay = age;
            sprite(sprite);
        }
    }

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        // Also clears currentLevel so the next level always starts fresh, even if it is the same
        // object.
        BOLTS.clear();
        SPRITES.clear();
        currentLevel = null;
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        Minecraft minecraft = Minecraft.m_91087_();
        // Runs once per tick in the START phase and does nothing when there is no matching level
        // or minecraft.m_91104_() is true, so effects freeze instead of aging.
        if (event.phase != TickEvent.Phase.START || !prepare(minecraft.f_91073_)
                || minecraft.m_91104_()) {
            return;
        }
        // Each list advances first and is pruned after, so an entry reaching its end this tick is
        // never drawn again. Sprites go once age reaches lifetime, so a 31-tick sprite shows ages
        // 0 through 30.
        BOLTS.forEach(LightningGeometry::tick);
        BOLTS.removeIf(LightningGeometry::expired);
        SPRITES.forEach(Sprite::tick);
        SPRITES.removeIf(sprite -> sprite.age >= sprite.lifetime);
    }

    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES
                || !prepare(minecraft.f_91073_)) {
            return;
        }
        PoseStack pose = event.getPoseStack();
        // Everything is drawn relative to the camera position, which is subtracted from each world
        // point.
        Vec3 camera = event.getCamera().m_90583_();
        MultiBufferSource.BufferSource buffer = minecraft.m_91269_().m_110104_();
        // Rotating the unit Z vector by the camera orientation gives the view axis that edge.join
        // uses to set each bolt edge's sideways width.
        Vector3f cameraAxis = new Vector3f(0f, 0f, 1f).rotate(event.getCamera().m_253121_());
        Vec3 axis = new Vec3(cameraAxis.x(), cameraAxis.y(), cameraAxis.z());
        // Two passes over the same bolts: pass 0 uses the first texture at low alpha fading to 0,
        // pass 1 the second at alpha fading only to half. At half life that is 0.2 and 0.75.
        for (int pass = 0; pass < 2; pass++) {
            RenderType type = TCRenderTypes.runes(BOLT_TEXTURES[pass]);
            VertexConsumer consumer = buffer.m_6299_(type);
            for (LightningGeometry bolt : BOLTS) {
                // Bolts whose origin is more than 100 blocks from the camera are skipped, or 50
                // when Minecraft.m_91405_() is false, compared in squared distance.
                double allowed = Minecraft.m_91405_() ? 100 : 50;
                if (bolt.origin.m_82557_(camera) > allowed * allowed) {
                    continue;
                }
                float life = (float) Math.max(0, bolt.age) / bolt.lifetime;
                float alpha = pass == 0 ? (1f - life) * 0.4f : 1f - life * 0.5f;
                // Only edges whose progress is within the visible count are drawn, so the bolt
                // appears to grow along its path.
                int visible = bolt.visibleSegments(event.getPartialTick());
                for (LightningGeometry.Edge edge : bolt.edges) {
                    if (edge.progress > visible) {
                        continue;
                    }
                    // Width grows with distance so far bolts stay visible and scales with the
                    // edge's brightness. At 5 blocks with brightness 1 a normal bolt is 0.125 * 2
                    // * 1 = 0.25 wide, a node bolt 0.06.
                    float width = (bolt.nodeColor ? 0.03f : 0.125f)
                            * ((float) edge.start().m_82554_(camera) / 5f + 1f)
                            * (1f + edge.brightness) / 2f;
                    Vec3 first = edge.join(true, axis, width);
                    Vec3 second = edge.join(false, axis, width);
                    Vec3 start = edge.start().m_82546_(camera);
                    Vec3 end = edge.end().m_82546_(camera);
                    line(consumer, pose.m_85850_().m_252922_(), start, end,
                            first, second, 0.5f, 0.5f,
                            alpha * edge.brightness, pass, bolt.nodeColor);
                    // Open ends of the chain get a tapered cap one width long, with the texture
                    // running to 0 at the tip, so the bolt does not end in a flat cut.
                    if (edge.next == null) {
                        line(consumer, pose.m_85850_().m_252922_(), end,
                                end.m_82549_(edge.direction().m_82541_().m_82490_(width)),
                                second, second, 0.5f, 0f,
                                alpha * edge.brightness, pass, bolt.nodeColor);
                    }
                    if (edge.previous == null) {
                        Vec3 cap = start.m_82546_(edge.direction().m_82541_().m_82490_(width));
                        line(consumer, pose.m_85850_().m_252922_(), cap, start, first, first,
                                0f, 0.5f, alpha * edge.brightness, pass, bolt.nodeColor);
                    }
                }
            }
            // Flushes this pass's texture before switching, so the two passes layer in order.
            buffer.m_109912_(type);
        }
        for (Kind kind : Kind.values()) {
            // Every kind walks the full sprite list and draws only its own sprites, which keeps
            // all sprites of one kind in a single batch with one texture.
            RenderType type = kind == Kind.BURST
                    ? TCRenderTypes.softParticles(NODES)
                    : TCRenderTypes.runes(kind == Kind.SPARK ? SPARKS : PARTICLES);
            VertexConsumer consumer = buffer.m_6299_(type);
            for (Sprite sprite : SPRITES) {
                // Sprites still in their delay lead-in are skipped but keep ageing.
                if (sprite.kind != kind || sprite.age < sprite.delay) {
                    continue;
                }
                // Interpolates between last and current tick positions by the partial tick for
                // smooth motion.
                Vec3 position = sprite.previous.m_165921_(sprite.position, event.getPartialTick())
                        .m_82546_(camera);
                pose.m_85836_();
                pose.m_85837_(position.f_82479_, position.f_82480_, position.f_82481_);
                // Applying the camera orientation makes each quad face the viewer.
                pose.m_252781_(event.getCamera().m_253121_());
                float u;
                float v;
                float size;
                float half = sprite.scale;
                if (kind == Kind.BURST) {
                    // BURST steps through 32 frames of 1/32 along the bottom row, one per tick.
                    u = sprite.age / 32f;
                    v = 0.96875f;
                    size = 0.03125f;
                } else if (kind == Kind.WISP) {
                    u = 0f;
                    v = 0.875f;
                    size = 0.125f;
                    // Integer lifetime / 2 sets the peak. With lifetime 40, ages 10 and 30 both
                    // give a factor of 0.25, growing to 0.5 at age 20 and back.
                    float pulse = (float) sprite.age / (sprite.lifetime / 2);
                    half *= 0.5f * Math.max(0f, pulse > 1f ? 2f - pulse : pulse);
                } else if (kind == Kind.MANIPULATOR) {
                    // Nine frames over the lifetime, capped at frame 8. Lifetime 8 at age 4 gives
                    // (int)4.5 = 4, so u = 0.25.
                    u = Math.min(8, (int) (sprite.age * 9f / sprite.lifetime)) / 16f;
                    v = 0.4375f;
                    size = 0.0624375f;
                    half *= 0.1f;
                } else if (kind == Kind.SPARK) {
                    // Seven frames along the row chosen when the spark was made.
                    u = (int) (sprite.age * 7f / sprite.lifetime) / 8f;
                    v = sprite.row / 8f;
                    size = 0.125f;
                } else {
                    // The default SPARKLE frame changes every 6 ticks through 4 frames, and the
                    // size shrinks linearly toward 0.1 / lifetime on its last tick.
                    u = sprite.age / 6 % 4 / 16f;
                    v = 0.25f;
                    size = 0.0624375f;
                    half *= 0.1f * (sprite.lifetime - sprite.age + 1)
                            / sprite.lifetime;
                }
                // SPARK and MANIPULATOR take the block light at their position; the rest use 240.
                int light = kind == Kind.SPARK || kind == Kind.MANIPULATOR
                        ? LevelRenderer.m_109541_(
                                minecraft.f_91073_,
                                net.minecraft.core.BlockPos.m_274446_(
                                        sprite.position))
                        : 240;
                // A flipped sprite swaps its U bounds, mirroring the frame horizontally.
                quad(consumer, pose.m_85850_().m_252922_(), half,
                        sprite.flip ? u + size : u, v,
                        sprite.flip ? u : u + size, v + size,
                        sprite.red, sprite.green, sprite.blue,
                        kind == Kind.WISP ? 0.5f
                                : kind == Kind.SPARK ? 0.8f
                                : kind == Kind.MANIPULATOR
                                        ? (sprite.row == 1 ? 0.9f : 0.8f)
                                        * (sprite.age > 1
                                        && sprite.age < sprite.lifetime - 1
                                        ? 1f : 0.5f)
                                        : 1f, light);
                pose.m_85849_();
            }
            buffer.m_109912_(type);
        }
    }

    private static void line(VertexConsumer consumer, Matrix4f pose, Vec3 start, Vec3 end,
            Vec3 widthStart, Vec3 widthEnd, float u0, float u1, float alpha, int pass,
            boolean infusion) {
        // Emits one four-vertex quad: the segment widened by the given offsets at each end, with U
        // running from u0 to u1 and V from 0 to 1 across the width.
        vertex(consumer, pose, end.m_82546_(widthEnd), u1, 0f, alpha, pass, infusion);
        vertex(consumer, pose, start.m_82546_(widthStart), u0, 0f, alpha, pass, infusion);
        vertex(consumer, pose, start.m_82549_(widthStart), u0, 1f, alpha, pass, infusion);
        vertex(consumer, pose, end.m_82549_(widthEnd), u1, 1f, alpha, pass, infusion);
    }

    private static void vertex(VertexConsumer consumer, Matrix4f pose, Vec3 point, float u,
            float v, float alpha, int pass, boolean infusion) {
        // Node bolts are purple (0.6, 0.3, 0.6 then 1, 0.6, 1); others are blue (0.1, 0.1, 0.6
        // then 0.1, 0.1, 1). Both use the fixed packed light 15728880.
        float red = infusion ? (pass == 0 ? 0.6f : 1f) : 0.1f;
        float green = infusion ? (pass == 0 ? 0.3f : 0.6f) : 0.1f;
        float blue = pass == 0 ? 0.6f : 1f;
        consumer.m_252986_(pose, (float) point.f_82479_, (float) point.f_82480_, (float) point.f_82481_)
                .m_85950_(red, green, blue, alpha)
                .m_7421_(u, v)
                .m_85969_(15728880)
                .m_5752_();
    }

    static void quad(VertexConsumer consumer, Matrix4f pose, float half,
            float minU, float minV, float maxU, float maxV,
            float red, float green, float blue, float alpha, int light) {
        // Clamps every channel into 0..1 so jittered colours stay valid.
        red = Mth.m_14036_(red, 0f, 1f);
        green = Mth.m_14036_(green, 0f, 1f);
        blue = Mth.m_14036_(blue, 0f, 1f);
        alpha = Mth.m_14036_(alpha, 0f, 1f);
        // Corners run in a fixed order around a square of side 2 * half centred on the pose
        // origin. The U and V corners are mirrored against position, with -half, -half taking
        // maxU, maxV.
        consumer.m_252986_(pose, -half, -half, 0f).m_85950_(red, green, blue, alpha)
                .m_7421_(maxU, maxV).m_85969_(light).m_5752_();
        consumer.m_252986_(pose, -half, half, 0f).m_85950_(red, green, blue, alpha)
                .m_7421_(maxU, minV).m_85969_(light).m_5752_();
        consumer.m_252986_(pose, half, half, 0f).m_85950_(red, green, blue, alpha)
                .m_7421_(minU, minV).m_85969_(light).m_5752_();
        consumer.m_252986_(pose, half, -half, 0f).m_85950_(red, green, blue, alpha)
                .m_7421_(minU, maxV).m_85969_(light).m_5752_();
    }

    /**
     * A single billboard particle. Its kind, look and lifetime are fixed at creation, while
     * position, speed and age change each tick.
     */
    private static class Sprite {

        final Kind kind;
        final float scale;
        final float red;
        final float green;
        final float blue;
        final float gravity;
        final int lifetime;
        /**
         * For SPARK the frame row; for MANIPULATOR, row 1 switches on drift and the brighter
         * alpha.
         */
        final int row;
        final boolean flip;
        Vec3 position;
        /**
         * Last tick's position, used by render to interpolate.
         */
        Vec3 previous;
        double speedY;
        int age;
        /**
         * Ages before this are not drawn; it stays 0 unless set after construction.
         */
        int delay;

        Sprite(Kind kind, Vec3 position, float scale, float red, float green, float blue,
                float gravity, int lifetime, int row, boolean flip) {
            this.kind = kind;
            this.position = position;
            this.previous = position;
            this.scale = scale;
            this.red = red;
            this.green = green;
            this.blue = blue;
            this.gravity = gravity;
            this.lifetime = lifetime;
            this.row = row;
            this.flip = flip;
        }

        void tick() {
            // previous is saved before any move so render interpolates across this step.
            previous = position;
            age++;
            if (kind == Kind.SPARKLE) {
                // Example with gravity 0.1 from rest: speedY becomes -0.004, the sprite drops
                // 0.004, then speedY is damped to about -0.00363.
                speedY -= 0.04 * gravity;
                position = position.m_82520_(0, speedY, 0);
                speedY *= 0.908f;
            }
            if (kind == Kind.MANIPULATOR && row == 1) {
                position = position.m_82520_(0, speedY, 0);
                speedY *= 0.98;
            }
        }
    }

    public static void wispBirth(net.minecraft.world.level.Level level, Vec3 position) {
        if (!prepare(level)) {
            return;
        }
        // Same burst as the packet default but without a packet scale: a draw of 0.5 gives 1.5.
        float scale = (level.f_46441_.m_188501_() * 0.5f + 0.5f) * 2f;
        sprite(new Sprite(Kind.BURST, position, scale, 1f, 1f, 1f,
                0f, 31, 0, false));
    }

    public static void wispMote(net.minecraft.world.level.Level level, Vec3 position, int tint) {
        if (!prepare(level)) {
            return;
        }
        net.minecraft.world.entity.Entity player = Minecraft.m_91087_().m_91288_();
        // The cutoff is 50 blocks, or 25 when Minecraft.m_91405_() is false, measured from the
        // camera entity by squared distance; with no camera entity the mote is skipped.
        int range = Minecraft.m_91405_() ? 50 : 25;
        if (player == null || player.m_20238_(position) > range * range) {
            return;
        }
        // A tint whose red byte is 0 is drawn with red 1, so 0x00FF00 gives (1, 1, 0).
        float red = (tint >> 16 & 255) / 255f;
        sprite(new Sprite(Kind.WISP, position,
                (level.f_46441_.m_188501_() * 0.5f + 0.5f) * 0.2f,
                red == 0f ? 1f : red, (tint >> 8 & 255) / 255f, (tint & 255) / 255f,
                0f, (int) (36 / (level.f_46441_.m_188500_() * 0.3d + 0.7d)),
                0, false));
    }
}
