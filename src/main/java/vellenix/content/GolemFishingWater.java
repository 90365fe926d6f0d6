/*
 * Helpers for golem fishing water. find samples random spots around home for a water block with
 * air above it. quality rates a spot from its open neighbouring water. pool turns a roll, the
 * upgrades and that quality into a loot pool name for GolemFishingLoot.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Blocks;

public class GolemFishingWater {
    public record Quality(float bite, float junkAdjustment, float treasureAdjustment) {}
    private GolemFishingWater() {}
    /**
     * A position counts only if it is inside the build height, its chunk is loaded, and the block
     * is water.
     */
    public static boolean water(ServerLevel level, BlockPos position) { return !level.m_151570_(position) && level.m_46805_(position) && level.m_8055_(position).m_60713_(Blocks.f_49990_); }
    public static BlockPos find(GolemWorkHost host, int radius) {
        if (!(host.mob().m_9236_() instanceof ServerLevel level)) return null;
        BlockPos home = host.home(); var random = host.mob().m_217043_();
        for (int attempt = 0; attempt < radius*2; attempt++) {
            // With radius 3 and home y 64, x and z vary by −3..3 and y takes 62..65, because the
            // offset −1.5..1.5 is added before truncation. Up to 2 × radius spots are tried.
            BlockPos candidate = new BlockPos(home.m_123341_() + random.m_188503_(1 + radius*2) - radius, (int)(home.m_123342_() + random.m_188503_(1 + radius) - radius/2F), home.m_123343_() + random.m_188503_(1 + radius*2) - radius);
            if (water(level, candidate) && level.m_46859_(candidate.m_7494_())) return candidate;
        }
        return null;
    }
    // Open water next to the target raises the bite chance and treasure odds and lowers the junk odds
    public static Quality quality(ServerLevel level, BlockPos position) {
        float bite = 0, junk = 0, treasure = 0;
        for (var direction : new Direction[] {Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST}) {
            BlockPos side = position.m_121945_(direction);
            if (!water(level, side) || !level.m_46859_(side.m_7494_())) continue;
            bite += .000_03F; junk -= .005F; treasure += .001_25F;
            if (level.m_45527_(side.m_7494_())) { bite += .000_03F; junk -= .005F; treasure += .001_25F; }
            // Each neighbour can add water up to three blocks deep. The most one side can give is
            // bite 0.000105, junk −0.01 and treasure 0.00575.
            for (int depth = 1; depth <= 3; depth++) if (water(level, side.m_6625_(depth))) { bite += .000_015F; treasure += .001F; }
        }
        return new Quality(bite, junk, treasure);
    }
    public static String pool(float roll, GolemConfiguration configuration, Quality quality) {
        float junk = Mth.m_14036_(.1F - configuration.upgrades(5)*.025F + quality.junkAdjustment(), 0, 1);
        float treasure = Mth.m_14036_(.05F + configuration.upgrades(4)*.0125F + quality.treasureAdjustment(), 0, 1);
        // Junk covers [0, junk) and treasure the next span. With no upgrades and one sky-open
        // side, junk is 0.09 and treasure 0.0525, so a roll of 0.1 gives "treasure".
        return roll < junk ? "junk" : roll - junk < treasure ? "treasure" : "fish";
    }
}
