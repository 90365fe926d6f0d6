/*
 * World-generation feature that hands placement to the tree growth classes. Each Kind maps to one
 * GreatwoodGrowth, SilverwoodGrowth or ForestOakGrowth call with the context's level, origin and
 * random source, and that call's boolean result is returned.
 */
package vellenix.content;

import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

public class MagicalTreeFeature extends Feature<NoneFeatureConfiguration> {
    public enum Kind {
        GREATWOOD, NATURAL_GREATWOOD, SPIDER_GREATWOOD, SILVERWOOD, FOREST_SILVERWOOD, FOREST_OAK, FOREST_TREE
    }

    private final Kind kind;

    public MagicalTreeFeature(Kind kind) {
        super(NoneFeatureConfiguration.f_67815_);
        this.kind = kind;
    }

    @Override
    public boolean m_142674_(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        return switch (kind) {
            case GREATWOOD -> GreatwoodGrowth.grow(context.m_159774_(), context.m_159777_(), context.m_225041_());
            case NATURAL_GREATWOOD -> GreatwoodGrowth.natural(context.m_159774_(), context.m_159777_(), context.m_225041_());
            // Same as GREATWOOD, but through the four-argument overload with true.
            case SPIDER_GREATWOOD -> GreatwoodGrowth.grow(context.m_159774_(), context.m_159777_(), context.m_225041_(), true);
            case SILVERWOOD -> SilverwoodGrowth.natural(context.m_159774_(), context.m_159777_(), context.m_225041_(), 7, 4);
            // Forest silverwood passes 8 and 5 where SILVERWOOD passes 7 and 4.
            case FOREST_SILVERWOOD -> SilverwoodGrowth.natural(context.m_159774_(), context.m_159777_(), context.m_225041_(), 8, 5);
            case FOREST_OAK -> new ForestOakGrowth().grow(context.m_159774_(), context.m_159777_(), context.m_225041_());
            case FOREST_TREE -> {
                var random = context.m_225041_();
                // The rolls run in order and each yield ends the switch, so silverwood comes out
                // 1/14 ≈ 7.1% of the time, greatwood 13/14 × 1/10 ≈ 9.3%, and forest oak the
                // remaining 117/140 ≈ 83.6%.
                if (random.m_188503_(14) == 0) yield SilverwoodGrowth.natural(context.m_159774_(), context.m_159777_(), random, 8, 5);
                if (random.m_188503_(10) == 0) yield GreatwoodGrowth.natural(context.m_159774_(), context.m_159777_(), random);
                yield new ForestOakGrowth().grow(context.m_159774_(), context.m_159777_(), random);
            }
        };
    }
}
