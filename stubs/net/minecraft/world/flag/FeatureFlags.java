// Stand-in for Minecraft's net.minecraft.world.flag.FeatureFlags: only what this mod calls, with plain bodies.
package net.minecraft.world.flag;

public class FeatureFlags {
    public static final FeatureFlagRegistry f_244280_ = new FeatureFlagRegistry(new FeatureFlagSet(7L));
}
