// Stand-in for Minecraft's net.minecraft.world.level.biome.BiomeGenerationSettings: only what this mod calls, with plain bodies.
package net.minecraft.world.level.biome;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.HolderSet;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

public class BiomeGenerationSettings {
    private final List<HolderSet<PlacedFeature>> features = new ArrayList<>();

    /**
     * Always an empty list in this stub.
     */
    public List<HolderSet<PlacedFeature>> m_47818_() { return features; }
}
