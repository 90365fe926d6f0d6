/*
 * tick picks one random target at the node's height and passes it to convert. convert reports
 * whether the biome was actually changed, refusing targets that are unloaded, fail the level's
 * m_6857_ bounds check, or are already magical forest.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;

/**
 * Spreads magical forest around pure nodes: tainted land always converts, other
 * biomes only while the node sits in a magical log.
 */
class PureNodeBiomeConversion {
    private PureNodeBiomeConversion() {
    }

    /**
     * Offsets are the difference of two rolls from 0 to 7, so x and z each shift by -7 to 7 while
     * y stays at the node's level.
     */
    static void tick(ServerLevel level, BlockPos node) {
        if (level.m_46472_().equals(Level.f_46429_) || level.m_46472_().equals(Level.f_46430_)) {
            return;
        }
        RandomSource random = level.f_46441_;
        BlockPos target = node.m_7918_(random.m_188503_(8) - random.m_188503_(8), 0,
                random.m_188503_(8) - random.m_188503_(8));
        convert(level, node, target);
    }

    /**
     * Repeats the dimension check from tick so direct callers of convert get the same exclusion;
     * both node and target must be loaded.
     */
    static boolean convert(ServerLevel level, BlockPos node, BlockPos target) {
        if (level.m_46472_().equals(Level.f_46429_) || level.m_46472_().equals(Level.f_46430_)
                || !level.m_46805_(node) || !level.m_46805_(target)
                || !level.m_6857_().m_61937_(target)) {
            return false;
        }
        Holder<Biome> biome = level.m_7062_().m_204216_(target);
        if (biome.m_203565_(TCBiomes.MAGICAL_FOREST)) {
            return false;
        }
        if (!biome.m_203565_(TCBiomes.TAINTED_LAND)
                && !(level.m_8055_(node).m_60734_() instanceof MagicalLogBlock)) {
            return false;
        }
        // The result comes from the change itself, so false here means the shared helper made no
        // change.
        return WorldBiomeChanges.changeNodeBiome(level, node, target, TCBiomes.MAGICAL_FOREST);
    }
}
