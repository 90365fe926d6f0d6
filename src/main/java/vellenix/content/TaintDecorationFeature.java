/*
 * Runs one pass of chunk decoration as a world-generation Feature. m_142674_ first delegates to
 * the FOREST_ORES and FOREST_SEDIMENTS features, then places trees, grass, mushroom patches,
 * reeds, pumpkins, springs, TAINT_CRUST boulders and two scatterings of TAINT_FIBRES. Every step
 * draws from the context's single RandomSource, so reordering steps changes what a given seed
 * produces. Each result is OR-ed into generated, so true means at least one step reported a
 * placement. The helper inside limits tree, boulder and fibre sites to positions in height range,
 * passing m_46805_ and in TCBiomes.TAINTED_LAND; adjacentSolid further gates the last fibre pass.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

public class TaintDecorationFeature extends Feature<NoneFeatureConfiguration> {

    /**
     * Both growers are built once per feature instance and reused on every call; magicTree uses
     * the plain constructor, largeOak the ordinaryLargeOak factory.
     */
    private final ForestOakGrowth magicTree = new ForestOakGrowth();
    private final ForestOakGrowth largeOak = ForestOakGrowth.ordinaryLargeOak();

    public TaintDecorationFeature() {
        super(NoneFeatureConfiguration.f_67815_);
    }

    @Override
    public boolean m_142674_(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        WorldGenLevel level = context.m_159774_();
        RandomSource random = context.m_225041_();
        ChunkPos chunk = new ChunkPos(context.m_159777_());
        // The sediment pass is combined with |= rather than ||, so it still runs when the ore pass
        // already returned true.
        boolean generated = TCWorldFeatures.FOREST_ORES.get().m_142674_(context);
        generated |= TCWorldFeatures.FOREST_SEDIMENTS.get().m_142674_(context);

        // The count is 2, plus one more when the m_188503_(10) roll is 0, so either 2 or 3 tree
        // sites are tried.
        int trees = 2 + (random.m_188503_(10) == 0 ? 1 : 0);
        for (int i = 0; i < trees; i++) {
            // Both coordinates add 8 before the 0..15 roll, so trees and grass land 8 to 23 blocks
            // past m_45604_/m_45605_, unlike the fibre loops further down, which use 0..15.
            int x = chunk.m_45604_() + 8 + random.m_188503_(16);
            int z = chunk.m_45605_() + 8 + random.m_188503_(16);
            BlockPos pos = new BlockPos(x, LegacySurfaceHeight.at(level, x, z), z);
            // A site that fails inside is skipped without a retry, so fewer trees than the count
            // may be attempted.
            if (!inside(level, pos)) continue;
            // A 1-in-8 roll picks magicTree; otherwise a 1-in-10 roll picks largeOak, else
            // LegacySmallOak. The second roll is drawn only when the first misses.
            generated |= random.m_188503_(8) == 0 ? magicTree.grow(level, pos, random)
                    : random.m_188503_(10) == 0 ? largeOak.grow(level, pos, random) : LegacySmallOak.grow(level, pos, random);
        }

        for (int i = 0; i < 2; i++) {
            int x = chunk.m_45604_() + 8 + random.m_188503_(16);
            int z = chunk.m_45605_() + 8 + random.m_188503_(16);
            int surface = LegacySurfaceHeight.at(level, x, z);
            // The Y range starts at 0 when the surface is above 0, otherwise at m_141937_, and the
            // roll goes up to twice the height above that floor. For example, surface 64 gives
            // floor 0 and a Y in 0..127. Math.max keeps the bound at least 1 when the surface is
            // at or below the floor.
            int floor = surface > 0 ? 0 : level.m_141937_();
            generated |= LegacyForestPlants.grass(level, new BlockPos(x,
                    floor + random.m_188503_(Math.max(1, (surface - floor) * 2)), z), random, false);
        }

        // These are two independent rolls, 1 in 4 and 1 in 8, so both patch kinds can appear in
        // the same call.
        if (random.m_188503_(4) == 0) generated |= ForestSmallMushroomsFeature.patch(context, false, true);
        if (random.m_188503_(8) == 0) generated |= ForestSmallMushroomsFeature.patch(context, true, true);
        generated |= TCWorldFeatures.FOREST_REEDS.get().m_142674_(context);
        generated |= TCWorldFeatures.FOREST_PUMPKIN.get().m_142674_(context);
        generated |= TCWorldFeatures.FOREST_SPRINGS.get().m_142674_(context);

        // Rolls 0, 1 or 2 boulders.
        int boulders = random.m_188503_(3);
        for (int i = 0; i < boulders; i++) {
            int x = chunk.m_45604_() + 8 + random.m_188503_(16);
            int z = chunk.m_45605_() + 8 + random.m_188503_(16);
            BlockPos origin = new BlockPos(x, LegacySurfaceHeight.at(level, x, z), z);
            if (!inside(level, origin)) continue;
            // The boulder routine receives the same inside check as a predicate over target
            // positions, alongside the TAINT_CRUST default state.
            generated |= ForestMossFeature.boulder(level, origin, random,
                    TCArcane.TAINT_CRUST.get().m_49966_(), target -> inside(level, target));
        }

        for (int i = 0; i < 10; i++) {
            int x = chunk.m_45604_() + random.m_188503_(16);
            int z = chunk.m_45605_() + random.m_188503_(16);
            // pos is one below the LegacySurfaceHeight value. If that block is Blocks.f_50440_,
            // the fibre goes on the block above it. Otherwise, if it is non-air, passes m_247087_
            // and sits on f_50440_, the fibre replaces it in place.
            BlockPos pos = new BlockPos(x, LegacySurfaceHeight.at(level, x, z) - 1, z);
            BlockState state = level.m_8055_(pos);
            if (state.m_60713_(Blocks.f_50440_) && inside(level, pos.m_7494_())) {
                generated |= level.m_7731_(pos.m_7494_(), TCArcane.TAINT_FIBRES.get().m_49966_(), 2);
            } else if (!state.m_60795_() && state.m_247087_()
                    && level.m_8055_(pos.m_7495_()).m_60713_(Blocks.f_50440_) && inside(level, pos)) {
                generated |= level.m_7731_(pos, TCArcane.TAINT_FIBRES.get().m_49966_(), 2);
            }
        }

        for (int i = 0; i < 8; i++) {
            int x = chunk.m_45604_() + random.m_188503_(16);
            int z = chunk.m_45605_() + random.m_188503_(16);
            // The scan starts at the higher of 10 and m_141937_ and steps up while the block at
            // y+1 is not m_46859_, stopping below m_151558_. The candidate is y+1; if the start is
            // 10 and block 11 already passes m_46859_, the candidate is 11 with no steps.
            int y = Math.max(10, level.m_141937_());
            while (y + 1 < level.m_151558_() && !level.m_46859_(new BlockPos(x, y + 1, z))) y++;
            BlockPos pos = new BlockPos(x, y + 1, z);
            // m_46859_ is checked again because the scan can also stop at the height limit; the
            // position must also pass inside and adjacentSolid.
            if (inside(level, pos) && !level.m_151570_(pos) && level.m_46859_(pos) && adjacentSolid(level, pos)) {
                generated |= level.m_7731_(pos, TCArcane.TAINT_FIBRES.get().m_49966_(), 2);
            }
        }
        return generated;
    }

    /**
     * m_151570_ is tested first, and && short-circuits, so the loaded and biome checks only see
     * in-range positions.
     */
    private static boolean inside(WorldGenLevel level, BlockPos pos) {
        return !level.m_151570_(pos) && level.m_46805_(pos) && level.m_204166_(pos).m_203565_(TCBiomes.TAINTED_LAND);
    }

    /**
     * Tries all six Direction values and returns on the first neighbour whose m_60783_ is true for
     * the face pointing back at pos (m_122424_).
     */
    private static boolean adjacentSolid(WorldGenLevel level, BlockPos pos) {
        for (Direction direction : Direction.values()) {
            BlockPos neighbor = pos.m_121945_(direction);
            if (level.m_8055_(neighbor).m_60783_(level, neighbor, direction.m_122424_())) return true;
        }
        return false;
    }
}
