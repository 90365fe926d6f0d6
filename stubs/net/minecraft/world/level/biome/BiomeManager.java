// Stand-in for Minecraft's net.minecraft.world.level.biome.BiomeManager: only what this mod calls, with plain bodies.
package net.minecraft.world.level.biome;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;

public class BiomeManager {
    /**
     * Always null here; Minecraft always returns a biome.
     */
    public Holder<Biome> m_204216_(BlockPos pos) { return null; }
}
