// Stand-in for Minecraft's net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration: only what this mod calls, with plain bodies.
package net.minecraft.world.level.levelgen.feature.configurations;

import com.mojang.serialization.Codec;

public class NoneFeatureConfiguration implements FeatureConfiguration {
    public static final NoneFeatureConfiguration f_67816_ = new NoneFeatureConfiguration();
    public static final Codec<NoneFeatureConfiguration> f_67815_ = new Codec<NoneFeatureConfiguration>() {};
}
