/*
 * Spawns client-side smoke for mirror events. Both effects first pass the same check: the level
 * must be the client's current level, m_91104_() must be false, and a camera entity must exist
 * within 64 blocks. emit scales its particle count by the particle setting, while brainFull spawns
 * one puff unless the setting is minimal.
 */
package vellenix.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.ParticleStatus;
import net.minecraft.client.particle.Particle;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;

/** Client-side particle effects for mirror transfers. */
public class MirrorTransferParticles {
    private MirrorTransferParticles() {}

    private static boolean visible(Level level, BlockPos pos) {
        var mc = Minecraft.m_91087_();
        // Compares squared distance with 64*64 = 4096, which avoids taking a square root.
        return level != null && level == mc.f_91073_ && !mc.m_91104_()
                && mc.m_91288_() != null
                && mc.m_91288_().m_20238_(pos.m_252807_()) <= 64 * 64;
    }

    /** A small black smoke burst moving out of the given face. */
    public static void emit(Level level, BlockPos pos, Direction facing) {
        if (!visible(level, pos)) return;
        var mc = Minecraft.m_91087_();
        // Two particles at ALL, one at DECREASED, none at MINIMAL.
        int count = switch (mc.f_91066_.m_231929_().m_231551_()) {
            case ALL -> 2;
            case DECREASED -> 1;
            case MINIMAL -> 0;
        };
        RandomSource random = level.f_46441_;
        for (int i = 0; i < count; i++) {
            // Each axis starts from a random offset between 0.33 and 0.66, is pulled half a block
            // against the facing, and moves at 0.05 along it. For example, facing +x puts x
            // between pos-0.17 and pos+0.16.
            Particle smoke = mc.f_91061_.m_107370_(ParticleTypes.f_123762_,
                    pos.m_123341_() + 0.33 + random.m_188501_() * 0.33 - facing.m_122429_() / 2.0,
                    pos.m_123342_() + 0.33 + random.m_188501_() * 0.33 - facing.m_122430_() / 2.0,
                    pos.m_123343_() + 0.33 + random.m_188501_() * 0.33 - facing.m_122431_() / 2.0,
                    facing.m_122429_() * 0.05, facing.m_122430_() * 0.05, facing.m_122431_() * 0.05);
            // A null particle is skipped. Otherwise the color is set to black.
            if (smoke != null) smoke.m_107253_(0.0f, 0.0f, 0.0f);
        }
    }

    /** A single tinted smoke puff above the block. */
    public static void brainFull(Level level, BlockPos pos) {
        if (!visible(level, pos)) return;
        var mc = Minecraft.m_91087_();
        if (mc.f_91066_.m_231929_().m_231551_() == ParticleStatus.MINIMAL) return;
        RandomSource random = level.f_46441_;
        // The puff appears at a random x and z between 0.3 and 0.7, at y 0.9, and has no velocity.
        // It is tinted (0, 0.4–0.5, 0.3–0.5).
        Particle smoke = mc.f_91061_.m_107370_(ParticleTypes.f_123762_,
                pos.m_123341_() + 0.3 + random.m_188501_() * 0.4, pos.m_123342_() + 0.9,
                pos.m_123343_() + 0.3 + random.m_188501_() * 0.4, 0.0, 0.0, 0.0);
        if (smoke != null) smoke.m_107253_(0.0f, 0.4f + random.m_188501_() * 0.1f,
                0.3f + random.m_188501_() * 0.2f);
    }
}
