// Stand-in for Minecraft's net.minecraft.world.level.levelgen.feature.ConfiguredFeature: only what this mod calls, with plain bodies.
package net.minecraft.world.level.levelgen.feature;

import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;

public record ConfiguredFeature<FC extends FeatureConfiguration, F extends Feature<FC>>(F f_65377_, FC f_65378_) {
}
