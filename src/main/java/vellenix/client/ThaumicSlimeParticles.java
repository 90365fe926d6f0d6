/*
 * Spawns client-only particles around an entity. The three static helpers scatter `Fragment`
 * particles at random angles and radii, and each returns at once when the entity's level is not a
 * `ClientLevel`. `tentacleArise` also adds terrain particles of the block under the entity. Each
 * `Fragment` takes its sprite from an item's model, shows a random sub-window of it, and shrinks
 * and fades linearly over a random lifetime.
 */
package vellenix.client;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.TerrainParticle;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockState;

public class ThaumicSlimeParticles {
    private ThaumicSlimeParticles() {
    }

    /**
     * Places each particle at a radius of 0.5 to 1 block at a random height within the entity,
     * using the spore tint.
     */
    public static void sploosh(Entity entity, int count) {
        if (!(entity.m_9236_() instanceof final ClientLevel level)) return;
        for (int i = 0; i < count; i++) {
            final float angle = level.f_46441_.m_188501_() * 2 * (float) Math.PI;
            final float length = .5f + .5f * level.f_46441_.m_188501_();
            Minecraft.m_91087_().f_91061_.m_107344_(new Fragment(level, entity.m_20185_() + Math.sin(angle) * length, entity.m_20186_() + level.f_46441_.m_188501_() * entity.m_20206_(), entity.m_20189_() + Math.cos(angle) * length, true));
        }
    }

    public static void spawn(Entity entity, int size, int count) {
        if (!(entity.m_9236_() instanceof final ClientLevel level)) return;
        for (int i = 0; i < count; i++) {
            final float angle = level.f_46441_.m_188501_() * 2 * (float) Math.PI;
            // The radius scales with size: size 4 gives (0.5..1)*4*0.5 = 1 to 2 blocks, at the
            // middle height of the bounding box.
            final float length = (.5f + .5f * level.f_46441_.m_188501_()) * size * .5f;
            Minecraft.m_91087_().f_91061_.m_107344_(new Fragment(level, entity.m_20185_() + Math.sin(angle) * length, (entity.m_20191_().f_82289_ + entity.m_20191_().f_82292_) / 2, entity.m_20189_() + Math.cos(angle) * length));
        }
    }

    public static void tentacleArise(Entity entity) {
        if (!(entity.m_9236_() instanceof final ClientLevel level)) return;
        final BlockPos below = entity.m_20183_().m_7495_();
        final BlockState state = level.m_8055_(below);
        final float height = entity.m_20206_();
        // Runs height*2 times: a height of 1.5 gives iterations 0, 1 and 2. The angle spans
        // π*height, so it covers a full circle only at height 2.
        for (int i = 0; i < height * 2; i++) {
            float angle = level.f_46441_.m_188501_() * (float) Math.PI * height;
            float length = height * .25f * (.5f + .5f * level.f_46441_.m_188501_());
            Minecraft.m_91087_().f_91061_.m_107344_(new Fragment(level, entity.m_20185_() + Math.sin(angle) * length, entity.m_20186_(), entity.m_20189_() + Math.cos(angle) * length, 2));
            // When this test on the block state below is true, only the fragment is added for this
            // iteration.
            if (state.m_60795_()) continue;
            angle = level.f_46441_.m_188501_() * (float) Math.PI * height;
            length = height * .25f * (.5f + .5f * level.f_46441_.m_188501_());
            final TerrainParticle particle = new TerrainParticle(level, entity.m_20185_() + Math.sin(angle) * length, entity.m_20186_(), entity.m_20189_() + Math.cos(angle) * length, 0, 0, 0, state, below);
            Minecraft.m_91087_().f_91061_.m_107344_(particle);
        }
    }

    /**
     * Particle colour, alpha, size and lifetime are set once in the constructor; size and alpha
     * then fall off with age.
     */
    private static class Fragment extends TextureSheetParticle {
        private final float u, v;
        private final float initialAlpha;

        Fragment(ClientLevel level, double x, double y, double z) {
            this(level, x, y, z, false);
        }

        Fragment(ClientLevel level, double x, double y, double z, boolean spore) {
            this(level, x, y, z, spore ? 1 : 0);
        }

        /**
         * Type 0 is the default tint, 1 is the spore tint and 2 is the tentacle tint. The base
         * alpha saved here is the starting point for the fade.
         */
        Fragment(ClientLevel level, double x, double y, double z, int type) {
            super(level, x, y, z, 0, 0, 0);
            m_108337_(Minecraft.m_91087_().m_91291_().m_115103_().m_109406_(new ItemStack(Items.f_42518_)).m_6160_());
            // u and v lie in [0,3). The texture methods map them to a window from u*4 to (u+1)*4,
            // so each particle shows a different piece of the sprite.
            u = f_107223_.m_188501_() * 3;
            v = f_107223_.m_188501_() * 3;
            f_107227_ = .7F;
            f_107228_ = 0;
            f_107229_ = 1;
            f_107230_ = .4F;
            f_107226_ = 1;
            f_107663_ *= .5;
            if (type == 1) {
                // A coin flip picks one of two spore tints, each with its own alpha.
                boolean alt = level.f_46441_.m_188499_();
                f_107227_ = alt ? .6F : .3F;
                f_107229_ = .3F;
                f_107230_ = alt ? .4F : .6F;
            }
            if (type == 2) {
                f_107227_ = .4F;
                f_107229_ = .4F;
                f_107230_ = .5F;
            }
            initialAlpha = f_107230_;
            // Lifetime is 66/(r*0.9+0.1) for r in [0,1): from 660 ticks when r is 0 down to just
            // over 66 ticks as r nears 1.
            f_107225_ = (int) (66 / (level.f_46441_.m_188501_() * .9f + .1f));
        }

        public ParticleRenderType m_7556_() {
            return ParticleRenderType.f_107429_;
        }

        protected float m_5970_() {
            return f_108321_.m_118367_(u * 4);
        }

        protected float m_5952_() {
            return f_108321_.m_118367_((u + 1) * 4);
        }

        protected float m_5951_() {
            return f_108321_.m_118393_(v * 4);
        }
        protected float m_5950_() {
            return f_108321_.m_118393_((v + 1) * 4);
        }

        /**
         * Ignores its argument; the size drops linearly from its start value to 0 as age reaches
         * the lifetime.
         */
        public float m_5902_(float scale) {
            return f_107663_ * (1 - ((float) f_107224_) / f_107225_);
        }

        @Override
        public void m_5744_(VertexConsumer buffer, Camera camera, float partial) {
            // Alpha is recomputed on every render, so it fades from the stored starting alpha to 0
            // over the lifetime.
            f_107230_ = initialAlpha * (1 - ((float) f_107224_) / f_107225_);
            super.m_5744_(buffer, camera, partial);
        }
    }
}
