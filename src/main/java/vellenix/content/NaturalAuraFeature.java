/*
 * A world-generation feature that runs once per decorated chunk, with its own random seeded from
 * the context's random. Ores are placed straight away, but only outside three excluded dimensions
 * and only where the biome at the origin carries the tested tag. The chunk is then always handed
 * to NaturalAuraQueue with a further seed, so aura structures are built later from server ticks.
 */
package vellenix.content;

import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.BiomeTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/** Runs during chunk decoration: places ores directly and defers aura structures to the server queue. */
public class NaturalAuraFeature extends Feature<NoneFeatureConfiguration> {
    public NaturalAuraFeature() {
        super(NoneFeatureConfiguration.f_67815_);
    }

    @Override
    public boolean m_142674_(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        WorldGenLevel level = context.m_159774_();
        ResourceKey<Level> dimension = level.m_6018_().m_46472_();
        ChunkPos chunk = new ChunkPos(context.m_159777_());
        // A separate random, seeded from the context random's next long, drives both ore placement
        // and the queued seed.
        RandomSource random = RandomSource.m_216335_(context.m_225041_().m_188505_());
        // Ore generation is skipped in the two vanilla dimensions named here and in
        // TCEldritch.OUTER_LANDS, even when the biome tag matches.
        if (!dimension.equals(Level.f_46429_) && !dimension.equals(Level.f_46430_)
                && !dimension.equals(TCEldritch.OUTER_LANDS)
                && level.m_204166_(context.m_159777_()).m_203656_(BiomeTags.f_215817_)) {
            NaturalOreGeneration.generate(level, chunk, random, true);
        }
        // The seed is drawn after ore generation has used the same random, so whether ores ran
        // changes the queued seed.
        NaturalAuraQueue.enqueue(level.m_6018_(), chunk, random.m_188505_());
        // Returns true whether or not ores were placed.
        return true;
    }
}
