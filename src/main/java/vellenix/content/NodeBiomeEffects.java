/*
 * Applies per-tick world effects around an aura node according to its type. A tainted node
 * converts a nearby column to tainted land and, with hard nodes on, spreads taint fibre on half of
 * its ticks. A dark node, outside the two excluded dimension keys, converts to eerie biome and,
 * with hard nodes on, tries to spawn a giant zombie on half of its ticks. Every other node type
 * does nothing here.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

import vellenix.config.TCConfig;

/** Biome conversion, taint spread and giant spawning around tainted and dark nodes. */
class NodeBiomeEffects {
    private NodeBiomeEffects() {}
    static void tick(ServerLevel level, BlockPos pos, AuraNodeType type) {
        RandomSource random = level.f_46441_;
        if (type == AuraNodeType.TAINTED) {
            // The difference of two nextInt(8) draws gives -7..7, weighted towards the node's own
            // column; the y offset is always 0.
            WorldBiomeChanges.changeNodeBiome(level, pos, pos.m_7918_(
                    random.m_188503_(8) - random.m_188503_(8), 0,
                    random.m_188503_(8) - random.m_188503_(8)), TCBiomes.TAINTED_LAND);
            // m_188499_ is a coin flip, so hard nodes spread taint on about half of the ticks.
            if (TCConfig.SERVER.hardNodes.get() && random.m_188499_()) {
                int x = random.m_188503_(5) - random.m_188503_(5);
                int z = random.m_188503_(5) - random.m_188503_(5);
                int y = random.m_188503_(5) - random.m_188503_(5);
                TaintFibreBlock.spread(level, pos.m_7918_(x, y, z));
            }
        } else if (type == AuraNodeType.DARK && darkDimensionAllowed(level)) {
            // The dark-node reach is wider, -11..11 on each horizontal axis.
            WorldBiomeChanges.changeNodeBiome(level, pos, pos.m_7918_(
                    random.m_188503_(12) - random.m_188503_(12), 0,
                    random.m_188503_(12) - random.m_188503_(12)), TCBiomes.EERIE);
            if (TCConfig.SERVER.hardNodes.get() && random.m_188499_()) {
                spawnGiant(level, pos);
            }
        }
    }

    static boolean darkDimensionAllowed(ServerLevel level) {
        return level.m_46472_() != Level.f_46429_ && level.m_46472_() != Level.f_46430_;
    }

    static boolean spawnGiant(ServerLevel level, BlockPos pos) {
        // Gives up unless m_45924_ finds a player within 24 blocks of the node centre and the
        // 10/6/10-inflated box holds at most 3 giants already.
        if (level.m_45924_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5,
                pos.m_123343_() + 0.5, 24.0, false) == null
                || level.m_45976_(GiantBrainyZombieEntity.class, new AABB(pos)
                .m_82377_(10, 6, 10)).size() > 3) return false;
        RandomSource random = level.f_46441_;
        GiantBrainyZombieEntity zombie = TCEntities.GIANT_BRAINY_ZOMBIE.get().m_20615_(level);
        if (zombie == null) return false;
        // Each horizontal offset is the difference of two doubles in [0,1) times 5, so -5..5; y is
        // offset by -1, 0 or +1, and the yaw is random.
        zombie.m_7678_(pos.m_123341_() + (random.m_188500_() - random.m_188500_()) * 5.0,
                pos.m_123342_() + random.m_188503_(3) - 1.0,
                pos.m_123343_() + (random.m_188500_() - random.m_188500_()) * 5.0,
                random.m_188501_() * 360.0f, 0.0f);
        // Checks run in order and stop at the first failure; a rejected zombie is never added to
        // the level, so the method just returns false.
        if (!level.m_46805_(zombie.m_20183_())
                || !level.m_6857_().m_61937_(zombie.m_20183_())
                || !EerieSpawning.legacyDarkness(level, zombie.m_20183_(), random)
                || !zombie.m_5545_(level, MobSpawnType.NATURAL)
                || !zombie.m_6914_(level)) return false;
        // A false result from m_7967_ means the entity was not added, so the level event and
        // m_21373_ below are skipped.
        if (!level.m_7967_(zombie)) return false;
        level.m_46796_(2004, pos, 0);
        zombie.m_21373_();
        return true;
    }
}
