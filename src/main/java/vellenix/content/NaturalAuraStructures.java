/*
 * Places aura nodes for one chunk. generate decides by dimension and by the fresh flag whether to
 * run ore generation, a temple attempt and a wild node. wildNode stops at the first
 * AuraNodeGeneration.createRandom call that reports success. A temple from TempleAura.generate is
 * passed on as hasAuraNode, which makes wildNode return false at once. wildNode picks one column
 * inside the chunk and tries a surface spot first, then, in the ocean case, a second independent
 * roll at a point between the ocean-floor and world-surface heightmaps.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BiomeTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

import vellenix.config.NodeDimensionRules;
import vellenix.config.TCConfig;

public class NaturalAuraStructures {

    private NaturalAuraStructures() {
    }

    /**
     * Returns true only when createRandom reports a node. The surface and underwater attempts
     * share one column x, z and the same rarity and multiplier.
     */
    public static boolean wildNode(ServerLevel level, ChunkPos chunkPos, RandomSource random, boolean hasAuraNode) {
        if (!allowsWildNodes(level.m_46472_(), chunkPos)
                || !TCConfig.SERVER.generates(TCConfig.WorldFeature.AURA_NODES)
                || hasAuraNode)
            return false;

        int rarity = TCConfig.SERVER.nodeRarity.get();
        double multiplier = TCConfig.SERVER.nodeMultiplier(level.m_46472_().m_135782_());
        // Surface roll. The underwater path rolls again on its own, so a failed surface roll does
        // not rule out a sea node.
        boolean surfaceAllowed = NodeDimensionRules.roll(random, rarity, multiplier);
        int z = chunkPos.m_45605_() + random.m_188503_(16);
        int x = chunkPos.m_45604_() + random.m_188503_(16);
        // Default search floor in the two dimensions named by Level.f_46428_ and f_46429_; other
        // dimensions replace it with the WORLD_SURFACE height minus one.
        int minimumY = 5;
        boolean ocean = level.m_46472_().equals(Level.f_46428_)
                && level.m_204166_(new BlockPos(x, level.m_5736_(), z)).m_203656_(BiomeTags.f_207603_);
        boolean modernSurface = !level.m_46472_().equals(Level.f_46428_)
                && !level.m_46472_().equals(Level.f_46429_);

        if (surfaceAllowed) {
            if (modernSurface) {
                int surface = level.m_6924_(Heightmap.Types.WORLD_SURFACE, x, z);
                // A surface height on or outside the m_141937_ and m_151558_ bounds ends the whole
                // call, so the underwater attempt is skipped too.
                if (surface <= level.m_141937_() || surface >= level.m_151558_()) return false;
                minimumY = surface - 1;
            }
            // Ocean columns start no lower than m_5736_ - 1 instead of y 5.
            if (ocean) minimumY = Math.max(minimumY, level.m_5736_() - 1);
            // Climbs from minimumY until the block above passes m_46859_ or the top bound
            // m_151558_ is reached; reaching the top skips the surface attempt.
            int y = minimumY;
            while (y + 1 < level.m_151558_() && !level.m_46859_(new BlockPos(x, y + 1, z))) y++;
            if (y + 1 < level.m_151558_()) {
                // Steps into the cell the climb stopped under. Example: minimumY 62 with the first
                // passing block at 65 stops the loop at y 64, and this line moves y to 65.
                if (level.m_46859_(new BlockPos(x, y + 1, z))) y++;
                // A random lift drawn with bound 4 is kept only if the block at that height passes
                // m_60795_ or m_247087_; otherwise the node stays at y.
                int wallOffset = random.m_188503_(4);
                BlockState candidate = level.m_8055_(new BlockPos(x, y + wallOffset, z));
                if (candidate.m_60795_() || candidate.m_247087_()) y += wallOffset;
                // The m_151570_ test on the final position must fail before a node is created.
                if (!level.m_151570_(new BlockPos(x, y, z))
                        && AuraNodeGeneration.createRandom(level, new BlockPos(x, y, z), random, false, false, false))
                    return true;
            }
        }

        if (ocean && TCConfig.SERVER.revival.underwaterNodes.get()
                && NodeDimensionRules.roll(random, rarity, multiplier)) {
            int floor = level.m_6924_(Heightmap.Types.OCEAN_FLOOR, x, z);
            int surface = level.m_6924_(Heightmap.Types.WORLD_SURFACE, x, z);
            // Needs at least three blocks between the two heightmaps. Example: floor 40 and
            // surface 63 give a height 40 plus a draw with bound 23, and a node is made only if
            // that block is Blocks.f_49990_.
            if (surface - floor >= 3) {
                BlockPos node = new BlockPos(x, floor + random.m_188503_(surface - floor), z);
                if (level.m_8055_(node).m_60713_(Blocks.f_49990_))
                    return AuraNodeGeneration.createRandom(level, node, random, false, false, false);
            }
        }
        return false;
    }

    static boolean allowsWildNodes(ResourceKey<Level> dimension, ChunkPos chunkPos) {
        // The two named dimensions pass unless their nodeMultiplier is 0 or less; other dimensions
        // also need revival.dimensionNodes switched on.
        return (TCConfig.SERVER.revival.dimensionNodes.get()
                    || dimension.equals(Level.f_46428_)
                    || dimension.equals(Level.f_46429_))
                && TCConfig.SERVER.nodeMultiplier(dimension.m_135782_()) > 0.0D;
    }

    /** Rolls without overflowing near Java's integer maximum. */
    private static boolean totemRoll(RandomSource random, int level) {
        long bound = level * 10L;
        return bound <= Integer.MAX_VALUE ? random.m_188503_((int) bound) == 0
                : random.m_188500_() * bound < 1.0D;
    }

    public static void generate(ServerLevel level, ChunkPos chunkPos, RandomSource random,
                                boolean fresh) {
        // In the two named dimensions, ore generation runs only for non-fresh chunks outside
        // f_46429_, and the node gates are checked here before any temple attempt.
        if (level.m_46472_().equals(Level.f_46428_) || level.m_46472_().equals(Level.f_46429_)) {
            if (!fresh && !level.m_46472_().equals(Level.f_46429_))
                NaturalOreGeneration.generate(level, chunkPos, random, false);

            boolean createdTemple = false;
            if (allowsWildNodes(level.m_46472_(), chunkPos)
                    && TCConfig.SERVER.generates(TCConfig.WorldFeature.AURA_NODES)
                    && (fresh || TCConfig.SERVER.regenerates(TCConfig.WorldFeature.AURA_NODES))) {
                // Temples are tried only outside f_46429_; a created temple makes the following
                // wildNode call return false.
                if (!level.m_46472_().equals(Level.f_46429_))
                    createdTemple = TempleAura.generate(level, chunkPos, random);
                createdTemple = wildNode(level, chunkPos, random, createdTemple);
            }
        } else if (fresh || TCConfig.SERVER.regenerates(TCConfig.WorldFeature.AURA_NODES)) {
            wildNode(level, chunkPos, random, false);
        }
    }
}
