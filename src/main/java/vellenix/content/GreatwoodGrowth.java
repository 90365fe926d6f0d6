/*
 * Grows a giant tree with a 2x2 trunk and two stacked leaf crowns into a world-generation level,
 * optionally adding a spawner, cobwebs and a loot chest under it. A static grow or natural call
 * builds one instance per tree, and its private grow runs the steps in order: bounds checks, a
 * scan for a trunk footprint (which can lower limit), the two crown calls, then the optional nest.
 * The fields limit, height and base are shared between these steps, so each later step depends on
 * the values the earlier ones left. Every block write goes through DecorationWrites.set.
 */
package vellenix.content;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.LegacyRandomSource;
import net.minecraftforge.common.IPlantable;

public class GreatwoodGrowth
{
    private final WorldGenLevel level;

    /**
     * Tree shape draws only from this generator. spiderNest places webs with the caller's
     * generator but seeds the spawner and chest from this one.
     */
    private final RandomSource random;

    /**
     * Highest reach of the trunk above base. validColumn may lower it during the footprint scan,
     * and both crowns then use the lowered value.
     */
    private int limit;

    /**
     * Trunk height of the latest crown, derived from limit by crown and read by grow to lift base
     * for the second crown.
     */
    private int height;

    private BlockPos base;

    private GreatwoodGrowth(WorldGenLevel level, RandomSource random, BlockPos origin)
    {
        this.level = level;
        // Seeds a separate LegacyRandomSource from one draw of the caller's generator, so the same
        // caller state always gives the same tree shape.
        this.random = new LegacyRandomSource(random.m_188505_());
        this.base = origin;
        limit = 11 + this.random.m_188503_(11);
    }

    public static boolean grow(WorldGenLevel level, BlockPos origin, RandomSource random)
    {
        return grow(level, origin, random, false);
    }

    public static boolean grow(WorldGenLevel level, BlockPos origin, RandomSource random, boolean legacyDecoration)
    {
        return new GreatwoodGrowth(level, random, origin).grow(origin, random, legacyDecoration);
    }

    public static boolean natural(WorldGenLevel level, BlockPos origin, RandomSource random)
    {
        // The legacyDecoration draw happens before the tree's own generator is seeded, so it also
        // shifts that seed.
        return grow(level, origin, random, random.m_188503_(8) == 0);
    }

    private boolean grow(BlockPos origin, RandomSource random, boolean legacyDecoration)
    {
        // Rejects the tree when origin is at or past one level bound, when the top reach of origin
        // plus limit*2+5 hits the other, when the 33-wide region around origin fails the level
        // check, or when DecorationWrites refuses either corner. legacyDecoration adds two blocks
        // of depth for the spawner and chest below origin.
        if(origin.m_123342_() <= level.m_141937_()
                || legacyDecoration && origin.m_123342_() - 2 < level.m_141937_()
                || origin.m_123342_() + limit * 2 + 5 >= level.m_151558_()
                || !level.m_46832_(origin.m_7918_(-16, legacyDecoration ? -2 : -1, -16),
                origin.m_7918_(16, limit * 2 + 5, 16))
                || !DecorationWrites.allowed(level, origin.m_7918_(-16, 0, -16))
                || !DecorationWrites.allowed(level, origin.m_7918_(16, 0, 16)))
            return false;
        // Tries the nine 2x2 footprints whose corner lies within one block of origin and takes the
        // first whose four columns all pass validColumn.
        boolean found = false;
        scan:
        for(int x = -1; x <= 1; x++)
            for(int z = -1; z <= 1; z++)
            {
                boolean valid = true;
                // The break only leaves the dz loop, so the "&& valid" test is what stops the dx
                // loop after a failed column.
                for(int dx = 0; dx < 2 && valid; dx++)
                    for(int dz = 0; dz < 2; dz++)
                        if(!validColumn(origin.m_7918_(x + dx, 0, z + dz)))
                        {
                            valid = false;
                            break;
                        }
                if(valid)
                {
                    base = origin.m_7918_(x, 0, z);
                    found = true;
                    break scan;
                }
            }
        if(!found) return false;
        // The second crown is grown from the chosen base raised by the first crown's height with a
        // larger scale, so the tree gets two stacked canopies.
        crown(1.2D);
        base = base.m_6630_(height);
        crown(1.66D);
        if(legacyDecoration) spiderNest(origin, random);
        return true;
    }

    private void spiderNest(BlockPos origin, RandomSource random)
    {
        // The spawner goes directly below origin. The rest of the nest is skipped unless a
        // SpawnerBlockEntity ends up there.
        BlockPos spawner = origin.m_7495_();
        DecorationWrites.set(level, spawner, Blocks.f_50085_.m_49966_(), 3);
        if(!(level.m_7702_(spawner) instanceof SpawnerBlockEntity spawnerEntity)) return;
        spawnerEntity.m_252803_(EntityType.f_20554_, this.random);
        spawnerEntity.m_6596_();
        // Up to 50 random spots near origin. A web is placed only where the spot passes the level
        // check and one of its six neighbours is a MagicalLeavesBlock or MagicalLogBlock, so webs
        // cling to the tree.
        for(int attempt = 0; attempt < 50; attempt++)
        {
            BlockPos web = origin.m_7918_(-7 + random.m_188503_(14), random.m_188503_(10), -7 + random.m_188503_(14));
            if(!level.m_46859_(web)) continue;
            boolean near = false;
            for(Direction direction : Direction.values())
            {
                Block block = level.m_8055_(web.m_121945_(direction)).m_60734_();
                if(block instanceof MagicalLeavesBlock || block instanceof MagicalLogBlock)
                {
                    near = true;
                    break;
                }
            }
            if(near) DecorationWrites.set(level, web, Blocks.f_50033_.m_49966_(), 3);
        }
        // The chest sits two blocks below origin, under the spawner. That is why grow needs two
        // blocks of depth in legacy mode.
        BlockPos chestPos = origin.m_6625_(2);
        DecorationWrites.set(level, chestPos, Blocks.f_50087_.m_49966_(), 3);
        if(level.m_7702_(chestPos) instanceof ChestBlockEntity chest)
            chest.m_59626_(ResourceLocation.parse("thaumcraft:chests/dungeon"), this.random.m_188505_());
    }

    /**
     * A column is valid when the block beneath can sustain the given plant and the line from base
     * to base+limit-1 is clear, or first blocked at index 6 or more. In that case limit shrinks to
     * the clear run, for example from 18 to 9 when index 9 is blocked.
     */
    private boolean validColumn(BlockPos base)
    {
        BlockState dirt = level.m_8055_(base.m_7495_());
        if(!dirt.canSustainPlant(level, base.m_7495_(), Direction.UP, (IPlantable)Blocks.f_50746_))
            return false;
        int obstruction = obstruction(base, base.m_6630_(limit - 1));
        if(obstruction < 0) return true;
        if(obstruction < 6) return false;
        limit = obstruction;
        return true;
    }

    private void crown(double crownScale)
    {
        // With limit 20, height is min(19, 12) = 12 and count is (int)(1.382 + (0.9*20/13)^2) =
        // (int)3.30 = 3 leaf attempts per layer.
        height = Math.min(limit - 1, (int)(limit * 0.618));
        int count = Math.max(1, (int)(1.382 + Math.pow(0.9 * limit / 13.0, 2.0)));
        int step = limit - 4;
        int current = base.m_123342_() + step;
        int treeTop = base.m_123342_() + height;
        List<Branch> branches = new ArrayList<>();
        // The top branch uses current before the post-decrement. From then on each leaf layer sits
        // at base.y + step - 1, running down from limit-5 to one block below base.
        branches.add(new Branch(new BlockPos(base.m_123341_(), current--, base.m_123343_()), treeTop));
        while(step >= 0)
        {
            float radius = layerRadius(step);
            if(radius >= 0.0F)
                for(int attempt = 0; attempt < count; attempt++)
                {
                    double scale = crownScale * radius * (random.m_188501_() + 0.328D);
                    double angle = random.m_188501_() * 2 * Math.PI;
                    BlockPos leaf = new BlockPos(
                            Mth.m_14107_(base.m_123341_() + 0.5 + scale * Math.sin(angle)),
                            current,
                            Mth.m_14107_(base.m_123343_() + 0.5 + scale * Math.cos(angle)));
                    // Leaf clusters are dropped when the four blocks above the chosen spot are not
                    // clear.
                    if(obstruction(leaf, leaf.m_6630_(4)) >= 0) continue;
                    double distance = Math.sqrt(Math.pow(base.m_123341_() - leaf.m_123341_(), 2.0) + Math.pow(base.m_123343_() - leaf.m_123343_(), 2.0));
                    // A branch joins the trunk lower the farther out its leaves sit, but never
                    // above treeTop. For example, leaves 5 blocks out at current = base+15 give 15
                    // - 1.9 = 13.1, so joinY 13, capped to 12 when height is 12.
                    distance *= 0.38;
                    double space = current - distance;
                    int joinY = Math.min(treeTop, (int)space);
                    BlockPos join = new BlockPos(base.m_123341_(), joinY, base.m_123343_());
                    // A branch is kept only if the line from its trunk joint to its leaves is
                    // unobstructed.
                    if(obstruction(join, leaf) < 0) branches.add(new Branch(leaf, joinY));
                }
            step--;
            current--;
        }
        // Each branch gets a four-layer leaf cluster with radii 2, 3, 3, 2 from its leaf position
        // upward.
        for(Branch branch : branches)
            for(int y = 0; y < 4; y++)
            {
                int radius = 3;
                if(y == 0 || y == 3) radius = 2;
                leafDisk(branch.leaves().m_6630_(y), radius);
            }
        for(Branch branch : branches)
        {
            int y = branch.joinY();
            // Branches joining below 20% of limit above base (under 4 blocks when limit is 20) get
            // leaves but no branch logs.
            if(y - base.m_123342_() < limit * 0.2) continue;
            logs(new BlockPos(base.m_123341_(), y, base.m_123343_()), branch.leaves());
        }
        // 2x2 trunk
        for(BlockPos offset : List.of(new BlockPos(0, 0, 0), new BlockPos(1, 0, 0), new BlockPos(1, 0, 1), new BlockPos(0, 0, 1)))
            logs(base.m_121955_(offset), base.m_121955_(offset).m_6630_(height));
    }

    private float layerRadius(int y)
    {
        // Layers below 30% of limit get no leaves. Otherwise the radius is half the chord of a
        // circle of radius limit/2 centred at mid-height. With limit 20: step 16 gives
        // 0.5*sqrt(100-36) = 4, and step 10 gives 5.
        if(y < limit * 0.3) return -1.0F;
        float midpoint = limit / 2.0F;
        float offset = midpoint - y;
        if(Math.abs(offset) >= midpoint) offset = 0.0F;
        else offset = (float)Math.sqrt(midpoint * midpoint - offset * offset);
        return 0.5F * offset;
    }

    private void leafDisk(BlockPos center, int radius)
    {
        // A cell is filled when (|x|+0.5)^2 + (|z|+0.5)^2 <= radius^2. For radius 3, cell (2,1)
        // gives 8.5 and is filled, while (2,2) and (3,0) give 12.5 and are not. Only cells that
        // are empty by the obstruction test, or that already hold magical leaves, are overwritten.
        int e = (int)(radius + 0.618);
        for(int x = -e; x <= e; x++)
            for(int z = -e; z <= e; z++)
                if(!(Math.pow(Math.abs(x) + 0.5, 2.0) + Math.pow(Math.abs(z) + 0.5, 2.0) > radius * radius))
                {
                    BlockPos p = center.m_7918_(x, 0, z);
                    BlockState state = level.m_8055_(p);
                    if(state.m_60795_() || state.m_60734_() instanceof MagicalLeavesBlock)
                        DecorationWrites.set(level, p, TCArcane.GREATWOOD_LEAVES.get().m_49966_(), 3);
                }
    }

    private static int[] coordinates(BlockPos pos)
    {
        return new int[]{pos.m_123341_(), pos.m_123342_(), pos.m_123343_()};
    }

    // Steps along the dominant axis and interpolates the other two; empty when start equals end.
    static List<BlockPos> line(BlockPos start, BlockPos end, boolean useOffset)
    {
        int[] a = coordinates(start);
        int[] b = coordinates(end);
        int[] diff = new int[3];
        int maxDim = 0;
        for(int dim = 0; dim < 3; dim++)
        {
            diff[dim] = b[dim] - a[dim];
            if(Math.abs(diff[dim]) > Math.abs(diff[maxDim])) maxDim = dim;
        }
        List<BlockPos> result = new ArrayList<>();
        int max = Math.abs(diff[maxDim]);
        if(max == 0) return result;
        int inc = Integer.signum(diff[maxDim]);
        // Returns max+1 points including both ends. From (0,0,0) to (4,2,0), round 1 gives y =
        // floor(0.5) = 0, or floor(1.0) = 1 with useOffset, so the offset turns flooring into
        // rounding to nearest.
        for(int round = 0; round <= max; round++)
        {
            int[] pos = new int[3];
            for(int dim = 0; dim < 3; dim++)
                if(dim == maxDim) pos[dim] = a[dim] + round * inc;
                else pos[dim] = Mth.m_14107_(a[dim] + (double)(round * inc) * diff[dim] / diff[maxDim] + (useOffset ? 0.5 : 0));
            result.add(new BlockPos(pos[0], pos[1], pos[2]));
        }
        return result;
    }

    // Index of the first block on the line that is neither air nor magical leaves, or -1.
    private int obstruction(BlockPos start, BlockPos end)
    {
        // Since index 0 is start itself, the result is also the count of clear blocks before the
        // first obstruction.
        List<BlockPos> line = line(start, end, false);
        for(int index = 0; index < line.size(); index++)
        {
            BlockState state = level.m_8055_(line.get(index));
            if(!state.m_60795_() && !(state.m_60734_() instanceof MagicalLeavesBlock)) return index;
        }
        return -1;
    }

    private void logs(BlockPos start, BlockPos end)
    {
        for(BlockPos pos : line(start, end, true))
        {
            int xDiff = Math.abs(pos.m_123341_() - start.m_123341_());
            int zDiff = Math.abs(pos.m_123343_() - start.m_123343_());
            // Blocks on the start column stand upright. Elsewhere a log lies along whichever
            // horizontal axis has the larger offset from start, with ties going to X.
            Direction.Axis axis = (xDiff == 0 && zDiff == 0) ? Direction.Axis.Y : (xDiff >= zDiff) ? Direction.Axis.X : Direction.Axis.Z;
            DecorationWrites.set(level, pos, TCArcane.GREATWOOD_LOG.get().m_49966_()
                    .m_61124_(RotatedPillarBlock.f_55923_, axis), 3);
        }
    }

    /**
     * A leaf cluster position paired with the trunk height its branch logs start from.
     */
    private record Branch(BlockPos leaves, int joinY)
    {
    }
}
