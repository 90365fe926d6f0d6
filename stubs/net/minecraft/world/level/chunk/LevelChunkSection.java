// Stand-in for Minecraft's net.minecraft.world.level.chunk.LevelChunkSection: only what this mod calls, with plain bodies.
package net.minecraft.world.level.chunk;

import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeResolver;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunkSection {
    public boolean m_188008_() { return true; }
    /**
     * Gives null here, while Minecraft returns the stored block state, air by default, and never
     * null.
     */
    public BlockState m_62982_(int x, int y, int z) { return null; }
    public Holder<Biome> m_204433_(int x, int y, int z) { return null; }
    public void m_280631_(BiomeResolver resolver, Climate.Sampler sampler, int x, int y, int z) {}
}
