// Stand-in for Minecraft's net.minecraft.world.level.biome.BiomeSpecialEffects: only what this mod calls, with plain bodies.
package net.minecraft.world.level.biome;

import java.util.Optional;

/**
 * Keeps only fog, water, grass and foliage colours, where the game's effects hold more.
 */
public class BiomeSpecialEffects {
    private final int fogColor;
    private final int waterColor;
    private final Optional<Integer> grassColor;
    private final Optional<Integer> foliageColor;

    public BiomeSpecialEffects(int fogColor, int waterColor, Optional<Integer> grassColor, Optional<Integer> foliageColor) {
        this.fogColor = fogColor; this.waterColor = waterColor; this.grassColor = grassColor; this.foliageColor = foliageColor;
    }

    public int m_47967_() { return fogColor; }
    public int m_47972_() { return waterColor; }
    public Optional<Integer> m_47984_() { return grassColor; }
    public Optional<Integer> m_47981_() { return foliageColor; }
}
