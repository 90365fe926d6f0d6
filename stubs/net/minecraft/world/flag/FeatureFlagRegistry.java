// Stand-in for Minecraft's net.minecraft.world.flag.FeatureFlagRegistry: only what this mod calls, with plain bodies.
package net.minecraft.world.flag;

public class FeatureFlagRegistry {
    private final FeatureFlagSet allFlags;

    public FeatureFlagRegistry(FeatureFlagSet allFlags) { this.allFlags = allFlags; }

    public FeatureFlagSet m_247355_() { return allFlags; }
}
