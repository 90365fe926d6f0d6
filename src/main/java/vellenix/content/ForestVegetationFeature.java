package vellenix.content;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * The magical forest's plant decorator, run in the old order: river sediments, trees, flowers and
 * grass, understory, mushrooms, reeds, pumpkins, lilies, springs and finally mana pods.
 */
public class ForestVegetationFeature extends Feature<NoneFeatureConfiguration> {
    public ForestVegetationFeature() {
        super(NoneFeatureConfiguration.f_67815_);
    }

    @Override
    public boolean m_142674_(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        WorldGenLevel level = context.m_159774_();
        RandomSource random = context.m_225041_();
        ChunkPos chunk = new ChunkPos(context.m_159777_());
        // Every sub-feature draws from this one random source in turn. Adding, removing or
        // reordering a step changes everything placed after it.
        boolean placed = TCWorldFeatures.FOREST_SEDIMENTS.get().m_142674_(context);
        // Two trees a chunk, with a one in ten chance of a third, each drawn from the forest mix of
        // oak, greatwood and silverwood.
        int trees = 2 + (random.m_188503_(10) == 0 ? 1 : 0);
        for (int i = 0; i < trees; i++) {
            int x = chunk.m_45604_() + 8 + random.m_188503_(16);
            int z = chunk.m_45605_() + 8 + random.m_188503_(16);
            BlockPos pos = new BlockPos(x, LegacySurfaceHeight.at(level, x, z), z);
            // Positions that fail either check get no tree, but their coordinate rolls are already
            // used.
            if (level.m_151570_(pos) || !level.m_46805_(pos)) continue;
            // Each tree gets its own context at the surface position with the shared random, so
            // tree rolls also advance the stream for later features.
            placed |= TCWorldFeatures.FOREST_TREE.get().m_142674_(new FeaturePlaceContext<>(Optional.empty(), level,
                    context.m_159775_(), random, pos, NoneFeatureConfiguration.f_67816_));
        }
        placed |= TCWorldFeatures.FOREST_FLOWERS.get().m_142674_(context);
        placed |= TCWorldFeatures.FOREST_UNDERSTORY.get().m_142674_(context);
        placed |= TCWorldFeatures.FOREST_SMALL_MUSHROOMS.get().m_142674_(context);
        placed |= TCWorldFeatures.FOREST_REEDS.get().m_142674_(context);
        placed |= TCWorldFeatures.FOREST_PUMPKIN.get().m_142674_(context);
        placed |= TCWorldFeatures.FOREST_LILY.get().m_142674_(context);
        placed |= TCWorldFeatures.FOREST_SPRINGS.get().m_142674_(context);
        placed |= TCWorldFeatures.MANA_POD.get().m_142674_(context);
        return placed;
    }
}
