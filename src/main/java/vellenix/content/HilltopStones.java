/*
 * World-generation feature that builds a stone ring on high ground around center. It first rejects
 * low or too-high centers and any center where one of five sampled points fails
 * LegacySurfaceRuins.valid; in those cases it places nothing and returns false. Otherwise it picks
 * a filler block from the biome and lays a 7x7 platform without its corners. It fills air and
 * certain blocks beneath each platform block up to 4 deep, then builds a tile, chest and spawner
 * at the middle and totems on the edges, some hung with vines.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.VineBlock;
import net.minecraft.world.level.block.state.BlockState;

public class HilltopStones {

    private HilltopStones() {
    }

    public static boolean generate(WorldGenLevel world, BlockPos center, RandomSource rand) {
        // Totems reach up to center+4, so center+5 must be below the m_151558_ height; centers
        // below y 85 are rejected outright.
        if (center.m_123342_() < 85 || center.m_123342_() + 5 >= world.m_151558_())
            return false;

        // Five sample offsets across the footprint must all pass before any block is placed.
        for (int[] c : new int[][]{{-2, -2}, {0, 0}, {2, 0}, {2, 2}, {0, 2}}) {
            if (!LegacySurfaceRuins.valid(world, center.m_7918_(c[0], 0, c[1])))
                return false;
        }

        Holder<Biome> biomeHolder = world.m_204166_(center);
        String biomeName = biomeHolder.m_203543_().map(key -> key.m_135782_().m_135815_()).orElse("");
        // A "mushroom_fields" biome uses f_50195_, a biome whose profile has a sandy surface uses
        // f_49992_, and any other uses f_50440_. This block fills gaps under the platform.
        Block pillar = biomeName.equals("mushroom_fields") ? Blocks.f_50195_ : LegacyBiomeProfiles.get(biomeHolder).sandySurface() ? Blocks.f_49992_ : Blocks.f_50440_;

        Biome biome = biomeHolder.m_203334_();
        BlockPos cornerPos = center.m_7918_(0, 0, 0);
        // Vines are decided once for the whole structure: any precipitation at the center other
        // than snow allows them.
        boolean vines = biome.m_264600_(cornerPos) != Biome.Precipitation.SNOW;
        for (int x = -3; x <= 3; x++) {
            for (int y = -3; y <= 3; y++) {
                // Skipping the four corners leaves 45 of the 49 positions in the 7x7 square; y
                // here is the z offset.
                if (Math.abs(x) == 3 && Math.abs(y) == 3)
                    continue;
                cornerPos = center.m_7918_(x, 0, y);
                world.m_7731_(cornerPos, rand.m_188499_() ? TCEldritch.OBSIDIAN_TILE.get().m_49966_() : Blocks.f_50080_.m_49966_(), 3);
                boolean vineFodder = false;
                for (int d = 1; d < 5; d++) {
                    if (center.m_123342_() - d < 0)
                        continue;
                    BlockPos pp = cornerPos.m_6625_(d);
                    BlockState pBlock = world.m_8055_(pp);
                    // Only air, the listed blocks and blocks in the tag are replaced with the
                    // filler, so other terrain under the platform stays.
                    if (pBlock.m_60795_() || pBlock.m_60713_(Blocks.f_50125_) || pBlock.m_60713_(Blocks.f_50034_) || pBlock.m_60713_(Blocks.f_50035_) || pBlock.m_60713_(Blocks.f_50111_) || pBlock.m_204336_(BlockTags.f_13037_))
                        world.m_7731_(pp, pillar.m_49966_(), 3);
                    // The middle column is built once, on the d == 1 pass: a tile one above, a
                    // block two above that LegacySurfaceRuins.chest fills, and a spawner at the
                    // platform center itself.
                    if (x == 0 && y == 0 && d == 1) {
                        world.m_7731_(cornerPos.m_7494_(), TCEldritch.OBSIDIAN_TILE.get().m_49966_(), 3);
                        world.m_7731_(cornerPos.m_6630_(2), Blocks.f_50087_.m_49966_(), 3);
                        LegacySurfaceRuins.chest(world, cornerPos.m_6630_(2), rand, true);
                        LegacySurfaceRuins.spawner(world, cornerPos, TCEntities.WISP.get(), rand);
                    }
                    // Totems stand on edge positions with an odd offset along the edge. The corner
                    // skip leaves only ±1, for example x=3 with y=-1 or 1, which gives 8 totem
                    // columns. Math.abs(y % 2) handles negative y, where y % 2 is -1.
                    if (!vineFodder && (Math.abs(x) == 3 && Math.abs(y % 2) == 1 || Math.abs(y) == 3 && Math.abs(x % 2) == 1)) {
                        pp = cornerPos.m_6630_(d);
                        world.m_7731_(pp, TCArcane.OBSIDIAN_TOTEM.get().at(world, pp), 3);
                        // From d=2 each step has a 1 in 2 chance to end the column, so totems are
                        // 2, 3 or 4 tall. vineFodder is set even when vines are off, so heights do
                        // not depend on the weather.
                        if (d >= 2 && rand.m_188499_()) {
                            vineFodder = true;
                            if (vines) {
                                for (Direction face : new Direction[]{Direction.WEST, Direction.EAST, Direction.NORTH, Direction.SOUTH}) {
                                    // Each side gets a vine with a 1 in 3 chance, and only into an
                                    // empty block. The opposite face is passed so the vine clings
                                    // back toward the totem.
                                    if (rand.m_188503_(3) == 0 && world.m_46859_(pp.m_121945_(face)))
                                        growVines(world, pp.m_121945_(face), face.m_122424_());
                                }
                            }
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Places a vine at pos and extends it down at most 4 more blocks, stopping at the first
     * non-empty block, so a hanging vine is at most 5 long.
     */
    private static void growVines(WorldGenLevel world, BlockPos pos, Direction facing) {
        BlockState vineState = Blocks.f_50191_.m_49966_().m_61124_(VineBlock.m_57883_(facing), true);
        world.m_7731_(pos, vineState, 3);
        for (int j = 0; j < 4; j++) {
            pos = pos.m_7495_();
            if (!world.m_46859_(pos))
                return;
            world.m_7731_(pos, vineState, 3);
        }
    }
}
