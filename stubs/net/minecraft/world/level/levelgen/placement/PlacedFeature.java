// Stand-in for Minecraft's net.minecraft.world.level.levelgen.placement.PlacedFeature: only what this mod calls, with plain bodies.
package net.minecraft.world.level.levelgen.placement;

import net.minecraft.core.Holder;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;

public record PlacedFeature(Holder<ConfiguredFeature<?, ?>> f_191775_) {
}
