/*
 * Grows large branching oaks. grow keeps one height across calls in retainedHeight, checks area,
 * chunk loading and soil, then shortens the tree to the first obstruction on the trunk line.
 * Branch targets are scattered on a rough sphere around the upper trunk and kept only when their
 * leaf column and connecting line are clear. Leaf clusters are written first, then the trunk, then
 * branch logs, all along lines from GreatwoodGrowth.line. grow is synchronized, which serialises
 * use of the shared retainedHeight.
 */
package vellenix.content;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.LegacyRandomSource;
import net.minecraftforge.common.IPlantable;

/** Oak growth: trunk, branches and leaf clusters. */
public class ForestOakGrowth {
    /**
     * Lower bound of a freshly rolled height; 0 to 11 is added on top.
     */
    private final int minimumHeight;
    /**
     * Leaf layers per cluster, and also how far below the top the first cluster starts.
     */
    private final int leafLayers;
    /**
     * Fraction of the height used for the trunk, capped at height minus one.
     */
    private final double attenuation;
    /**
     * Scales how many branch attempts are made per layer.
     */
    private final double leafDensity;
    /**
     * Height shared between calls, where 0 means none has been rolled yet; once set it only ever
     * drops, when the trunk is obstructed.
     */
    private int retainedHeight;

    public ForestOakGrowth() {
        // Default heights run 11 to 22 with three leaf layers.
        this(11, 3, 0.6618, 0.8);
    }

    private ForestOakGrowth(int minimumHeight, int leafLayers, double attenuation, double leafDensity) {
        this.minimumHeight = minimumHeight;
        this.leafLayers = leafLayers;
        this.attenuation = attenuation;
        this.leafDensity = leafDensity;
    }

    static ForestOakGrowth ordinaryLargeOak() {
        // Heights run 5 to 16, with five leaf layers and full density.
        return new ForestOakGrowth(5, 5, 0.618, 1.0);
    }

    /** Grows an oak at base; the height is kept between calls and lowered when the trunk is obstructed. */
    public synchronized boolean grow(WorldGenLevel world, BlockPos base, RandomSource random) {
        // Both corners 12 blocks out must pass DecorationWrites.allowed, or nothing happens.
        if (!DecorationWrites.allowed(world, base.m_7918_(-12, 0, -12)) || !DecorationWrites.allowed(world, base.m_7918_(12, 0, 12))) {
            return false;
        }
        // A LegacyRandomSource seeded from one draw of the caller's random drives the height roll
        // and all branch rolls.
        LegacyRandomSource legacyRandom = new LegacyRandomSource(random.m_188505_());
        if (retainedHeight == 0) {
            retainedHeight = minimumHeight + legacyRandom.m_188503_(12);
        }
        int attemptHeight = retainedHeight;
        // Also requires the chunks within 12 blocks, from one below the base up to the top, to be
        // loaded.
        if (base.m_123342_() <= world.m_141937_() || base.m_123342_() + attemptHeight >= world.m_151558_()
                || !world.m_46832_(base.m_7918_(-12, -1, -12), base.m_7918_(12, attemptHeight, 12))) {
            return false;
        }
        // The block below must accept a fixed plant block through Forge's canSustainPlant.
        if (!world.m_8055_(base.m_7495_()).canSustainPlant(world, base.m_7495_(), Direction.UP, (IPlantable) Blocks.f_50746_)) {
            return false;
        }
        // obstruction gives the index of the first blocked point on the trunk line, or -1. An
        // index under 6 rejects the site. An obstruction at index 8 cuts this tree to height 8 and
        // lowers retainedHeight for later calls too.
        int obstruction = obstruction(world, base, base.m_6630_(attemptHeight - 1));
        if (obstruction >= 0) {
            if (obstruction < 6) {
                return false;
            }
            attemptHeight = obstruction;
            retainedHeight = obstruction;
        }
        // Example with height 15: trunk = min(14, (int)(15*0.6618) = 9) = 9, so splitMax is base y
        // + 9.
        int trunkHeight = Math.min(attemptHeight - 1, (int)(attemptHeight * attenuation));
        int splitMax = base.m_123342_() + trunkHeight;
        // Example with density 0.8 and height 15: (0.8*15/13)² ≈ 0.85, and 1.382 + 0.85 truncates
        // to 2 branch attempts per layer.
        int branches = Math.max(1, (int)(1.382 + Math.pow(leafDensity * attemptHeight / 13.0, 2.0)));
        int yScan = attemptHeight - leafLayers;
        int candidateY = base.m_123342_() + yScan;
        List<Branch> branchList = new ArrayList<>();
        // The first cluster sits straight above the base at height minus leafLayers and joins at
        // splitMax; candidateY-- starts the scan one layer lower.
        branchList.add(new Branch(new BlockPos(base.m_123341_(), candidateY--, base.m_123343_()), splitMax));
        while(yScan >= 0) {
            // Layers in the lowest 30% of the height get no branches.
            if (!(yScan < attemptHeight * 0.3)) {
                float radius = attemptHeight / 2.0F;
                float distFromMid = radius - yScan;
                // chordHalf is half the chord of a circle of radius height/2 centred at yScan =
                // radius, so branches spread widest at mid-height and shrink to zero at the base
                // and top.
                float chordHalf = Math.abs(distFromMid) >= radius ? 0.0F : (float)Math.sqrt(radius * radius - distFromMid * distFromMid);
                chordHalf *= 0.5F;
                for(int i = 0; i < branches; i++) {
                    // The horizontal reach is 0.328 to 1.328 times the halved chord, at a uniform
                    // random angle.
                    double d = chordHalf * (legacyRandom.m_188501_() + 0.328);
                    double angle = legacyRandom.m_188501_() * 2.0F * Math.PI;
                    BlockPos leaves = new BlockPos(Mth.m_14107_(base.m_123341_() + 0.5 + d * Math.sin(angle)), candidateY, Mth.m_14107_(base.m_123343_() + 0.5 + d * Math.cos(angle)));
                    // A target counts only if its column up to leafLayers above is unobstructed.
                    if (obstruction(world, leaves, leaves.m_6630_(leafLayers)) < 0) {
                        double horizontalDistance = Math.sqrt(Math.pow(base.m_123341_() - leaves.m_123341_(), 2.0) + Math.pow(base.m_123343_() - leaves.m_123343_(), 2.0));
                        // The join point drops 0.381 blocks per block of horizontal distance and
                        // is never above splitMax.
                        int branchY = Math.min(splitMax, (int)(candidateY - horizontalDistance * 0.381));
                        if (obstruction(world, new BlockPos(base.m_123341_(), branchY, base.m_123343_()), leaves) < 0) {
                            branchList.add(new Branch(leaves, branchY));
                        }
                    }
                }
            }
            yScan--;
            candidateY--;
        }
        for(Branch branch : branchList) {
            for(int layer = 0; layer < leafLayers; layer++) {
                // Inner layers use radius 3 and the first and last use radius 2. At radius 2 only
                // the centre and its four neighbours pass, since 1.5² + 1.5² = 4.5 > 4. At radius
                // 3 a 5x5 square minus its corners passes.
                int radius = layer != 0 && layer != leafLayers - 1 ? 3 : 2;
                for(int z = -radius; z <= radius; z++) {
                    for(int x = -radius; x <= radius; x++) {
                        if (Math.pow(Math.abs(x) + 0.5, 2.0) + Math.pow(Math.abs(z) + 0.5, 2.0) > radius * radius) {
                            continue;
                        }
                        BlockPos leaf = branch.leaves().m_7918_(x, layer, z);
                        // Leaves replace only air or tagged blocks, so existing solid blocks stay.
                        if (replaceable(world.m_8055_(leaf))) {
                            DecorationWrites.set(world, leaf, Blocks.f_50050_.m_49966_(), 2);
                        }
                    }
                }
            }
        }
        // Logs are written after all leaves and without a replaceability test, so they overwrite
        // leaves where they cross.
        logs(world, base, base.m_6630_(trunkHeight));
        for(Branch branch : branchList) {
            // Branches joining in the lowest 20% of the height keep their leaves but get no
            // connecting log.
            if (branch.joinY() - base.m_123342_() < attemptHeight * 0.2) {
                continue;
            }
            logs(world, new BlockPos(base.m_123341_(), branch.joinY(), base.m_123343_()), branch.leaves());
        }
        return true;
    }

    private static boolean replaceable(BlockState state) {
        return state.m_60795_() || state.m_204336_(BlockTags.f_13035_);
    }

    private static int obstruction(WorldGenLevel world, BlockPos start, BlockPos end) {
        // Returns the index along the line of the first point that is outside build height,
        // unloaded or not replaceable, or -1 when every point is clear.
        List<BlockPos> line = GreatwoodGrowth.line(start, end, false);
        for(int i = 0; i < line.size(); i++) {
            BlockPos pos = line.get(i);
            if (world.m_151570_(pos) || !world.m_46805_(pos) || !replaceable(world.m_8055_(pos))) {
                return i;
            }
        }
        return -1;
    }

    private static void logs(WorldGenLevel world, BlockPos start, BlockPos end) {
        for(BlockPos pos : GreatwoodGrowth.line(start, end, true)) {
            int dx = Math.abs(pos.m_123341_() - start.m_123341_());
            int dz = Math.abs(pos.m_123343_() - start.m_123343_());
            // The axis follows each log's offset from the line start: Y in the start column,
            // otherwise whichever of X or Z has the larger offset, with ties going to X.
            Direction.Axis axis = dx == 0 && dz == 0 ? Direction.Axis.Y : dx >= dz ? Direction.Axis.X : Direction.Axis.Z;
            DecorationWrites.set(world, pos, Blocks.f_49999_.m_49966_().m_61124_(RotatedPillarBlock.f_55923_, axis), 2);
        }
    }

    /**
     * A leaf-cluster origin and the y at which its log meets the trunk.
     */
    private record Branch(BlockPos leaves, int joinY) {}
}
