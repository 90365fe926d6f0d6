/*
 * Runs four forest sub-features in a fixed order on the same context and reports a placement if
 * any of them placed something.
 */
package vellenix.content;

import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

public class ForestDecorationFeature extends Feature<NoneFeatureConfiguration> {
    public ForestDecorationFeature() {
        super(NoneFeatureConfiguration.f_67815_);
    }

    @Override
    public boolean m_142674_(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        boolean placed = TCWorldFeatures.FOREST_MOSS.get().m_142674_(context);
        // The non-short-circuit |= lets every later sub-feature run even after an earlier one has
        // placed something.
        placed |= TCWorldFeatures.FOREST_MUSHROOM.get().m_142674_(context);
        placed |= TCWorldFeatures.FOREST_ORES.get().m_142674_(context);
        placed |= TCWorldFeatures.FOREST_VEGETATION.get().m_142674_(context);
        return placed;
    }
}
