/*
 * Plays a furnace's smelting effect: five particles just past the facing side, each pushed
 * outward, and five quiet sounds at the block centre.
 */
package vellenix.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.particle.Particle;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;

public class InfernalFurnaceEffects {
    private InfernalFurnaceEffects() {
    }

    public static void smelted(Level level, BlockPos pos, Direction direction) {
        RandomSource random = level.f_46441_;
        for (int i = 0; i < 5; i++) {
            // The jitter (r1 - r2) * 0.3 stays within ±0.3 of the centre, and the direction step
            // moves it one block over; for EAST, x is pos.x + 1.5 ± 0.3.
            double x = pos.m_123341_() + 0.5d + (random.m_188501_() - random.m_188501_()) * 0.3d + direction.m_122429_();
            double z = pos.m_123343_() + 0.5d + (random.m_188501_() - random.m_188501_()) * 0.3d + direction.m_122431_();
            Particle particle = Minecraft.m_91087_().f_91061_.m_107370_(ParticleTypes.f_123756_, x, pos.m_123342_() + 0.3d, z, 0d, 0d, 0d);
            // If spawning returns null, that pass still plays its sound.
            if (particle != null) {
                double deltaY = 0.2f * random.m_188501_();
                // On the facing axis the push is direction times a random value in [0, 1), so it
                // always points outward. For EAST, X motion is 0 to 0.15 and Z is within ±0.075; Y
                // is not scaled.
                double deltaX = direction.m_122429_() == 0 ? (random.m_188501_() - random.m_188501_()) * 0.5f : direction.m_122429_() * random.m_188501_();
                double deltaZ = direction.m_122431_() == 0 ? (random.m_188501_() - random.m_188501_()) * 0.5f : direction.m_122431_() * random.m_188501_();
                particle.m_172260_(0.15000000596046448d * deltaX, deltaY, 0.15000000596046448d * deltaZ);
            }
            level.m_7785_(pos.m_123341_() + 0.5d, pos.m_123342_() + 0.5d, pos.m_123343_() + 0.5d, SoundEvents.f_12032_, SoundSource.BLOCKS, 0.1f + random.m_188501_() * 0.1f, 0.9f + random.m_188501_() * 0.15f, false);
        }
    }
}
