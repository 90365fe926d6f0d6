/*
 * Spawns and draws client-side effects each time a live monster in a client level ticks, styled by
 * its champion kind. Infested champions hand fragment particles to the game's particle engine, and
 * bold champions emit through EldritchSparkParticles. Every other handled kind adds a Mote to a
 * static list, which this class advances at the end of each client tick. It draws the whole list
 * itself after the particle stage, in one batch. The list and the remembered level are shared by
 * all three handlers. Both the spawn and tick handlers empty the list whenever the level differs
 * from the remembered one, so motes never outlive their world.
 */
package vellenix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import vellenix.content.ChampionMobs;

/**
 * Client particle effects for living champion mobs.  Motes are ticked and drawn here
 * from frames of the particle sheet; capped at 2000 and cleared when the level changes.
 */
@Mod.EventBusSubscriber(modid = "thaumcraft", value = Dist.CLIENT)
public class ChampionParticles {

    private static final ResourceLocation ATLAS = ResourceLocation.parse("thaumcraft:textures/misc/particles.png");
    /**
     * Oldest first: living appends, tick advances and prunes, render draws.
     */
    private static final ArrayList<Mote> MOTES = new ArrayList<>();
    /**
     * The level the listed motes belong to; null when no level is loaded.
     */
    private static ClientLevel current;

    @SubscribeEvent
    public static void living(LivingEvent.LivingTickEvent event) {
        // Only live monsters in a client level continue; every other entity returns at once.
        if (!(event.getEntity() instanceof Monster mob) || !(mob.m_9236_() instanceof ClientLevel level) || !mob.m_6084_()) {
            return;
        }
        // Non-champions have no kind and get no effect.
        ChampionMobs.Kind kind = ChampionMobs.kind(mob);
        if (kind == null) return;
        RandomSource r = level.f_46441_;
        // Infested champions spawn one fragment on about half their ticks, at mid-height of the
        // mob, through the engine rather than the mote list.
        if (kind == ChampionMobs.Kind.INFESTED) {
            if (r.m_188499_()) {
                Minecraft.m_91087_().f_91061_.m_107344_(new InfestedFragment(level, mob.m_20185_(),
                        mob.m_20186_() + mob.m_20206_() * 0.5D, mob.m_20189_()));
            }
            return;
        }
        // Per-kind throttle: armored spawns on 1 tick in 4, mighty on about 30%, vampiric on about
        // 20%, fiery on every tick and the rest on about half.
        boolean skip = switch (kind) {
            case ARMORED -> r.m_188503_(4) != 0;
            case MIGHTY -> r.m_188501_() > 0.3F;
            case VAMPIRIC -> r.m_188501_() > 0.2F;
            case FIERY -> false;
            default -> r.m_188499_();
        };
        if (skip) return;
        // A random point in the mob's box: x and z from the low corner plus up to its width, y
        // from its bottom plus up to its height. Bold champions only reach the lower third, so a
        // mob 1.95 tall gives y up to 0.65 above its feet.
        double x = mob.m_20191_().f_82288_ + r.m_188501_() * mob.m_20205_();
        double z = mob.m_20191_().f_82290_ + r.m_188501_() * mob.m_20205_();
        double y = mob.m_20191_().f_82289_ + r.m_188501_() * mob.m_20206_() / (kind == ChampionMobs.Kind.BOLD ? 3 : 1);
        if (kind == ChampionMobs.Kind.BOLD) {
            EldritchSparkParticles.emit(level, x, y, z, 0.2F, 0.3F - r.m_188501_() * 0.1F, 0F,
                    0.8F + r.m_188501_() * 0.2F, 1F);
            return;
        }
        // Defaults that the cases may override: one tick per frame, no vertical drift and a
        // play-once animation.
        int interval = 1;
        int frame;
        int frames;
        float red;
        float green;
        float blue;
        float alpha;
        int life;
        float size;
        double velocity = 0.0D;
        boolean loop = false;
        switch (kind) {
            case ARMORED -> {
                frame = 112;
                frames = 9;
                red = 0.9F; green = 0.9F; blue = 0.9F + r.m_188501_() * 0.1F; alpha = 0.7F;
                life = 5 + r.m_188503_(4); size = 0.6F + r.m_188501_() * 0.2F;
            }
            case MIGHTY -> {
                // Picks one of four three-frame strips starting at 176, 179, 182 or 185.
                frame = 176 + r.m_188503_(4) * 3;
                frames = 3;
                red = 0.8F + r.m_188501_() * 0.2F; green = 0.8F + r.m_188501_() * 0.2F;
                blue = 0.8F + r.m_188501_() * 0.2F; alpha = 0.7F;
                life = 4 + r.m_188503_(3); size = 1.0F + r.m_188501_() * 0.3F;
            }
            case VAMPIRIC -> {
                frame = 147;
                frames = 4;
                red = 0.9F + r.m_188501_() * 0.1F; blue = 0F; green = 0F; alpha = 0.9F;
                life = 8 + r.m_188503_(4); size = 0.5F + r.m_188501_() * 0.2F;
            }
            case FIERY -> {
                frame = 160;
                frames = 10;
                red = 0.9F + r.m_188501_() * 0.1F; blue = 1F; green = 1F; alpha = 0.7F;
                life = 8 + r.m_188503_(4); size = 0.7F + r.m_188501_() * 0.2F;
                velocity = 0.03D;
            }
            case SPINED -> {
                frame = 176 + r.m_188503_(4) * 3;
                frames = 3;
                red = 0.5F + r.m_188501_() * 0.2F; green = 0.1F + r.m_188501_() * 0.2F;
                blue = 0.1F + r.m_188501_() * 0.2F; alpha = 0.7F;
                life = 3; size = 1.2F + r.m_188501_() * 0.3F;
            }
            case GRIM -> {
                frame = 160;
                frames = 10;
                red = r.m_188501_() * 0.2F; green = r.m_188501_() * 0.2F; blue = r.m_188501_() * 0.2F;
                alpha = 0.8F; life = 8 + r.m_188503_(4); size = 0.6F + r.m_188501_() * 0.4F;
                velocity = -0.02D;
            }
            case WARDED -> {
                frame = 21;
                frames = 4;
                loop = true;
                red = 0.5F + r.m_188501_() * 0.1F; green = 0.5F + r.m_188501_() * 0.1F; blue = 0.5F + r.m_188501_() * 0.1F;
                alpha = 0.6F; life = 4 + r.m_188503_(4); size = 0.8F + r.m_188501_() * 0.3F;
            }
            case WARP -> {
                frame = 72;
                frames = 8;
                loop = true;
                red = 0.8F + r.m_188501_() * 0.2F; green = 0F; blue = 0.9F + r.m_188501_() * 0.1F;
                alpha = 0.7F; life = 10 + r.m_188503_(4); size = 0.6F + r.m_188501_() * 0.4F;
            }
            case UNDYING -> {
                frame = 21;
                frames = 4;
                loop = true;
                red = 0.1F + r.m_188501_() * 0.1F; green = 0.8F + r.m_188501_() * 0.2F; blue = 0.1F + r.m_188501_() * 0.1F;
                alpha = 0.9F; life = 4 + r.m_188503_(4); size = 0.5F + r.m_188501_() * 0.2F;
                velocity = 0.03D;
            }
            case SICKLY -> {
                frame = 1;
                frames = 4;
                interval = 2;
                red = 0.2F; green = 0.6F + r.m_188501_() * 0.1F; blue = 0.2F + r.m_188501_() * 0.1F; alpha = 0.5F;
                life = 5 + r.m_188503_(4); size = 0.9F + r.m_188501_() * 0.3F;
                velocity = -0.02D;
            }
            case VENOMOUS -> {
                frame = 147;
                frames = 4;
                red = 0.2F; green = 0.6F + r.m_188501_() * 0.1F; blue = 0.2F + r.m_188501_() * 0.1F; alpha = 0.7F;
                life = 8 + r.m_188503_(4); size = 0.5F + r.m_188501_() * 0.2F;
                velocity = 0.02D;
            }
            // Any other kind adds nothing.
            default -> {
                return;
            }
        }
        // Resets the list when the level changed since the last spawn, so an earlier world's motes
        // are never ticked in the new one.
        if (current != level) {
            MOTES.clear();
            current = level;
        }
        // Caps the list at 2000 by dropping the oldest first; removing index 0 shifts every
        // remaining element.
        if (MOTES.size() >= 2000) MOTES.remove(0);
        MOTES.add(new Mote(level, x, y, z, velocity, red, green, blue, alpha, size, frame, frames, interval, life, loop));
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        // Runs once per client tick, only in the end phase.
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        // Leaving or switching worlds clears the motes and records the new level, which may be
        // null.
        if (current != mc.f_91073_) {
            MOTES.clear();
            current = mc.f_91073_;
        }
        // While paused or with no level, motes keep their age and are neither moved nor removed.
        if (current == null || mc.m_91104_()) return;
        // Every mote advances first, and expired ones are dropped afterwards; removing from an
        // ArrayList inside forEach would throw.
        MOTES.forEach(Mote::m_5989_);
        MOTES.removeIf(mote -> !mote.m_107276_());
    }

    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        // Draws only at the after-particles stage and only while a level is recorded.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES || current == null) return;
        // All motes write to one consumer with the soft-particle type from TCRenderTypes, and that
        // type's batch is ended right after, so they show this frame.
        MultiBufferSource.BufferSource buffers = Minecraft.m_91087_().m_91269_().m_110104_();
        RenderType type = TCRenderTypes.softParticles(ATLAS);
        VertexConsumer out = buffers.m_6299_(type);
        MOTES.forEach(mote -> mote.renderWorld(out, event.getCamera(), event.getPartialTick(), event.getPoseStack()));
        buffers.m_109912_(type);
    }

    /**
     * A camera-facing, animated sprite from the 16x16 frame grid of the particle atlas.
     */
    private static class Mote extends Particle {
        /**
         * size is scaled by 0.1 when drawn; start is the first frame's index on the 16x16 grid;
         * interval is ticks per frame, used only when looping.
         */
        final float size;
        final int start;
        final int frames;
        final int interval;
        final boolean loop;

        Mote(ClientLevel level, double x, double y, double z, double dy, float r, float g, float b,
                float alpha, float size, int start, int frames, int interval, int life, boolean loop) {
            super(level, x, y, z);
            f_107219_ = false;
            m_107250_(0.1F, 0.1F);
            f_107216_ = dy;
            f_107227_ = r;
            f_107228_ = g;
            f_107229_ = b;
            f_107230_ = alpha;
            this.size = size;
            this.start = start;
            this.frames = frames;
            this.interval = interval;
            // life is the age at which the mote expires.
            f_107225_ = life;
            this.loop = loop;
        }

        @Override
        public void m_5989_() {
            // Keeps the current position as the previous one, for interpolation in renderWorld.
            f_107209_ = f_107212_;
            f_107210_ = f_107213_;
            f_107211_ = f_107214_;
            // The check uses the age before it increments. With life 3, the mote moves on three
            // ticks and is removed on the fourth.
            if (f_107224_++ >= f_107225_) {
                m_107274_();
                return;
            }
            // Moves only vertically, then damps the speed by 2% per tick: 0.03 becomes 0.0294
            // after one tick.
            m_6257_(0.0D, f_107216_, 0.0D);
            f_107216_ *= 0.98D;
        }

        @Override
        public ParticleRenderType m_7556_() {
            return ParticleRenderType.f_107433_;
        }

        @Override
        public void m_5744_(VertexConsumer out, Camera camera, float partial) {
            // The engine path uses a fresh pose stack; ChampionParticles.render calls renderWorld
            // with the stage's pose instead.
            renderWorld(out, camera, partial, new PoseStack());
        }

        void renderWorld(VertexConsumer out, Camera camera, float partial, PoseStack worldView) {
            PoseStack pose = WorldEffectPose.copy(worldView);
            Vec3 view = camera.m_90583_();
            // Offset from camera to mote; only y is interpolated by the partial tick, since motes
            // move only vertically.
            pose.m_85837_(
                    f_107212_ - view.f_82479_,
                    Mth.m_14139_(partial, f_107210_, f_107213_) - view.f_82480_,
                    f_107214_ - view.f_82481_);
            // Turns the quad by the camera's rotation so it faces the viewer.
            pose.m_252781_(camera.m_253121_());
            // Looping motes cycle by age/interval modulo frames. Play-once motes spread their
            // frames over the lifetime, clamped to the last. For example, frames 10, life 8 and
            // age 4 give min(40/8, 9) = 5.
            int index = start + (loop ? f_107224_ / interval % frames
                    : (int) Math.min((float) (frames * f_107224_) / f_107225_, frames - 1));
            // Index to grid cell: 147 is column 3, row 9, so u0 is 3/16 and v0 is 9/16.
            float u0 = (index % 16) / 16F;
            float v0 = (index / 16) / 16F;
            // Ages 0 and 1 and life-1 onward draw at half alpha. With life 3 no age qualifies for
            // full alpha, so spined motes always draw at half.
            float opacity = f_107224_ > 1 && f_107224_ < f_107225_ - 1 ? f_107230_ : f_107230_ / 2F;
            ClientFocusEffects.quad(out, pose.m_85850_().m_252922_(), size * 0.1F, u0, v0,
                    u0 + 0.062_437_5F, v0 + 0.062_437_5F, f_107227_, f_107228_, f_107229_, opacity, m_6355_(partial));
        }
    }

    /**
     * A small, fading, purple-tinted piece of an item sprite for infested champions.
     */
    private static class InfestedFragment extends TextureSheetParticle {
        /**
         * u and v lie in [0, 3), so each picks a 4-unit window at 0 to 12 out of the sprite's 16,
         * kept fully inside it.
         */
        private final float u;
        private final float v;

        InfestedFragment(ClientLevel level, double x, double y, double z) {
            super(level, x, y, z, 0.0D, 0.0D, 0.0D);
            m_108337_(Minecraft.m_91087_().m_91291_().m_115103_()
                    .m_109406_(new ItemStack(Items.f_42518_)).m_6160_());
            this.u = f_107223_.m_188501_() * 3F;
            this.v = f_107223_.m_188501_() * 3F;
            f_107227_ = 0.7F;
            f_107228_ = 0F;
            f_107229_ = 1F;
            f_107230_ = 0.4F;
            f_107226_ = 1F;
            f_107663_ *= 0.5F;
            // Lifetime is 66 divided by a factor in [0.1, 1.0): a roll of 0 gives 660 ticks, 0.5
            // gives 120, and rolls near 1 give about 66.
            f_107225_ = (int) (66F / (level.f_46441_.m_188501_() * 0.9F + 0.1F));
        }

        @Override
        public ParticleRenderType m_7556_() {
            return ParticleRenderType.f_107429_;
        }

        @Override
        protected float m_5970_() {
            return f_108321_.m_118367_(u * 4F);
        }

        @Override
        protected float m_5952_() {
            return f_108321_.m_118367_((u + 1F) * 4F);
        }

        @Override
        protected float m_5951_() {
            return f_108321_.m_118393_(v * 4F);
        }

        @Override
        protected float m_5950_() {
            return f_108321_.m_118393_((v + 1F) * 4F);
        }

        @Override
        public float m_5902_(float partial) {
            // Shrinks linearly with age: full at age 0, half at half-life, near 0 at the end.
            return f_107663_ * (1F - f_107224_ / (float) f_107225_);
        }

        @Override
        public void m_5744_(VertexConsumer out, Camera camera, float partial) {
            // Alpha fades the same way from 0.4 and is set just before each draw, so the base
            // render uses it.
            f_107230_ = 0.4F * (1F - f_107224_ / (float) f_107225_);
            super.m_5744_(out, camera, partial);
        }
    }

    /**
     * Only static handlers and state; never instantiated.
     */
    private ChampionParticles() {
    }
}
