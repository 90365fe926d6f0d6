/*
 * World generation feature that plants an obsidian totem column. It finds suitable ground near the
 * surface, puts an obsidian tile there, then stacks up to four totems and ends the column with a
 * node totem that gets a random aura node. generate is public and static, so it can be called
 * without the feature context.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

public class ObsidianTotemFeature extends Feature<NoneFeatureConfiguration> {
    public ObsidianTotemFeature() {
        super(NoneFeatureConfiguration.f_67815_);
    }

    @Override
    public boolean m_142674_(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        BlockPos origin = context.m_159777_();
        // The search starts one block below the height that LegacySurfaceHeight.at reports for the
        // origin column.
        int surface = LegacySurfaceHeight.at(context.m_159774_(), origin.m_123341_(), origin.m_123343_()) - 1;
        return generate(context.m_159774_(),
                new BlockPos(origin.m_123341_(), surface, origin.m_123343_()), context.m_225041_());
    }

    /**
     * The space above the ground counts as free if it is air or one of three listed blocks.
     */
    private static boolean clear(BlockState state) {
        return state.m_60795_()
                || state.m_60713_(Blocks.f_50125_)
                || state.m_60713_(Blocks.f_50034_)
                || state.m_60713_(Blocks.f_50035_);
    }

    public static boolean generate(WorldGenLevel level, BlockPos start, RandomSource random) {
        BlockPos pos = start;
        // If the start block is in the tag, the search walks down until it finds f_50440_ or
        // reaches y 40, whichever comes first.
        if (level.m_8055_(pos).m_204336_(BlockTags.f_13035_)) {
            while (pos.m_123342_() > 40 && !level.m_8055_(pos).m_60713_(Blocks.f_50440_)) {
                pos = pos.m_7495_();
            }
        }
        // A start block that is one of the three non-air clear blocks is stepped below once, so
        // the ground test looks at what lies under it.
        if (level.m_8055_(pos).m_60713_(Blocks.f_50125_) || level.m_8055_(pos).m_60713_(Blocks.f_50034_)
                || level.m_8055_(pos).m_60713_(Blocks.f_50035_)) {
            pos = pos.m_7495_();
        }
        var ground = level.m_8055_(pos);
        // Java precedence groups the five ground checks together first, so placement fails if the
        // ground is none of the five blocks or if the space above it is not clear.
        if (!ground.m_60713_(Blocks.f_50440_) && !ground.m_60713_(Blocks.f_49992_)
                && !ground.m_60713_(Blocks.f_50493_) && !ground.m_60713_(Blocks.f_50069_)
                && !ground.m_60713_(Blocks.f_50134_)
                || !clear(level.m_8055_(pos.m_7494_()))) {
            return false;
        }

        // Both the ground and the top node position five blocks up must pass m_151570_ before
        // anything is written.
        if (level.m_151570_(pos) || level.m_151570_(pos.m_6630_(5))) {
            return false;
        }
        level.m_7731_(pos, TCEldritch.OBSIDIAN_TILE.get().m_49966_(), 3);
        // Totems stack from 1 to 4 blocks up while each position is clear. From step 2 on, each
        // step has a one-in-four chance to become the node and end the column. Reaching step 4
        // instead adds the node five blocks up without a clear check. A column blocked early gets
        // no node but still returns true.
        for (int step = 1; step < 5 && clear(level.m_8055_(pos.m_6630_(step))); step++) {
            BlockPos base = pos.m_6630_(step);
            level.m_7731_(base, TCArcane.OBSIDIAN_TOTEM.get().at(level, base), 3);
            if (step > 1 && random.m_188503_(4) == 0) {
                placeNode(level, base, random);
                break;
            }
            if (step == 4) {
                BlockPos top = pos.m_6630_(5);
                placeNode(level, top, random);
            }
        }
        return true;
    }

    private static void placeNode(WorldGenLevel level, BlockPos pos, RandomSource random) {
        // The node totem takes its FORM and PHASE from at, just as the ordinary totems below it
        // do.
        level.m_7731_(pos, TCArcane.OBSIDIAN_NODE_TOTEM.get().at(level, pos), 3);
        AuraNodeGeneration.createRandom(level, pos, random, false, true, false);
    }

}
