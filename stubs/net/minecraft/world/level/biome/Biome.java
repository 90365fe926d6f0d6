// Stand-in for Minecraft's net.minecraft.world.level.biome.Biome: only what this mod calls, with plain bodies.
package net.minecraft.world.level.biome;

import com.mojang.serialization.Codec;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;

/**
 * Stores a biome's temperature, effects and spawn and generation settings; a missing grass or
 * foliage colour gives 0 and precipitation is always NONE, where the game derives these from
 * climate.
 */
public class Biome {
    public static final Codec<Holder<Biome>> f_47431_ = new Codec<Holder<Biome>>() {};

    public enum Precipitation { NONE, RAIN, SNOW }

    private final float temperature;
    private final BiomeSpecialEffects effects;
    private final MobSpawnSettings mobSettings;
    private final BiomeGenerationSettings generationSettings;

    public Biome(float temperature, BiomeSpecialEffects effects, MobSpawnSettings mobSettings, BiomeGenerationSettings generationSettings) {
        this.temperature = temperature; this.effects = effects; this.mobSettings = mobSettings; this.generationSettings = generationSettings;
    }

    public float m_47554_() { return temperature; }
    public BiomeSpecialEffects m_47557_() { return effects; }
    public MobSpawnSettings m_47518_() { return mobSettings; }
    public BiomeGenerationSettings m_47536_() { return generationSettings; }
    public int m_47463_() { return effects.m_47967_(); }
    public int m_47560_() { return effects.m_47972_(); }
    public int m_47464_(double x, double z) { return effects.m_47984_().orElse(0); }
    public int m_47542_() { return effects.m_47981_().orElse(0); }
    public Precipitation m_264600_(BlockPos pos) { return Precipitation.NONE; }
}
