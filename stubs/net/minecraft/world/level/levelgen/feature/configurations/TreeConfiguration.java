// Stand-in for Minecraft's net.minecraft.world.level.levelgen.feature.configurations.TreeConfiguration: only what this mod calls, with plain bodies.
package net.minecraft.world.level.levelgen.feature.configurations;

public class TreeConfiguration implements FeatureConfiguration {
}
